// Stand-in for the simulated machine's hardware timer.
package nachos.machine;

/**
 * Interrupts every 500 ticks and calls its handler.
 */
public final class Timer {
  Timer() {
    scheduleInterrupt();
  }

  private void scheduleInterrupt() {
    // Always 500 ticks in this stub; Nachos jitters each timer delay slightly at random.
    Machine.interrupt().schedule(500, new Runnable() {
      public void run() {
        // The next interrupt is scheduled first, since the handler may switch threads.
        scheduleInterrupt();
        if (handler != null)
          handler.run();
      }
    });
  }

  /**
   * Set the handler that each timer interrupt calls.
   *
   * @param handler the timer interrupt handler.
   */
  public void setInterruptHandler(Runnable handler) {
    this.handler = handler;
  }

  /**
   * @return the simulated time in ticks.
   */
  public long getTime() {
    return Machine.interrupt().time;
  }

  private Runnable handler = null;
}
