/*
 * Provides a Mesa-style condition variable built from a Lock and a wait queue from the scheduler.
 * sleep parks the caller and releases the lock, wake moves one parked thread to the ready queue,
 * and the woken thread must win the lock back in acquire before sleep returns.
 */
package nachos.threads;

import nachos.machine.Lib;
import nachos.machine.Machine;

/**
 * A condition variable with Mesa semantics: a woken thread takes the lock back later, so every
 * caller re-checks its condition in a while loop.
 */
public class Condition {
  /**
   * Allocate a new condition variable.
   *
   * @param conditionLock the lock that guards it.
   */
  public Condition(Lock conditionLock) {
    this.conditionLock = conditionLock;
  }

  /**
   * Release the lock, wait until woken, then take the lock back. Only the lock holder may call it.
   */
  public void sleep() {
    Lib.assertTrue(conditionLock.isHeldByCurrentThread());
    // Interrupts stay disabled from enqueueing through the switch, so no wake can run after the
    // lock is released but before the caller is on the queue, where that wake would be lost.
    boolean intStatus = Machine.interrupt().disable();
    waitQueue.waitForAccess(KThread.currentThread());
    conditionLock.release();
    KThread.sleep();
    Machine.interrupt().restore(intStatus);
    conditionLock.acquire();
  }

  /**
   * Wake one waiting thread, if there is one.
   */
  public void wake() {
    boolean intStatus = Machine.interrupt().disable();
    // With nobody waiting, the wake does nothing and is not remembered for a later sleep.
    KThread thread = waitQueue.nextThread();
    if (thread != null)
      thread.ready();
    Machine.interrupt().restore(intStatus);
  }

  private Lock conditionLock;
  private ThreadQueue waitQueue = ThreadedKernel.scheduler.newThreadQueue();
}
