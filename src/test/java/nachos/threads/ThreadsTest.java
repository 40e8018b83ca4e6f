/*
 * Tests the alarm, preemption, the communicator and priority scheduling by forking kernel threads
 * from the JUnit thread, which the kernel adopted as its main thread. The forked threads only
 * record what they observe. The asserts run after the joins, since a failure inside a forked
 * thread would end the whole run through KThread's handler.
 */
package nachos.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

import nachos.machine.Machine;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The alarm, the communicator and the scheduler's priorities, run by the kernel on the test
 * thread.
 */
public class ThreadsTest {
  /** Start the kernel once per run, on the test thread. */
  @BeforeClass
  public static void startKernel() {
    // Every test class calls this. An alarm that is already set means an earlier class started the
    // kernel, and initializing again would replace the static scheduler and alarm.
    if (ThreadedKernel.alarm == null)
      new ThreadedKernel().initialize(new String[0]);
  }

  private static KThread fork(Runnable target) {
    KThread thread = new KThread(target);
    thread.fork();
    return thread;
  }

  @Test
  public void waitUntilWakesSleepersInOrderOfWakeTime() {
    final LinkedList woken = new LinkedList();
    final LinkedList early = new LinkedList();
    // The threads are forked in the order 1500, 500, 1000, so the expected order 500, 1000, 1500
    // can only come from wake times, not from fork order.
    long[] delays = {1500, 500, 1000};
    KThread[] threads = new KThread[delays.length];
    for (int i = 0; i < delays.length; i++) {
      final long delay = delays[i];
      threads[i] = fork(new Runnable() {
        public void run() {
          long start = Machine.timer().getTime();
          ThreadedKernel.alarm.waitUntil(delay);
          // A sleeper that resumes before start + delay ticks is recorded as early. Waking late is
          // allowed.
          if (Machine.timer().getTime() < start + delay)
            early.add(Long.valueOf(delay));
          woken.add(Long.valueOf(delay));
        }
      });
    }
    for (int i = 0; i < threads.length; i++)
      threads[i].join();
    assertEquals(Arrays.asList(500L, 1000L, 1500L), woken);
    assertTrue(early.isEmpty());
  }

  @Test
  public void timerInterruptPreemptsAThreadThatNeverYields() {
    // [0]: set by the other thread; [1]: seen by the spinning one.
    final boolean[] flags = new boolean[2];
    KThread spinner = fork(new Runnable() {
      public void run() {
        // The loop never yields, so the setter, forked after the spinner, runs only if an
        // interrupt switches threads before the 100000 iterations end.
        for (int i = 0; i < 100000 && !flags[0]; i++) {
          boolean intStatus = Machine.interrupt().disable();
          Machine.interrupt().restore(intStatus);
        }
        flags[1] = flags[0];
      }
    });
    KThread setter = fork(new Runnable() {
      public void run() {
        flags[0] = true;
      }
    });
    spinner.join();
    setter.join();
    assertTrue(flags[1]);
  }

  @Test
  public void communicatorPairsEachWordWithOneListener() {
    final Communicator communicator = new Communicator();
    final LinkedList heard = new LinkedList();
    final LinkedList returned = new LinkedList();
    KThread[] threads = new KThread[4];
    for (int i = 0; i < 2; i++) {
      final int word = i + 1;
      threads[i] = fork(new Runnable() {
        public void run() {
          communicator.speak(word);
          returned.add(Integer.valueOf(word));
        }
      });
    }
    // No speaker may return while nobody listens.
    ThreadedKernel.alarm.waitUntil(1000);
    assertTrue(returned.isEmpty());
    for (int i = 2; i < 4; i++)
      threads[i] = fork(new Runnable() {
        public void run() {
          heard.add(Integer.valueOf(communicator.listen()));
        }
      });
    for (int i = 0; i < threads.length; i++)
      threads[i].join();
    // Which listener gets which word, and which speaker returns first, is not fixed, so both lists
    // are sorted before comparing.
    Collections.sort(heard);
    Collections.sort(returned);
    assertEquals(Arrays.asList(1, 2), heard);
    assertEquals(Arrays.asList(1, 2), returned);
  }

  @Test
  public void raisedPriorityRunsBeforeAThreadReadyFirst() {
    // Start just after a timer interrupt, so that no preemption reorders the threads below.
    ThreadedKernel.alarm.waitUntil(0);
    final LinkedList ran = new LinkedList();
    // Trace: raised runs first, rises to priority 2 and yields, and is picked again over plain
    // (priority 1) even though plain waited longer. Back at priority 1, its second yield queues it
    // behind plain, so plain runs next, then lowered.
    KThread raised = fork(new Runnable() {
      public void run() {
        ThreadedKernel.scheduler.increasePriority();
        KThread.yield();
        ran.add("raised");
        ThreadedKernel.scheduler.decreasePriority();
        KThread.yield();
        ran.add("lowered");
      }
    });
    KThread plain = fork(new Runnable() {
      public void run() {
        ran.add("plain");
      }
    });
    raised.join();
    plain.join();
    assertEquals(Arrays.asList("raised", "plain", "lowered"), ran);
  }
}
