package nachos.threads;

import nachos.ag.BoatGrader;
import nachos.machine.Lib;

/**
 * Shared crossing state. The itineraries change these fields while holding boatLock, and the
 * Condition sleeps release and retake it.
 */
public class Boat {
	static BoatGrader bg;
	
	static int numAdultsMolokai;
	static int numChildMolokai;
	static int numAdultsOahu;
	static int numChildOahu;
	static Semaphore done;
	static Lock boatLock;
	static boolean boatOnOahu;
	static Condition oahuAdult;
	static Condition oahuChild;
	static Condition molokaiChild;
	/**
	 * True when the next child to leave Oahu rows. False once a rower has left, so the next child
	 * to go rides along.
	 */
	static boolean rowing;
	
	public static void selfTest() {
		BoatGrader b = new BoatGrader();
		
		System.out.println("\n ***Testing Boats with only 2 children***");
		begin(0, 2, b);
	}
	
	public static void begin(int adults, int children, BoatGrader b) {
		// Store the externally generated autograder in a class
		// variable to be accessible by children.
		bg = b;
		
		// Reset the counts of adults and children on each island.
		// The Molokai counts are used at the end to terminate the simulation once everyone has crossed.
		numChildOahu = 0;
		numChildMolokai = 0;
		numAdultsOahu = 0;
		numAdultsMolokai = 0;
		
		done = new Semaphore(0);

		boatLock = new Lock();
		rowing = true;
		boatOnOahu = true;
		
		oahuAdult = new Condition(boatLock);
		oahuChild = new Condition(boatLock);
		molokaiChild = new Condition(boatLock);
		
	    // Fork one thread per child and one per adult.
		for (int i = 0; i < children; i++) {
			Runnable r = new Runnable() {
	        	public void run() {
	        		ChildItinerary();
	        	}
	        };
	        KThread t = new KThread(r);
	        t.setName("Child thread " + i);
	        t.fork();
		}
		
		for (int i = 0; i < adults; i++) {
			Runnable r = new Runnable() {
	        	public void run() {
	        		AdultItinerary();
	        	}
	        };
	        KThread t = new KThread(r);
			t.setName("Adult thread " + i);
			t.fork();
		}
		
		// Each done.V() only means everyone may have crossed, so the totals are checked again.
		// With 0 adults and 0 children, begin returns at once.
		while (adults + children != numAdultsMolokai + numChildMolokai) {
			done.P();
		}

		
		
	}

	
	static void AdultItinerary() {
		// Acquire the boatLock to ensure that only one person can be active at a time
		boatLock.acquire();
		// Increment number of adults on Oahu
		numAdultsOahu++;
		adultCode();
		
		
	}
	
	static void adultCode() {
		// An adult crosses only when at most one child is on Oahu and the boat is there. Otherwise
		// it hands the turn to a child.
		while (numChildOahu > 1 || boatOnOahu == false) {
			
			// Wake a child waiting on oahuChild, and put yourself to sleep while waiting on oahuAdult.
			oahuChild.wake();
			oahuAdult.sleep();
		}
		numAdultsOahu--;
		numAdultsMolokai++;
		bg.AdultRowToMolokai();
		boatOnOahu = false;
		
		// Wake one child from Molokai
		if (numChildMolokai == 0) { // No children on Molokai
			
			// Set up current thread to be on Oahu
			numAdultsMolokai--;
			// With no child on Molokai to bring the boat back, the adult rows it back itself and
			// retries, still holding the lock.
			numAdultsOahu++;
			bg.AdultRowToOahu();
			boatOnOahu = true;
			
			// Try again as an adult on Oahu
			adultCode();
		} else {
			// A Molokai child returns the boat. The adult thread ends here, so it gives up the
			// lock for good.
			molokaiChild.wake();
			boatLock.release();
		}
	}
	
	static void ChildItinerary() {
		// Acquire the boatLock to ensure that only one person can be active at a time
		boatLock.acquire();
		// Increment number of children on Oahu
		numChildOahu++;
		childCode();
	}
	
	// Helper function that loops back on itself, since Java doesn't support 'goto'.
	static void childCode() {
		// Check if Adult needs to be woken up 
		while ((numChildOahu == 1 || boatOnOahu == false) && rowing == true) {
			// Wake an adult waiting on oahuAdult, and put yourself to sleep while waiting on oahuChild.
			oahuAdult.wake();
			oahuChild.sleep();
		}
		// If it is the child's turn to row the boat
		// AND
		// If there are at least 2 children, 
		//		then proceed to row
		if ((rowing == true) && numChildOahu > 1) {
			// Wakes a second Oahu child to act as the rider on this trip.
			oahuChild.wake();
			
			numChildOahu--;
			numChildMolokai++;
			bg.ChildRowToMolokai(); // proceed to Molokai
			
			// Switch flag to be set to false, ensuring next child will ride to Molokai
			rowing = false;
			boatOnOahu = false;
			// Put the child to sleep on Molokai
			molokaiChild.sleep();
			
		} else {
			// Define flag to tell if termination is needed by the end of the call
			boolean finished = false;
			// This child leaves Oahu for Molokai
			numChildOahu--;
			// This is decided before the Molokai count changes. It is true only if this child was
			// the last person left on Oahu.
			if (numChildOahu == 0 && numAdultsOahu == 0) finished = true;
			numChildMolokai++;
			
			// Row alone, or ride along with the child who rowed
			if (rowing == true) {
				bg.ChildRowToMolokai();
			} else {
				bg.ChildRideToMolokai();
			}
			// The next departure from Oahu starts with a rower
			rowing = true;
			
			// The boat is now on Molokai
			boatOnOahu = false;
			
			// Check to terminate if needed
			if (finished) {
				// finishCode keeps this thread alive so it can fetch anyone who still appears on
				// Oahu.
				finishCode();
				return;
			}
		}
		
		// CHILD FUNCTION RETURN: Make sure the child rows to Oahu here
		numChildMolokai--;
		numChildOahu++;
		bg.ChildRowToOahu();
		boatOnOahu = true;
		
		// Call to self, putting return, effectively looping to earlier. Cannot use 'goto' in Java, so this is neccessary.
		childCode();
	}
	
	static void finishCode() {
		Lib.assertTrue(boatLock.isHeldByCurrentThread());
		// Each pass signals done, waits 2000 ticks unlocked, then rows to Oahu. The child stays
		// only if two children or an adult are waiting there; otherwise it rows back and repeats.
		do {
			// Signal the driver function "begin" that everyone may have crossed.
			done.V();

            // Release the lock so another thread can come by and finish as well
            // before giving up.
            boatLock.release();

            // Waste 2000 ticks so that any other running threads get a chance
            // to catch up.
            ThreadedKernel.alarm.waitUntil(2000);

            // Take the lock back.
            boatLock.acquire();
            

            // The simulation is still running, so head back to Oahu
            numChildMolokai--;
            numChildOahu++;
            bg.ChildRowToOahu();
            boatOnOahu = true;
            
            // If there's at least 2 children on Oahu OR an Adult, break
            if (numChildOahu > 1 || numAdultsOahu > 0) break;
            
            numChildOahu--;
            numChildMolokai++;
            boatOnOahu = false;
            bg.ChildRowToMolokai();
		} while (true);
		childCode();
	}

	
	static void SampleItinerary() {
		// Please note that this isn't a valid solution (you can't fit
		// all of them on the boat).
		System.out.println("\n ***Everyone piles on the boat and goes to Molokai***");
		bg.AdultRowToMolokai();
		bg.ChildRideToMolokai();
		bg.AdultRideToMolokai();
		bg.ChildRideToMolokai();
	}
	
}
