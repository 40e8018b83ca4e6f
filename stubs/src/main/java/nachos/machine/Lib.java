// Stand-in for the simulated machine's library: only the assertions the kernel calls.
package nachos.machine;

/**
 * Assertions for the kernel. A failed one throws an Error.
 */
public final class Lib {
  private Lib() {
  }

  /**
   * Fail unless <i>expression</i> holds.
   *
   * @param expression the condition that must be true.
   */
  public static void assertTrue(boolean expression) {
    // This stub throws a plain Error, whereas Nachos throws its own AssertionFailureError.
    if (!expression)
      throw new Error("assertion failed");
  }

  /**
   * Fail always: the caller reached code that must not run.
   */
  public static void assertNotReached() {
    assertTrue(false);
  }
}
