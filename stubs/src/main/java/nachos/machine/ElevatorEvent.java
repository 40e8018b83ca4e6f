// Stand-in for the simulated elevator bank device: an event for the controller.
package nachos.machine;

/**
 * An event for the controller: 0 up button, 1 down button (both with the rider's floor), 2 floor
 * button pressed inside an elevator, 3 an elevator arrived where it was sent, 4 all riders done.
 */
public final class ElevatorEvent {
  ElevatorEvent(int event, int floor, int elevator) {
    this.event = event;
    this.floor = floor;
    this.elevator = elevator;
  }

  /** The kind of event. */
  public int event;
  /** The floor it concerns. */
  public int floor;
  /** The elevator it concerns. */
  public int elevator;
}
