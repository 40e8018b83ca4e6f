// Stand-in for the simulated elevator bank device: the controller it drives.
package nachos.machine;

/**
 * A controller for an elevator bank. The bank runs it on a thread of its own.
 */
public interface ElevatorControllerInterface extends Runnable {
  /**
   * Called once, before run.
   *
   * @param controls the controller's controls of the bank.
   */
  void initialize(ElevatorControls controls);
}
