/*
 * Implements a lock with direct handoff. release picks the next waiter from a scheduler queue and
 * makes it the holder before readying it, so an acquirer that wakes already owns the lock.
 */
package nachos.threads;

import nachos.machine.Machine;

/**
 * A lock that at most one thread holds. A released lock passes straight to a waiting thread.
 */
public class Lock {
  /**
   * Wait until the lock is free, then take it.
   */
  public void acquire() {
    boolean intStatus = Machine.interrupt().disable();
    KThread thread = KThread.currentThread();
    if (lockHolder != null) {
      waitQueue.waitForAccess(thread);
      // There is no retry after waking, because release has already set lockHolder to this thread.
      KThread.sleep();
    } else {
      waitQueue.acquire(thread);
      lockHolder = thread;
    }
    Machine.interrupt().restore(intStatus);
  }

  /**
   * Release the lock, handing it to the next waiting thread.
   */
  public void release() {
    boolean intStatus = Machine.interrupt().disable();
    // With no waiter, nextThread gives null, which leaves the lock free.
    lockHolder = waitQueue.nextThread();
    if (lockHolder != null) {
      waitQueue.acquire(lockHolder);
      lockHolder.ready();
    }
    Machine.interrupt().restore(intStatus);
  }

  /**
   * @return true if the current thread holds this lock.
   */
  public boolean isHeldByCurrentThread() {
    return lockHolder == KThread.currentThread();
  }

  private KThread lockHolder = null;
  private ThreadQueue waitQueue = ThreadedKernel.scheduler.newThreadQueue();
}
