package seco.util.rdf.path.rgx;

/**
 * Exception for processing and creation of RGXPaths.
 */
public class RGXPathException extends Exception
{
  /**
   * Thrown when a path string uses an unknown prefix or is malformed.
   */
  public RGXPathException()
  {
    super();
  }
  
  public RGXPathException(String msg)
  {
    super(msg);
  }
}
