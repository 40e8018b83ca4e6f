// Stand-in for the simulated elevator bank device: an event for a rider.
package nachos.machine;

/**
 * An event for a rider: 0 doors opened, 1 direction display changed, 2 doors closed.
 */
public final class RiderEvent {
  RiderEvent(int event, int floor, int elevator, int direction) {
    this.event = event;
    this.floor = floor;
    this.elevator = elevator;
    this.direction = direction;
  }

  /** The kind of event. */
  public int event;
  /** The elevator's floor. */
  public int floor;
  /** The elevator. */
  public int elevator;
  /** The elevator's direction display at the time: 1 up, -1 down, 0 none. */
  public int direction;
}
