/*
 * Unchecked; PrefixLabel throws it when stepping a label's last char past the char range.
 */
package brilera.util;

public class LabelIDOutOfBoundsException
extends RuntimeException
{

	public LabelIDOutOfBoundsException ()
	{
		super ();
	}


	public LabelIDOutOfBoundsException (
				String message)
	{
		super (message);
	}
}
