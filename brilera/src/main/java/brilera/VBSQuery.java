package brilera;

import java.util.Iterator;

/** A query to a BrileRa system.
  */
public interface VBSQuery {

  /** Get an iterator to iterate through 0 or more facet selectors.
    * @return an Iterator giving VBSResource instances
    */
  public Iterator getFacetSelectors();

}
