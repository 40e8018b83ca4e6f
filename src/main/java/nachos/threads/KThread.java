/*
 * Runs each kernel thread on a daemon Java thread of its own, but lets only one execute at a time.
 * Every thread blocks on its own cpu semaphore, and runNextThread passes control by releasing the
 * chosen thread's permit and then blocking on the caller's. yield, sleep, join and thread exit all
 * end in runNextThread, and ready is how a blocked thread becomes eligible again. The static
 * currentThread, readyQueue and idleThread are shared by every thread, and callers change them
 * with simulated interrupts disabled.
 */
package nachos.threads;

import nachos.machine.Machine;

/**
 * A kernel thread. Each one runs on a Java thread of its own, but only the current one runs: a
 * switch hands the CPU to the next thread and blocks the previous one until it is chosen again.
 */
public class KThread implements Comparable {
  /**
   * Allocate a new thread that will run <i>target</i> once forked. The first one created adopts
   * the calling Java thread as the current thread and forks the idle thread.
   *
   * @param target the object whose run method is called.
   */
  public KThread(Runnable target) {
    this.target = target;
    // The first thread built becomes the running thread without a Java thread of its own, because
    // its caller is already running. The nested idle thread finds currentThread set and skips this
    // branch.
    if (currentThread == null) {
      name = "main";
      readyQueue = ThreadedKernel.scheduler.newThreadQueue();
      currentThread = this;
      // The idle thread runs when nothing is ready, and its yields advance time.
      idleThread = new KThread(new Runnable() {
        public void run() {
          while (true)
            KThread.yield();
        }
      });
      idleThread.setName("idle");
      idleThread.fork();
    }
  }

  /**
   * @return the thread that is running.
   */
  public static KThread currentThread() {
    return currentThread;
  }

  /**
   * Set this thread's name, for debugging.
   *
   * @param name the new name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Make this thread ready to run its target. It enables interrupts when it first runs and
   * finishes when its target returns.
   */
  public void fork() {
    boolean intStatus = Machine.interrupt().disable();
    Thread thread = new Thread(new Runnable() {
      public void run() {
        // None of the target runs until runNextThread first picks this thread and releases its
        // permit.
        cpu.acquireUninterruptibly();
        try {
          // The switch that starts this thread happens with interrupts disabled, and there is no
          // saved status to restore here, so the new thread enables them itself.
          Machine.interrupt().enable();
          target.run();
        } catch (Throwable e) {
          // A failed assertion ends the run instead of leaving the others blocked.
          e.printStackTrace();
          System.exit(1);
        }
        // Interrupts stay off through the exit, so that marking finished, readying the joiner and
        // switching away happen with no preemption in between.
        Machine.interrupt().disable();
        finished = true;
        if (joiner != null)
          joiner.ready();
        // Because finished is now set, runNextThread does not block this Java thread again, so run
        // returns and the Java thread ends.
        runNextThread();
      }
    });
    thread.setDaemon(true);
    thread.start();
    ready();
    Machine.interrupt().restore(intStatus);
  }

  /**
   * Wait for this thread to finish. At most one thread may join it.
   */
  public void join() {
    boolean intStatus = Machine.interrupt().disable();
    if (!finished) {
      // The exiting thread readies whoever is recorded here. If this thread has already finished,
      // join returns without switching.
      joiner = currentThread;
      sleep();
    }
    Machine.interrupt().restore(intStatus);
  }

  /**
   * Put this thread on the ready queue. The idle thread is never queued.
   */
  public void ready() {
    if (this != idleThread)
      readyQueue.waitForAccess(this);
  }

  /**
   * Put the current thread back on the ready queue and run the next one.
   */
  public static void yield() {
    boolean intStatus = Machine.interrupt().disable();
    currentThread.ready();
    runNextThread();
    Machine.interrupt().restore(intStatus);
  }

  /**
   * Block the current thread until something calls its ready(). Interrupts must be disabled.
   */
  public static void sleep() {
    runNextThread();
  }

  /**
   * Switches to the next ready thread, or to the idle thread when none is ready. It returns once
   * the caller is chosen again, and it never returns to a finished caller.
   */
  private static void runNextThread() {
    KThread next = readyQueue.nextThread();
    if (next == null)
      next = idleThread;
    KThread previous = currentThread;
    currentThread = next;
    // A yield with nothing else ready takes the same thread straight back out, so no switch is
    // needed.
    if (next == previous)
      return;
    // Releasing before blocking loses nothing. If next switches straight back, the permit it
    // releases for previous stays in the semaphore until previous acquires it.
    next.cpu.release();
    if (!previous.finished)
      previous.cpu.acquireUninterruptibly();
  }

  /**
   * Compare threads by creation order.
   */
  public int compareTo(Object o) {
    return Integer.compare(id, ((KThread) o).id);
  }

  /**
   * @return this thread's name.
   */
  public String toString() {
    return name;
  }

  /**
   * The scheduler's priority of this thread.
   */
  int priority = 1;

  private static int numCreated = 0;
  private static KThread currentThread = null;
  private static KThread idleThread = null;
  private static ThreadQueue readyQueue = null;

  /**
   * Records creation order: the first thread gets 0 and its idle thread 1. compareTo orders
   * threads by this value.
   */
  private final int id = numCreated++;
  private final java.util.concurrent.Semaphore cpu = new java.util.concurrent.Semaphore(0);
  private String name = "(unnamed thread)";
  private Runnable target;
  private boolean finished = false;
  private KThread joiner = null;
}
