package nachos.threads;

/**
 * A <tt>ThreadQueue</tt> holds threads waiting to access some resource.
 */
public abstract class ThreadQueue {
  /**
   * Add the calling thread to this queue. 
   *
   * @param	thread	the calling thread to enqueue.
   */

  public abstract void waitForAccess(KThread thread);
  
  
  /**
   * Each concrete queue supplies its own choice of next thread and its own handling of acquire.
   */
  public abstract KThread nextThread();
  
  public abstract void acquire(KThread thread);
  
  public abstract void print();
  
}
