/*
 * Implements a counting semaphore whose V passes a unit straight to the waiter the queue picks
 * instead of raising the count. A thread woken in P therefore returns without decrementing, and no
 * later P can take that unit first.
 */
package nachos.threads;

import nachos.machine.Machine;

/**
 * A counting semaphore. V hands the count straight to a waiting thread if there is one.
 */
public class Semaphore {
  /**
   * Allocate a new semaphore.
   *
   * @param initialValue the initial count.
   */
  public Semaphore(int initialValue) {
    value = initialValue;
  }

  /**
   * Wait until the count is positive, then decrement it.
   */
  public void P() {
    boolean intStatus = Machine.interrupt().disable();
    if (value == 0) {
      waitQueue.waitForAccess(KThread.currentThread());
      // There is no decrement after waking, because the V that readied this thread left value
      // unchanged.
      KThread.sleep();
    } else
      value--;
    Machine.interrupt().restore(intStatus);
  }

  /**
   * Increment the count, or wake a waiting thread instead.
   */
  public void V() {
    boolean intStatus = Machine.interrupt().disable();
    KThread thread = waitQueue.nextThread();
    if (thread != null)
      thread.ready();
    else
      value++;
    Machine.interrupt().restore(intStatus);
  }

  private int value;
  private ThreadQueue waitQueue = ThreadedKernel.scheduler.newThreadQueue();
}
