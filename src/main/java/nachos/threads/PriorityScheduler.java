/*
 * Supplies the thread queues used by locks, semaphores, condition variables and the ready queue.
 * Each queue keeps its waiters in arrival order and picks one by scanning for the highest priority
 * at removal time, so a priority changed while a thread is waiting counts at once.
 */
package nachos.threads;

import java.util.Iterator;
import java.util.LinkedList;

import nachos.machine.Machine;

/**
 * Chooses the waiting thread with the highest priority, the longest-waiting first among equals.
 */
public class PriorityScheduler {
  /**
   * @return a new, empty queue ordered by priority.
   */
  public ThreadQueue newThreadQueue() {
    return new PriorityQueue();
  }

  /**
   * Raise the current thread's priority by one, to at most 7.
   */
  public void increasePriority() {
    changePriority(1);
  }

  /**
   * Lower the current thread's priority by one, to at least 0.
   */
  public void decreasePriority() {
    changePriority(-1);
  }

  private void changePriority(int change) {
    boolean intStatus = Machine.interrupt().disable();
    KThread thread = KThread.currentThread();
    // Clamps the priority to the range 0 to 7. At 7, adding 1 gives min(7, 8) = 7, and at 0,
    // subtracting 1 gives max(0, -1) = 0.
    thread.priority = Math.max(0, Math.min(7, thread.priority + change));
    Machine.interrupt().restore(intStatus);
  }

  private static class PriorityQueue extends ThreadQueue {
    public void waitForAccess(KThread thread) {
      waiting.add(thread);
    }

    public KThread nextThread() {
      KThread next = null;
      // Only a strictly higher priority passes a thread that has waited longer.
      for (Iterator i = waiting.iterator(); i.hasNext();) {
        KThread thread = (KThread) i.next();
        // Example: waiting priorities 1, 2, 2 in arrival order give the first 2, because the
        // second 2 is not strictly higher.
        if (next == null || thread.priority > next.priority)
          next = thread;
      }
      // On an empty queue, next stays null, removing null finds nothing, and null is returned.
      waiting.remove(next);
      return next;
    }

    public void acquire(KThread thread) {
      holder = thread;
    }

    public void print() {
      System.out.println("holder " + holder + ", waiting " + waiting);
    }

    private KThread holder = null;
    private LinkedList waiting = new LinkedList();
  }
}
