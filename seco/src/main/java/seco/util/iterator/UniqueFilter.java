package seco.util.iterator;

import java.util.HashSet;

/**
 * Filter that accepts only unique objects.
 * Uses the <code>toString()</code> method to
 * distinguish between the objects.
 *
 */
public class UniqueFilter implements IterationFilter
{
  //ATTRIBUTES-----------------------------
  private HashSet seen = new HashSet();
  
  public boolean accept(Object o)
  {
    // Equality is by toString(), so distinct objects with the same text count as duplicates; the
    // set grows with every unique element.
    return seen.add(o.toString());
  }
}
