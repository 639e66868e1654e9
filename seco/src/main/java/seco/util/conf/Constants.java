package seco.util.conf;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores a constant with an alias that can be used
 * to retrieve the character string. A constant 
 * has an alias and a value. For example, if
 * Port is the alias and 1080 is the value,
 * it is possible to reference the value
 * with an alias by writing:
 * <pre>
 * ${Port}
 * </pre>
 * 
 */

public class Constants
{
  //ATTRIBUTES-----------------------------
  private Map constants;

  //CONSTRUCTORS---------------------------
	/**
	 * Create a new Constants object.
	 */

	public Constants()
	{
    constants = new LinkedHashMap();
	}
  
  //PUBLIC---------------------------------
	/**
	 * @param key key to check for
	 * @return true if exits, false otherwise
	 */

	public boolean containsKey(String key)
	{
		return constants.containsKey(key);
	}

	/**
	 * Gets a String array specified by the key.
	 * The value is split into elements using
	 * the delimiters given by the constant
	 * <code>ARRAY_DELIM</code>; each element is
	 * trimmed and parsed.
	 *
	 * @param key key of the array that is to be retrieved
	 * @return string array, or <code>null</code> if the key does not exist
	 */

	public String[] getArray(String key)
	{
		if (!containsKey(key)) return null;

		List list = new LinkedList();
		// The delimiters come from the ARRAY_DELIM constant; if it is absent, StringTokenizer gets
		// null delimiters and the result depends on that class.
		StringTokenizer st = new StringTokenizer(getString(key), getString("ARRAY_DELIM"));
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			// Each element is expanded again, so ${...} references introduced by array items are
			// also resolved.
			list.add(parseValue(token.trim()));
		}

    return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Gets a boolean value specified by
	 * the key. A boolean is either
	 * <code>true</code> or <code>false</code>.
	 * <code>false</code> is returned if
	 * a value for a key has not been
	 * specified.
	 *
	 * @param key key of the boolean that is to be retrieved
	 * @return boolean
	 */

	public boolean getBoolean(String key)
	{
		// Missing keys give null, which Boolean parses as false; only "true" in any case yields
		// true.
		return (new Boolean(getString(key))).booleanValue();
	}


	/**
	 * Gets a Color value specified by
	 * the key. First it is assumed that
	 * the value represents a string
	 * obtainable from the <code>getString()</code>
	 * method that in turn should return which
	 * kind of a string representing a Color.
	 * The following formats for <code>String</code>
	 * colors can be used:
	 * 1) oppression of the form #XXXXXX, in which
	 *    the letter X are substituted by elements
	 *    from the set {0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f}
	 * 2) the name of a predefined color field
	 *    of <code>java.awt.Color</code>.
	 *
	 * @param key key of the Color that is to be retrieved
	 * @return Color
	 */

	public Color getColor(String key)
	{
    try
    {
      // Returns null both for a missing key and for a malformed value; the latter also prints a
      // message to stderr.
      return getColorValue(getString(key));
    }
    catch (IllegalArgumentException iae)
    {
      System.err.println("Error with key \"" + key + "\":\t" + iae.getMessage());
      return null;
    }
	}

	/**
	 * Gets a Color value specified by
	 * the given color string.
	 * The following formats for <code>String</code>
	 * colors can be used:
	 * 1) oppression of the form #XXXXXX, in which
	 *    the letter X are substituted by elements
	 *    from the set {0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f}
	 * 2) the name of a predefined color field
	 *    of <code>java.awt.Color</code>.
	 *
	 * @param colorString color string represntng a color
	 * @return Color
   *
   * @throws IllegalArgumentException if color type is not known
	 */
	public Color getColorValue(String colorString) throws IllegalArgumentException
  {
    Color rv = null;
    
    if (colorString != null)
    {
      if (colorString.startsWith("#"))//#XXXXXX
      {
        // Only the six-digit form is accepted, so "#fff" or "#ffffffff" are rejected before
        // parsing.
        if (colorString.length() != 7)
          throw new IllegalArgumentException("String not in valid color format #XXXXXX, where X in {0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f}");
        
        int r = -1;
        int g = -1;
        int b = -1;
        try
        {
          // Each pair of hex digits is one channel, for example "#ff8000" gives r=255, g=128, b=0.
          r = Integer.parseInt(colorString.substring(1,3), 16);
          g = Integer.parseInt(colorString.substring(3,5), 16);
          b = Integer.parseInt(colorString.substring(5,7), 16);
        }
        catch(NumberFormatException nfe)
        {
          throw new IllegalArgumentException("String not in valid color format #XXXXXX, where X in {0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f}");
        }
        rv = new Color(r,g,b);
      }
      else
      {
        try
        {
          // The name must match a public static field of Color exactly, such as "red" or "RED";
          // any reflection failure becomes IllegalArgumentException.
          rv = (Color)(Color.class.getField(colorString).get(null));
        }
        catch(Exception e)
        {
          throw new IllegalArgumentException("Unknown color: " + colorString);
        }
      }
    }
    
    return rv;
	}

	/**
	 * @return Map containing the key value pairs (Strings) 
	 *               of the constants
	 */
	public Map getConstants()
	{
		// The live map is returned, so callers' changes alter the stored constants.
		return constants;
	}

	/**
	 * Gets an int value specified by
	 * the key.
   *
   * @param key key of the int that is to be retrieved
   * @return int
   * @throws NoSuchElementException if there is no value
   *         or it is not an integer
	 */

	public int getInt(String key)
	{
		int rv = 0;
		try
		{
			// A missing key passes null to parseInt, which throws NumberFormatException and so is
			// reported as NoSuchElementException too.
			rv = Integer.parseInt(getString(key));
		}
		catch (NumberFormatException nfe)
		{
			throw new NoSuchElementException(key);
		}

		return rv;
	}

	/**
	 * Gets a String value specified by
	 * the key. If the value does not
	 * exist, <code>null</code> is returned.
   *
   * @param key key of the String that is to be retrieved
   * @return String
	 */

	public String getString(String key)
	{
		if (!containsKey(key)) return null;

		// Values may be any object; toString() is taken before ${} expansion.
		String value = constants.get(key).toString();
    
		return parseValue(value);
	}

  //PRIVATE--------------------------------
	/**
	 * A constant value can contain
	 * another value using the following..
	 * for example ${PATHS_CONSTANTS_FILE}
	 * where PATHS_CONSTANTS_FILE is a value
	 * in the global table. Parses a value
	 * and replaces the ${} tags with correctly
	 * value.
   *
   * @param value value to be parsed
   * @return parsed token
	 */

  private static final Pattern pattern = Pattern.compile("\\$\\{([^\\}]*)\\}");
  
	/**
	 * Expansion is recursive through getString, so a constant that refers to itself, directly or
	 * through a cycle, recurses until the stack overflows.
	 */
	private String parseValue(String value)
	{
    Matcher m = pattern.matcher(value);
    StringBuffer sb = new StringBuffer();
    while(m.find())
    {
    	String subKey = m.group(1);
      // quoteReplacement keeps '$' and '\' in the substituted value literal; the reference to an
      // undefined sub-key is left as it is.
      String subValue = getString(subKey);
      m.appendReplacement(sb, Matcher.quoteReplacement(subValue != null ? subValue : m.group()));
    }
    m.appendTail(sb);
		
		return sb.toString();
	}

	/**
	 * Insert a key value pairs (Strings) together as the constants.
   *
   * @param newConstants new key-value pairs
	 */
	public void putConstants(Map newConstants)
	{
		// Existing keys are overwritten; a LinkedHashMap keeps the first insertion order of each
		// key.
		constants.putAll(newConstants);
	}
}
