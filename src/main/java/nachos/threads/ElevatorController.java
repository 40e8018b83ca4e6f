/*
 * Drives a bank of elevators from hardware events: one controller thread drains the event queue
 * under a single shared lock, records hall calls in the up and down request arrays, and passes
 * floor-button and arrival events to per-elevator threads. Each elevator thread sleeps on its own
 * condition of that lock, picks its next stop by sweeping the request arrays, moves there, and
 * holds its doors open for 500 ticks. The interrupt handler only releases a semaphore so the
 * controller wakes and drains events again. Shutdown starts with the riders-done event, after
 * which each elevator thread counts itself out and the controller joins them all and calls finish.
 */
package nachos.threads;

import nachos.machine.ElevatorControllerInterface;
import nachos.machine.ElevatorControls;
import nachos.machine.ElevatorEvent;
import nachos.machine.Lib;

public class ElevatorController implements ElevatorControllerInterface {

    private ElevatorControls controls;
    private int numFloors;
    private int numElevators;
    private Lock lock;
    /**
     * Counts wakeups not yet consumed; run blocks on it between drains, and each elevator thread
     * also releases it when it leaves its loop so the controller rechecks allDone.
     */
    private Semaphore interruptOccurred;

    public void initialize(ElevatorControls controls) {
        this.controls = controls;
        numFloors = controls.getNumFloors();
        numElevators = controls.getNumElevators();
        lock = new Lock();
        interruptOccurred = new Semaphore(0);
        
        elevators = new Elevator[numElevators];
        for (int elevator = 0; elevator < numElevators; elevator++)
            elevators[elevator] = new Elevator(elevator);
        
        upRequests = new boolean[numFloors];
        downRequests = new boolean[numFloors];
        for (int floor = 0; floor < numFloors; floor++) {
            upRequests[floor] = false;
            downRequests[floor] = false;
        }
        
        // The handler does no work in interrupt context; it only signals the controller thread,
        // which reads events itself while holding the lock.
        controls.setInterruptHandler(new Runnable() {
            public void run() { elevatorInterrupt(); }
        });
    }

    public void run() {
        for (int elevator = 0; elevator < numElevators; elevator++)
            elevators[elevator].start();

        while (true) {
            lock.acquire();

            ElevatorEvent e;
            // Every pending event is handled before waiting again, so none is left queued until
            // the next interrupt.
            while ((e = controls.getNextEvent()) != null)
                handleEvent(e);
            
            if (allDone == numElevators) {
                lock.release();
                break;
            }

            lock.release();
            
            // The wait happens after the lock is released so elevator threads can run; a release
            // that lands before this P is not lost because the semaphore counts it.
            interruptOccurred.P();
        }
        
        for (int elevator = 0; elevator < numElevators; elevator++)
            elevators[elevator].join();

        controls.finish();
    }

    private void elevatorInterrupt() {
        interruptOccurred.V();
    }

    private void handleEvent(ElevatorEvent e) {
        // 0: up button, 1: down button, 2: floor button, 3: arrived, 4: riders done
        if (e.event == 4) {
            done = true;
            for (int elevator = 0; elevator < numElevators; elevator++)
                elevators[elevator].wake();
        }
        else if (e.event == 0) {
            upRequests[e.floor] = true;
            requestChange();
        }
        else if (e.event == 1) {
            downRequests[e.floor] = true;
            requestChange();
        }
        else if (e.event == 2) {
            elevators[e.elevator].floorRequest(e.floor);
        }
        else if (e.event == 3) {
            elevators[e.elevator].arrived();
        }
        else {
            Lib.assertNotReached();
        }
    }

    private void requestChange() {
        for (int elevator = 0; elevator < numElevators; elevator++)
            elevators[elevator].adjustDestination();
    }

    /**
     * done is set once by the riders-done event; allDone counts elevator threads that have left
     * their loop, and run stops once it reaches numElevators.
     */
    private boolean done = false;
    private int allDone = 0;
    private Elevator elevators[];
    private boolean upRequests[];
    private boolean downRequests[];
    
    private class Elevator implements Runnable {
        Elevator(int elevator) {
            this.elevator = elevator;
            this.floor = floor();
            this.destination = floor;
            this.thread = new KThread(this);
            thread.setName("elevator " + elevator);
            event = new Condition(lock);
            floorRequests = new boolean[numFloors];
            for (int floor = 0; floor < numFloors; floor++)
                floorRequests[floor] = false;
        }

        void start() {
            thread.fork();
        }

        public void run() {
            lock.acquire();

            while (!done) {
                if (!nextStop())
                    sleep();
                else if (destination != floor) {
                    // The destination is copied because nextStop, run from other events while this
                    // thread sleeps, may change the field; the thread waits for arrival at the
                    // floor it actually ordered.
                    int dst = destination;
                    moveTo(dst);
                    while (floor != dst)
                        sleep();
                }
                else {
                    open();
                    lock.release();
                    // The lock is dropped during the door wait so the controller and other
                    // elevators keep handling events meanwhile.
                    ThreadedKernel.alarm.waitUntil(500);
                    lock.acquire();
                    close();
                }
            }

            allDone++;
            // Wakes the controller so it sees the new allDone count even if no further interrupt
            // arrives.
            interruptOccurred.V();
            lock.release();
        }

        void adjustDestination() {
            nextStop();
            wake();
        }

        void floorRequest(int floor) {
            floorRequests[floor] = true;
            nextStop();
            wake();
        }
        
        void arrived() {
            floor = floor();
            wake();
        }
        
        private void sleep() {
            event.sleep();
        }

        void wake() {
            event.wake();
        }

        void join() {
            thread.join();
        }

        private boolean nextStop() {
            // While the doors are open with a direction set, the current stop and direction are
            // kept; this also makes the requestChange issued from clear return at once for this
            // elevator.
            if (doorsOpen && dir != 0)
                return false;
            
            floor = floor();
            destination = floor;

            // A moving elevator keeps its direction; an idle one searches the larger side first,
            // e.g. at floor 3 of 10 it searches upward since 3 < 5.
            int incr;
            if (dir == 1)
                incr = 1;
            else if (dir == -1)
                incr = -1;
            else
                incr = (floor < numFloors / 2) ? 1 : -1;
            
            // Each failed sweep leaves destination on the last floor it checked, so three sweeps
            // cover the building: from floor 3 of 10 going up, floors 3 to 9 are checked against
            // up calls, then 9 to 0 against down calls, then 0 to 9 against up calls; floor
            // buttons count in every sweep.
            if (nextStop(incr))
                return true;
            
            incr *= -1;
            if (nextStop(incr))
                return true;

            incr *= -1;
            if (nextStop(incr))
                return true;

            // No request anywhere, so the elevator goes idle and displays no direction.
            dir = 0;
            display();
            return false;
        }
        
        private boolean nextStop(int incr) {
            int requestDir = (incr == 1) ? 1 : -1;
            boolean[] requests = (incr == 1) ? upRequests : downRequests;
            
            while (destination >= 0 && destination < numFloors) {
                if (requests[destination] || floorRequests[destination]) {
                    if (destination == floor) {
                        // A request at the current floor normally takes the sweep's direction, but
                        // at the bottom heading down or the top heading up the display is set to
                        // no direction instead.
                        if ((floor == 0 && dir == -1) ||
                            (floor == numFloors - 1 && dir == 1))
                            dir = 0;
                        else
                            dir = requestDir;
                    }
                    else if (destination < floor)
                        dir = -1;
                    else
                        dir = 1;

                    display();
                    return true;
                }

                destination += incr;
            }

            // Steps back inside the range so the next sweep starts from the end floor.
            destination -= incr;
            return false;
        }

        private int floor() {
            return controls.getFloor(elevator);
        }

        private boolean moveTo(int destination) {
            return controls.moveTo(destination, elevator);
        }

        private void clear() {
            // Only the hall call matching the direction shown is cleared, so riders waiting the
            // other way keep their request; every elevator then recomputes its stop because this
            // call is served.
            floorRequests[floor] = false;
            if (dir != 0) {
                if (dir == 1)
                    upRequests[floor] = false;
                else
                    downRequests[floor] = false;
                requestChange();
            }
        }

        private void open() {
            controls.openDoors(elevator);
            doorsOpen = true;
            clear();
        }

        private void close() {
            doorsOpen = false;
            controls.closeDoors(elevator);
        }
            
        private void display() {
            controls.setDirectionDisplay(elevator, dir);
            // If the direction changes while the doors are open, calls for the new direction at
            // this floor are served too.
            if (doorsOpen)
                clear();
        }
        
        private int elevator;
        private int floor;
        private int destination;
        private int dir = 0;
        private boolean doorsOpen = false;
        private KThread thread;
        private Condition event;
        private boolean[] floorRequests;
    }
}
