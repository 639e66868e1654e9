package seco.util.iterator;

/**
 * Used for example by {@link BasicIterator} to 
 * map objects it goes through.
 * @see BasicIterator
 *
 */

public interface IterationMap
{
  /**
   * Maps an object.
   * 
   * @param o object to be mapped
   * @return mapped object
   */
  public Object map(Object o);
}
