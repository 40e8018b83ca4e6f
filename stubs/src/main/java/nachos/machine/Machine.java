// Stand-in for the simulated machine: its interrupt controller, its timer and its start.
package nachos.machine;

import nachos.threads.ThreadedKernel;

/**
 * The simulated machine and the program's start.
 */
public final class Machine {
  private Machine() {
  }

  /**
   * Start the kernel, run its self tests and halt.
   *
   * @param args the command line, handed to the kernel.
   */
  public static void main(String[] args) {
    // Nachos starts its configured kernel class through the autograder, whereas this stub builds
    // ThreadedKernel directly.
    ThreadedKernel kernel = new ThreadedKernel();
    kernel.initialize(args);
    kernel.selfTest();
    kernel.terminate();
  }

  /**
   * Print the tick count and stop the machine.
   */
  public static void halt() {
    System.out.println("Machine halting!\n\nTicks: total " + timer.getTime());
    System.exit(0);
  }

  /**
   * @return the interrupt controller.
   */
  public static Interrupt interrupt() {
    return interrupt;
  }

  /**
   * @return the hardware timer.
   */
  public static Timer timer() {
    return timer;
  }

  private static Interrupt interrupt = new Interrupt();
  private static Timer timer = new Timer();
}
