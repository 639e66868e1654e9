package seco.util.iterator;

/**
 * Used for example by {@link BasicIterator} to 
 * filter objects it goes through.
 * 
 * @see BasicIterator
 */

public interface IterationFilter
{
  /**
   * Checks if an object should be accepted.
   * 
   * @param o object to be checked
   * @return <code>true</code> if the
   *         given object can be accepted,
   *         <code>false</code> otherwise
   */
  public boolean accept(Object o);
}
