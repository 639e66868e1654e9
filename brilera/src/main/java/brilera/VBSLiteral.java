package brilera;

/** A string with an associated language.
  */
public interface VBSLiteral {

  /**
   * This is the text alone. Its language comes from getLanguage().
   */
  public String getString();
  public String getLanguage();

  /** Checks whether the literal matches the given language.
    */
  public boolean matchLanguage(String lang);

}
