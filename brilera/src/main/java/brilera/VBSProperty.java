package brilera;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

/** A property set on a resource.
  * Values can be a URI or a literal.
  */
public class VBSProperty implements Serializable {

  /**
   * ANON, LITERAL and RESOURCE are shared by all properties. Types are compared by identity.
   */
  public static class ValueType implements Serializable {
    private ValueType() { }
  };

  public static final ValueType ANON = new ValueType(), LITERAL = new ValueType(), RESOURCE = new ValueType();

  private String id;
  private ValueType type;
  private String value;
  private String lang;

  public VBSProperty(String _id, String _value, ValueType _type, String _lang)
  throws NullPointerException, URISyntaxException {
    if(_id == null || _value == null || _type == null)
      throw new NullPointerException();
    // The URI is built only to check the value's syntax. It throws URISyntaxException before any
    // field is set.
    if(_type == RESOURCE) new URI(_value);
    id = _id;
    value = _value;
    type = _type;
    lang = _lang;
  }

  public String getID() { return id; }

  public String getLanguage() { return lang; }

  public String getValue() { return value; }

  public ValueType getValueType() { return type; }

  /** Checks whether the property matches the given language.
    * A null language matches any property.
    */
  public boolean matchLanguage(String _lang) {
    // A null argument matches every property. A property with no language matches only a null
    // argument.
    boolean rv = false;
    if(_lang == null) rv = true;
    else if(lang == null) rv = false;
    else if(_lang.equals(lang)) rv = true;
    return rv;
  }

}
