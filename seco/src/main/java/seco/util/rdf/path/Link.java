package seco.util.rdf.path;

/**
 * One step of an RDFPath: a property URI plus direction and transitivity flags.
 */
public interface Link
{
  public String getProperty();
  
  /**
   *
   * @return true if path goes inverse side of the property,
   *  false otherways
   */
  public boolean isInv();

  /**
   *
   * @return true if path is transitive,
   *  false otherways
   */
  public boolean isTransitive();
}
