// Stand-in for the grader that watches a river crossing: it prints each crossing and checks the
// boat's island.
package nachos.ag;

import nachos.machine.Lib;

/**
 * Prints who crosses and how, and fails when someone rows from the island where the boat is not,
 * or rides to Molokai other than in the boat a child has just rowed there.
 */
public class BoatGrader {
  /** An adult rows to Molokai. */
  public void AdultRowToMolokai() {
    row(true, "Adult rowing to Molokai.");
  }

  /** An adult rows back to Oahu. */
  public void AdultRowToOahu() {
    row(false, "Adult rowing to Oahu.");
  }

  /** A child rows to Molokai, perhaps with a passenger. */
  public void ChildRowToMolokai() {
    row(true, "Child rowing to Molokai.");
    childRowedToMolokai = true;
  }

  /** A child rows back to Oahu. */
  public void ChildRowToOahu() {
    row(false, "Child rowing to Oahu.");
  }

  /** A child rides to Molokai in the boat a child just rowed there. */
  public void ChildRideToMolokai() {
    ride("Child riding to Molokai as a passenger.");
  }

  /** An adult rides to Molokai in the boat a child just rowed there. */
  public void AdultRideToMolokai() {
    ride("Adult riding to Molokai as a passenger.");
  }

  private void row(boolean toMolokai, String crossing) {
    System.out.println(crossing);
    // Nachos's own BoatGrader only prints each crossing. This island check, and the one in ride,
    // are added by this stub.
    Lib.assertTrue(boatOnOahu == toMolokai);
    boatOnOahu = !toMolokai;
    childRowedToMolokai = false;
  }

  private void ride(String crossing) {
    System.out.println(crossing);
    Lib.assertTrue(childRowedToMolokai);
    childRowedToMolokai = false;
  }

  private boolean boatOnOahu = true;
  private boolean childRowedToMolokai = false;
}
