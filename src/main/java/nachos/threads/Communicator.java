package nachos.threads;

/**
 * A <i>communicator</i> allows threads to synchronously exchange 32-bit
 * messages. Multiple threads can be waiting to <i>speak</i>, and multiple
 * threads can be waiting to <i>listen</i>. But there should never be a time
 * when both a speaker and a listener are waiting, because the two threads can
 * be paired off at this point.
 */
public class Communicator {
  /**
   * Allocate a new communicator.
   */
  
  public Communicator() {
    lock = new Lock();
    canSend = new Condition(lock);
    canRecv = new Condition(lock);
    canLeave = new Condition(lock);
  }

  /**
   * Wait for a thread to listen through this communicator, and then transfer
   * <i>word</i> to the listener.
   * 
   * <p>
   * Does not return until this thread is paired up with a listening thread.
   * Exactly one listener should receive <i>word</i>.
   * 
   * @param word the integer to transfer.
   */
  public void speak(int word) {
    lock.acquire();
    // Only one word is buffered, so a speaker waits until the previous word has been taken.
    while (full) {
    	canSend.sleep();
    }
    buffer = word;
    full = true;
    canRecv.wake();
    // The speaker returns only after a listener has taken its word, which is what makes speak
    // synchronous.
    canLeave.sleep();
    lock.release();
  }

  /**
   * Wait for a thread to speak through this communicator, and then return the
   * <i>word</i> that thread passed to <tt>speak()</tt>.
   * 
   * @return the integer transferred.
   */
  public int listen() {
    lock.acquire();
    while (!full) {
    	// A listener that finds nothing buffered wakes a waiting speaker before sleeping.
    	canSend.wake();
    	canRecv.sleep();
    }
    int result = buffer;
    full = false;
    canLeave.wake();
    canSend.wake();
    lock.release();
    return result;
  }
  
  boolean full = false;
  Lock lock;
  Condition canRecv;
  Condition canSend;
  Condition canLeave;
  int buffer;
}
