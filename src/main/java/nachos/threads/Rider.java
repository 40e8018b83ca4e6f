/*
 * Carries one rider through its list of stops: for each stop it boards an elevator headed the
 * right way, presses the floor button, and leaves when doors open at that floor. Boarding first
 * tries any elevator already showing the direction, and otherwise presses the hall button and
 * reacts to events until it gets in. The interrupt handler only releases a semaphore that wakes
 * this thread to read events. Scheduling priority is raised while aboard and lowered after
 * leaving.
 */
package nachos.threads;

import nachos.machine.Lib;
import nachos.machine.RiderControls;
import nachos.machine.RiderEvent;
import nachos.machine.RiderInterface;

public class Rider implements RiderInterface {

    private RiderControls controls;
    private int[] stops;
    private int numFloors;
    private int numElevators;
    private Semaphore interruptOccurred;

    public void initialize(RiderControls controls, int[] stops) {
        this.controls = controls;
        this.stops = stops;
        numFloors = controls.getNumFloors();
        numElevators = controls.getNumElevators();
        interruptOccurred = new Semaphore(0);

        controls.setInterruptHandler(new Runnable() {
            public void run() { riderInterrupt(); }
        });
    }

    public void run() {
        for (int i = 0; i < stops.length; i++) {
            int floor = controls.getFloor();
            int nextFloor = stops[i];

            Lib.assertTrue(floor != nextFloor);
            
            boolean inElevator = false;
            boolean up = (nextFloor > floor);
            int direction = (up) ? 1 : -1;
            
            for (int elevator = 0; elevator < numElevators; elevator++)
                if (controls.getDirectionDisplay(elevator) == direction &&
                    controls.enterElevator(elevator)) {
                    inElevator = true;
                    break;
                }

            if (!inElevator) {
                boolean pushedButton = false;
                
                while (!inElevator) {
                    // A press can fail, so it is retried on every event until one succeeds.
                    if (!pushedButton)
                        pushedButton = controls.pressDirectionButton(up);

                    RiderEvent e = waitNextEvent();

                    // Events 0 (doors opened) and 1 (direction shown) offer a chance to enter; on 2 (doors
                    // closed) an elevator going this way left without this rider, so the button is pressed again
                    switch(e.event) {
                    case 0:
                    case 1:
                        if (e.direction == direction &&
                            controls.enterElevator(e.elevator))
                            inElevator = true;
                        break;
                    case 2:
                        if (e.direction == direction)
                            pushedButton = controls.pressDirectionButton(up);
                        break;
                    }
                }
            }
            
            // Raised only for the ride; the matching decrease follows the exit below.
            ThreadedKernel.scheduler.increasePriority();
            
            while (inElevator) {
                controls.pressFloorButton(nextFloor);

                RiderEvent e;
                // Events other than doors opening at the target floor are skipped.
                do {
                    e = waitNextEvent();
                } while (e.event != 0 || e.floor != nextFloor);

                // If exiting fails the rider stays aboard, presses the floor button again and
                // waits for the next opening there.
                if (controls.exitElevator(nextFloor))
                    inElevator = false;
            }

            ThreadedKernel.scheduler.decreasePriority();

            Lib.assertTrue(!inElevator && controls.getFloor() == nextFloor);
        }
            
        controls.finish();
    }

    private RiderEvent waitNextEvent() {
        RiderEvent e;
        // A queued event is returned without blocking; a release counted earlier only causes one
        // more check of the queue.
        while ((e = controls.getNextEvent()) == null)
            interruptOccurred.P();

        return e;
    }
    
    private void riderInterrupt() {
        interruptOccurred.V();
    }
}
