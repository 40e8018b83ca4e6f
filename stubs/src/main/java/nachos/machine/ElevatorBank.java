// Stand-in for the simulated elevator bank device: elevators that move in simulated time, riders,
// and the events between them and the controller.
package nachos.machine;

import java.util.ArrayList;
import java.util.LinkedList;

import nachos.threads.ElevatorController;
import nachos.threads.KThread;
import nachos.threads.Rider;

/**
 * A bank of elevators. All elevators start on floor 0. The controller and each rider run on their
 * own threads and learn of changes through events and their interrupt handlers.
 */
public final class ElevatorBank {
  /**
   * Allocate a new bank.
   *
   * @param numElevators the number of elevators.
   * @param numFloors the number of floors.
   * @param capacity how many riders fit in one elevator.
   */
  public ElevatorBank(int numElevators, int numFloors, int capacity) {
    this.numFloors = numFloors;
    this.capacity = capacity;
    elevators = new Elevator[numElevators];
    for (int i = 0; i < numElevators; i++)
      elevators[i] = new Elevator();
  }

  /**
   * Add a rider that starts on <i>floor</i> and must visit <i>stops</i> in order.
   *
   * @param rider the rider.
   * @param floor its first floor.
   * @param stops the floors it visits.
   */
  public void addRider(RiderInterface rider, int floor, int[] stops) {
    riders.add(new RiderState(rider, floor, stops));
  }

  /**
   * Run the controller and every rider, each on a thread of its own, until all have returned.
   *
   * @param controller the controller.
   */
  public void run(ElevatorControllerInterface controller) {
    // Everyone is initialized before any thread runs, so no event finds a handler missing.
    controller.initialize(controls);
    for (Object o : riders) {
      RiderState r = (RiderState) o;
      r.rider.initialize(r, r.stops);
    }
    LinkedList threads = new LinkedList();
    threads.add(new KThread(controller));
    for (Object o : riders)
      threads.add(new KThread(((RiderState) o).rider));
    for (Object t : threads)
      ((KThread) t).fork();
    for (Object t : threads)
      ((KThread) t).join();
    Lib.assertTrue(controls.finished);
  }

  /**
   * Run two elevators on five floors with three riders.
   */
  public static void selfTest() {
    System.out.println("\n ***Testing elevators with 3 riders***");
    ElevatorBank bank = new ElevatorBank(2, 5, 2);
    bank.addRider(new Rider(), 0, new int[] {3, 1});
    bank.addRider(new Rider(), 4, new int[] {0, 2});
    bank.addRider(new Rider(), 2, new int[] {4, 3});
    bank.run(new ElevatorController());
  }

  /**
   * Send a rider event to every unfinished rider aboard the elevator or outside on its floor.
   */
  private void signalRiders(int event, int elevator) {
    Elevator e = elevators[elevator];
    // No thread switch happens until every rider has its event.
    boolean intStatus = Machine.interrupt().disable();
    for (Object o : riders) {
      RiderState r = (RiderState) o;
      if (!r.finished && (r.elevator == elevator || (r.elevator == -1 && r.floor == e.floor)))
        r.send(new RiderEvent(event, e.floor, elevator, e.direction));
    }
    Machine.interrupt().restore(intStatus);
  }

  private static class Elevator {
    int floor = 0;
    int direction = 0;
    boolean doorsOpen = false;
    boolean moving = false;
  }

  /**
   * An event queue and the interrupt handler that announces each event.
   */
  private class Receiver {
    public int getNumFloors() {
      return numFloors;
    }

    public int getNumElevators() {
      return elevators.length;
    }

    public void setInterruptHandler(Runnable handler) {
      this.handler = handler;
    }

    void send(Object event) {
      events.add(event);
      handler.run();
    }

    LinkedList events = new LinkedList();
    Runnable handler;
  }

  private class Controls extends Receiver implements ElevatorControls {
    public ElevatorEvent getNextEvent() {
      return (ElevatorEvent) events.poll();
    }

    public int getFloor(int elevator) {
      return elevators[elevator].floor;
    }

    public boolean moveTo(final int floor, final int elevator) {
      final Elevator e = elevators[elevator];
      if (e.doorsOpen || e.moving || floor < 0 || floor >= numFloors || floor == e.floor)
        return false;
      System.out.println("elevator " + elevator + " moves from floor " + e.floor + " to floor " + floor);
      e.moving = true;
      Machine.interrupt().schedule(100 * Math.abs(floor - e.floor), new Runnable() {
        public void run() {
          e.moving = false;
          e.floor = floor;
          send(new ElevatorEvent(3, floor, elevator));
        }
      });
      return true;
    }

    public void openDoors(int elevator) {
      elevators[elevator].doorsOpen = true;
      System.out.println("elevator " + elevator + " opens its doors on floor " + elevators[elevator].floor);
      signalRiders(0, elevator);
    }

    public void closeDoors(int elevator) {
      elevators[elevator].doorsOpen = false;
      signalRiders(2, elevator);
    }

    public void setDirectionDisplay(int elevator, int direction) {
      elevators[elevator].direction = direction;
      signalRiders(1, elevator);
    }

    public void finish() {
      finished = true;
    }

    boolean finished = false;
  }

  private class RiderState extends Receiver implements RiderControls {
    RiderState(RiderInterface rider, int floor, int[] stops) {
      this.rider = rider;
      this.floor = floor;
      this.stops = stops;
    }

    public RiderEvent getNextEvent() {
      return (RiderEvent) events.poll();
    }

    public int getFloor() {
      return floor;
    }

    public int getDirectionDisplay(int elevator) {
      return elevators[elevator].direction;
    }

    public boolean pressDirectionButton(boolean up) {
      if (elevator != -1 || floor == (up ? numFloors - 1 : 0))
        return false;
      controls.send(new ElevatorEvent(up ? 0 : 1, floor, -1));
      return true;
    }

    public boolean enterElevator(int elevator) {
      Elevator e = elevators[elevator];
      int aboard = 0;
      for (Object o : riders)
        if (((RiderState) o).elevator == elevator)
          aboard++;
      if (this.elevator != -1 || e.floor != floor || !e.doorsOpen || aboard >= capacity)
        return false;
      this.elevator = elevator;
      System.out.println("rider " + id + " enters elevator " + elevator + " on floor " + floor);
      return true;
    }

    public void pressFloorButton(int floor) {
      if (elevator != -1)
        controls.send(new ElevatorEvent(2, floor, elevator));
    }

    public boolean exitElevator(int floor) {
      if (elevator == -1 || !elevators[elevator].doorsOpen || elevators[elevator].floor != floor)
        return false;
      System.out.println("rider " + id + " leaves elevator " + elevator + " on floor " + floor);
      this.floor = floor;
      elevator = -1;
      return true;
    }

    public void finish() {
      finished = true;
      System.out.println("rider " + id + " is done on floor " + floor);
      for (Object o : riders)
        if (!((RiderState) o).finished)
          return;
      controls.send(new ElevatorEvent(4, 0, -1));
    }

    final int id = riders.size();
    RiderInterface rider;
    int[] stops;
    int floor;
    int elevator = -1;
    boolean finished = false;
  }

  private int numFloors;
  private int capacity;
  private Elevator[] elevators;
  private ArrayList riders = new ArrayList();
  private Controls controls = new Controls();
}
