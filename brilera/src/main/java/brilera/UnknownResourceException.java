package brilera;

/** Thrown when a VBSResource is accessed by an operation
  * but the resource is not in the document base.
  */
public class UnknownResourceException extends Exception {

  private VBSResource resource;

  public UnknownResourceException() {}
  public UnknownResourceException(String s) { super(s); }
  /**
   * This constructor leaves the message null. getResource() returns null when either of the other
   * constructors was used.
   */
  public UnknownResourceException(VBSResource r) { resource = r; }

  public VBSResource getResource() {
    return resource;
  }
}
