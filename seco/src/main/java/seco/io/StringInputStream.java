package seco.io;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An InputStream decribed by the String.
 */

public class StringInputStream extends InputStream
{
  private int pos = 0;
  private byte[] str;
  
  /**
   * Create a StringInputStream described by the given str, read as its UTF-8 bytes.
   */

  public StringInputStream(CharSequence str)
  {
    this.str = (str != null) ? str.toString().getBytes(StandardCharsets.UTF_8) : null;
  }
  
	public int read()
	{
		int rv = -1;
    
    if (str != null && pos < str.length)
      rv = str[pos++] & 0xff;
		
		return rv;
	}

}
