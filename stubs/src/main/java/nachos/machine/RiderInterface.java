// Stand-in for the simulated elevator bank device: a rider it drives.
package nachos.machine;

/**
 * A rider of an elevator bank. The bank runs it on a thread of its own.
 */
public interface RiderInterface extends Runnable {
  /**
   * Called once, before run.
   *
   * @param controls the rider's controls.
   * @param stops the floors to visit, in order.
   */
  void initialize(RiderControls controls, int[] stops);
}
