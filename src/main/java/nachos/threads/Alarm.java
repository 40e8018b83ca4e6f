package nachos.threads;

import java.util.TreeSet;

import nachos.machine.Lib;
import nachos.machine.Machine;

/**
 * Uses the hardware timer to provide preemption, and to allow threads to sleep
 * until a certain time.
 */
public class Alarm {
  
  /**
   * Allocate a new Alarm. Set the machine's timer interrupt handler to this
   * alarm's callback.
   * 
   * <p>
   * <b>Note</b>: Nachos will not function correctly with more than one alarm.
   */
  public Alarm() {
    // The timer calls this handler on every tick, so both waking sleepers and forced yields happen
    // in timerInterrupt.
    Machine.timer().setInterruptHandler(new Runnable() {
      public void run() {
        timerInterrupt();
      }
    });
  }

  /**
   * The timer interrupt handler. This is called by the machine's timer
   * periodically. Causes the current thread to yield, forcing a context
   * switch if there is another thread that should be run.
   */
  public void timerInterrupt() {
    // Retrieve the current time
    long time = Machine.timer().getTime();
    // While there are threads waiting and the earliest one is due to be woken
    while (!wakeQueue.isEmpty() && ((WaitingThread)wakeQueue.first()).wakeTime <= time) {
      // Retrieve the first thread in the queue
      WaitingThread w = (WaitingThread)wakeQueue.first();
      // Remove the thread from the queue
      wakeQueue.remove(w);
      // Validate that the thread should be woken
      Lib.assertTrue(w.wakeTime <= time);
      // Mark the thread as ready
      w.thread.ready();
    }
    // Yield control to allow another thread to run
    KThread.yield();
  }

  /**
   * Put the current thread to sleep for at least <i>x</i> ticks,
   * waking it up in the timer interrupt handler. The thread must be
   * woken up (placed in the scheduler ready set) during the first timer
   * interrupt where
   * 
   * <p>
   * <blockquote>
   * (current time) >= (WaitUntil called time)+(x)
   * </blockquote>
   * 
   * @param x the minimum number of clock ticks to wait.
   * 
   * @see nachos.machine.Timer#getTime()
   */
  public void waitUntil(long x) {
    // Disable interrupts
	  boolean intStatus = Machine.interrupt().disable();
	  
	  // Add the thread to the waking queue
	  wakeQueue.add(new WaitingThread(x));
	  
	  // Put the current thread to sleep
	  KThread.sleep();
	  
	  // Restore interrupts
	  Machine.interrupt().restore(intStatus);

  }

  /**
   * In order to keep track of the wakeTime of each KThread
   * we use this class. Instances of this class compare the time
   * that they are to be woken up in and the identity of their threads,
   * to break ties.
   */
  private class WaitingThread implements Comparable
  {
    /**
     * The thread that will be woken up.
     */
    KThread thread;
    
    /**
     * The time that this thread should be woken up.
     */
    long wakeTime;

    /**
     * Creates a new WaitingThread to wake up the calling
     * thread <i>sleepTime</i> ticks from now.
     * 
     * @param sleepTime
     *            the number of ticks this thread needs to
     *            sleep for.
     */
    WaitingThread(long sleepTime) 
    {
      // The entry records the calling thread, so it must be built on the thread that is about to
      // sleep, as waitUntil does.
      thread = KThread.currentThread();
      // wakeTime is absolute. Calling waitUntil(500) at tick 1000 stores 1500, and the thread is
      // readied at the first interrupt at or after tick 1500.
      wakeTime = Machine.timer().getTime() + sleepTime;
    }

    /**
     * Compares wakeup times.
     * 
     * @return integral -1/0/+1 if <i>this</i> thread's wakeup time is
     *         less-than/equal-to/greater-than the parameters',
     *         respectively.
     */
    public int compareTo(Object o)
    {
      // The private wakeQueue only ever holds WaitingThread entries, so this cast holds for every
      // comparison TreeSet makes.
      WaitingThread w = (WaitingThread)o;

      // Equal wake times fall back to thread order, so two threads due on the same tick stay
      // distinct set elements. A result of 0 would make TreeSet drop the second one.
      if (wakeTime < w.wakeTime)
        return -1;
      else if (wakeTime > w.wakeTime)
        return 1;
      else
        return thread.compareTo(w.thread);
    }
  }

  /**
   * The sleeping threads, ordered by their wake up time.
   */
  private TreeSet wakeQueue = new TreeSet(); // is a sorted binary tree
}
