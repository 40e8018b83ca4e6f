// Stand-in for the simulated elevator bank device: a rider's controls.
package nachos.machine;

/**
 * What a rider may do in the elevator bank.
 */
public interface RiderControls {
  /** @return the number of floors. */
  int getNumFloors();

  /** @return the number of elevators. */
  int getNumElevators();

  /** @param handler called after each event is queued. */
  void setInterruptHandler(Runnable handler);

  /** @return the next queued event, or null. */
  RiderEvent getNextEvent();

  /** @return the rider's floor. */
  int getFloor();

  /** @return the elevator's direction display. */
  int getDirectionDisplay(int elevator);

  /** @return true if the hall button was pressed. */
  boolean pressDirectionButton(boolean up);

  /** @return true if the rider entered the elevator. */
  boolean enterElevator(int elevator);

  /** Press a floor button inside the rider's elevator. */
  void pressFloorButton(int floor);

  /** @return true if the rider left its elevator on the floor. */
  boolean exitElevator(int floor);

  /** Say that the rider is done. */
  void finish();
}
