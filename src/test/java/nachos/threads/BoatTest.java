/*
 * Starts the kernel once, runs Boat with 2 adults and 3 children under the grader, and checks that
 * Boat's Molokai counts show all five across.
 */
package nachos.threads;

import static org.junit.Assert.assertEquals;

import nachos.ag.BoatGrader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The river crossing. The grader ends the run if a crossing breaks its rules.
 */
public class BoatTest {
  @BeforeClass
  public static void startKernel() {
    ThreadsTest.startKernel();
  }

  @Test
  public void everyoneCrossesToMolokai() {
    Boat.begin(2, 3, new BoatGrader());
    assertEquals(2, Boat.numAdultsMolokai);
    assertEquals(3, Boat.numChildMolokai);
  }
}
