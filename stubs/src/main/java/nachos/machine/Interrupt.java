// Stand-in for the simulated machine's interrupt controller: simulated time and pending interrupts.
package nachos.machine;

import java.util.LinkedList;

/**
 * Simulated time in ticks, the interrupt-enable flag and the pending interrupts. Time advances by
 * 10 ticks each time interrupts are enabled again, and due interrupts run then.
 */
public final class Interrupt {
  /**
   * Disable interrupts.
   *
   * @return true if interrupts were enabled.
   */
  public boolean disable() {
    boolean oldStatus = enabled;
    enabled = false;
    return oldStatus;
  }

  /**
   * Enable interrupts again if <i>status</i> is true, as returned by disable().
   *
   * @param status the status to restore.
   */
  public void restore(boolean status) {
    // Here restore(false) leaves interrupts as they are, whereas Nachos's restore sets the given
    // status either way and so disables them.
    if (status)
      enable();
  }

  /**
   * Enable interrupts, first advancing time and running every pending interrupt that is due.
   */
  public void enable() {
    if (enabled)
      return;
    time += 10;
    // Each entry leaves the list before its handler runs, since the handler may switch threads.
    while (!pending.isEmpty() && ((PendingInterrupt) pending.getFirst()).time <= time)
      ((PendingInterrupt) pending.removeFirst()).handler.run();
    enabled = true;
  }

  /**
   * Run <i>handler</i>, with interrupts disabled, once <i>ticksFromNow</i> ticks have passed.
   *
   * @param ticksFromNow the delay in ticks.
   * @param handler the interrupt handler.
   */
  public void schedule(long ticksFromNow, Runnable handler) {
    // Nothing checks here that ticksFromNow is positive, whereas Nachos asserts it.
    PendingInterrupt p = new PendingInterrupt(time + ticksFromNow, handler);
    // Equal times run in the order they were scheduled.
    int i = 0;
    while (i < pending.size() && ((PendingInterrupt) pending.get(i)).time <= p.time)
      i++;
    pending.add(i, p);
  }

  private static class PendingInterrupt {
    PendingInterrupt(long time, Runnable handler) {
      this.time = time;
      this.handler = handler;
    }

    long time;
    Runnable handler;
  }

  long time = 0;
  private boolean enabled = true;
  private LinkedList pending = new LinkedList();
}
