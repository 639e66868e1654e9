package brilera.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TreeMap;

public class PrefixLabel
implements Comparable, Serializable
{
	
	// Instance fields

	protected String label;
	protected PrefixLabel lastChild;

	protected static final String CHARACTER_ENCODING = "UTF-8";

	protected static final char FIRST_ID = '\u0000';

	
	// Constructors/finalizers 

	public PrefixLabel (String label, boolean encoded)
	{
		if (encoded)
			try
				{ this.label = URLDecoder.decode (label, CHARACTER_ENCODING); }
			catch (UnsupportedEncodingException uee)
				{ uee.printStackTrace (); System.exit (0); }
		else
			this.label = label;
	}

	protected PrefixLabel (char id)
		{ this (id+"", false); }
	
	protected PrefixLabel (PrefixLabel parent, char id)
		{ this (parent+""+id, false); }
	
	
	// Instance methods 
  
	
	public int compareTo (Object another)
		{ return (label.compareTo (((PrefixLabel) another).label)); }
	
	public boolean equals (Object another)
		{ return (label.equals (((PrefixLabel) another).label)); }
	
	protected int getID ()
		{ return label.charAt (label.length ()-1); }
	
	public PrefixLabel getNext ()
	{
		PrefixLabel next = null;
		if ((getNextID () < 0) || (getNextID () > Character.MAX_VALUE))
			throw new LabelIDOutOfBoundsException ();
		next = new PrefixLabel (getNextLabel (), false);
		return next;
	}

	protected int getNextID ()
		{ return (getID ()+1); } 
	
	protected String getNextLabel ()
		{ return (getParentLabel ()+""+((char) getNextID ())); }
	
	public PrefixLabel getNextSub ()
	{
		if (lastChild == null)
			lastChild = new PrefixLabel (this, FIRST_ID);
		else
			lastChild = lastChild.getNext ();
		return lastChild;
	}
	
	public PrefixLabel getParent ()
		{ return (new PrefixLabel (getParentLabel (), false)); }
	
	protected String getParentLabel ()
		{ return (label.substring (0, label.length ()-1)); }
	
	protected int getPrevID ()
		{ return (getID ()-1); } 
	
	protected String getPrevLabel ()
		{ return (getParentLabel ()+""+((char) getPrevID ())); }
	
	public PrefixLabel getPrevious ()
	{
		PrefixLabel prev = null;
		if ((getPrevID () < 0) || (getPrevID () > Character.MAX_VALUE))
			throw new LabelIDOutOfBoundsException ();
		prev = new PrefixLabel (getPrevLabel (), false);
		return prev;
	}
	
	public static PrefixLabel getRoot ()
		{ return (new PrefixLabel (FIRST_ID)); }
	
	public String getString ()
		{ return label; }
	
	public int hashCode ()
		{ return (label.hashCode ()); }

	public static void main (String[] args)
	{
    	PrefixLabel root = PrefixLabel.getRoot ();
		TreeMap index = new TreeMap ();
    	index.put (root, ""+0);
		for (int i = 0; i < 128; i++)
		{
    		PrefixLabel parent = root.getNextSub ();
			index.put (parent, ""+root+"."+i+"  "+"{parent="+parent.getParent ()+", prev="+(i > 0 ? ""+parent.getPrevious () : "none")+", next="+parent.getNext ()+"}");
			for (int j = 0; j < 5; j++)
			{
    			PrefixLabel child = parent.getNextSub ();
				index.put (child,  ""+root+"."+i+"."+j+"  "+"{parent="+child.getParent ()+", prev="+(j > 0 ? ""+child.getPrevious () : "none")+", next="+child.getNext ()+"}");
			}
		}
		for (Iterator iter = index.entrySet ().iterator (); iter.hasNext ();)
		{
        	System.out.println (iter.next ().toString ());
		}
		System.out.println ("root: no previous label");
	}
    
	public String toString ()
		{ return toString (false); }

	public String toString (boolean encode)
	{
		String rv = null;
		if (encode)
			try
				{ rv = URLEncoder.encode (label, CHARACTER_ENCODING); }
			catch (UnsupportedEncodingException uee)
				{ uee.printStackTrace (); System.exit (0); }
		else
			rv = label;
		return rv;
	} 
    
}
