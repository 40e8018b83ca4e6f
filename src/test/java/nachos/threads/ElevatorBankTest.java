/*
 * Runs an elevator controller and four riders on a bank of 2 elevators, 6 floors and capacity 2,
 * after starting the kernel once.
 */
package nachos.threads;

import nachos.machine.ElevatorBank;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The elevator controller and its riders on the elevator bank.
 */
public class ElevatorBankTest {
  @BeforeClass
  public static void startKernel() {
    ThreadsTest.startKernel();
  }

  @Test
  public void everyRiderReachesEachStop() {
    // Each rider asserts that it reached each stop, and run that the controller finished.
    ElevatorBank bank = new ElevatorBank(2, 6, 2);
    // Three riders start on floor 0 but an elevator holds two, so one elevator cannot take them
    // all at once.
    bank.addRider(new Rider(), 0, new int[] {3});
    bank.addRider(new Rider(), 0, new int[] {2, 5, 1});
    bank.addRider(new Rider(), 0, new int[] {4});
    bank.addRider(new Rider(), 5, new int[] {0});
    bank.run(new ElevatorController());
  }
}
