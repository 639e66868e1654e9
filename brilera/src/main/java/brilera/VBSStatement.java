package brilera;

import java.io.Serializable;

/** A statement that links a resource with a property and
  * another resource.
  */
public interface VBSStatement {
  /**
   * The constructor is private, so only the three constants below exist. Value types can therefore
   * be compared with ==.
   */
  public static class ValueType implements Serializable {
    private ValueType() { }
  };

  public static final ValueType ANON = new ValueType(), LITERAL = new ValueType(), RESOURCE = new ValueType();

  public VBSResource getProperty();
  public VBSResource getResource();
  public VBSLiteral getLiteral();
  public ValueType getValueType();

}
