package seco.io;

import java.io.InputStream;

/**
 * An InputStream decribed by the String.
 */

public class StringInputStream extends InputStream
{
  private int pos = 0;
  private CharSequence str;
  
  /**
   * Create a StringInputStream described by the given str.
   */

  public StringInputStream(CharSequence str)
  {
    this.str = str;
  }
  
	public int read()
	{
		int rv = -1;
    
    if (str != null && pos < str.length())
      rv = str.charAt(pos++);
		
		return rv;
	}

}
