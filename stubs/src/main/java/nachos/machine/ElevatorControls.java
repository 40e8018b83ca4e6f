// Stand-in for the simulated elevator bank device: the controller's controls.
package nachos.machine;

/**
 * What a controller may do with the elevator bank.
 */
public interface ElevatorControls {
  /** @return the number of floors. */
  int getNumFloors();

  /** @return the number of elevators. */
  int getNumElevators();

  /** @param handler called after each event is queued. */
  void setInterruptHandler(Runnable handler);

  /** @return the next queued event, or null. */
  ElevatorEvent getNextEvent();

  /** @return the floor the elevator stands on. */
  int getFloor(int elevator);

  /** @return true if the elevator starts moving to the floor. */
  boolean moveTo(int floor, int elevator);

  /** Open the elevator's doors. */
  void openDoors(int elevator);

  /** Close the elevator's doors. */
  void closeDoors(int elevator);

  /** Show 1 up, -1 down or 0 on the elevator's direction display. */
  void setDirectionDisplay(int elevator, int direction);

  /** Say that the controller is done. */
  void finish();
}
