/*
 * Starts the kernel's shared pieces and runs its simulations. The static scheduler and alarm are
 * how the rest of the kernel and the tests reach them.
 */
package nachos.threads;

import nachos.machine.ElevatorBank;
import nachos.machine.Machine;

/**
 * A kernel that supports multiple threads.
 */
public class ThreadedKernel {
  /**
   * Make the scheduler, the first thread and the alarm.
   *
   * @param args the command line.
   */
  public void initialize(String[] args) {
    // This must come before the first KThread, whose constructor asks the scheduler for the ready
    // queue.
    scheduler = new PriorityScheduler();
    new KThread(null);
    alarm = new Alarm();
  }

  /**
   * Run the simulations.
   */
  public void selfTest() {
    ElevatorBank.selfTest();
    Boat.selfTest();
  }

  /**
   * Halt the machine.
   */
  public void terminate() {
    Machine.halt();
  }

  /** The scheduler that orders every thread queue. */
  public static PriorityScheduler scheduler = null;
  /** The alarm, for sleeping and preemption. */
  public static Alarm alarm = null;
}
