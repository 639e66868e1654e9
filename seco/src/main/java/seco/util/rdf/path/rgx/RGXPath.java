/*
 * Turns a path string into an ordered list of Link objects by running the regular expression
 * repeatedly with find. Each match is either prefix:localname or <uri>, with an optional leading
 * '^' (inverse) or '.' (forward) and an optional trailing '*' (transitive). A prefix is resolved
 * through the given map, and an empty prefix yields "#" followed by the local name. For example,
 * with "ex" mapped to "urn:ex:", the string "^ex:knows* .ex:name" gives an inverse transitive link
 * on "urn:ex:knows" and then a forward link on "urn:ex:name".
 */
package seco.util.rdf.path.rgx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seco.util.rdf.path.Link;
import seco.util.rdf.path.RDFPath;

/**
 * Implementation for a regular expression based path
 * syntax.
 * 
 * 
 * A leading charcter '^' signals inverse direction.
 */

public class RGXPath implements RDFPath
{
  //ATTRIBUTES--------------------------------
  protected final String RGX = "\\s*([\\^\\.]?)(\\w*):(\\w+)(\\*?)|\\s*([\\^\\.]?)\\<(.+?)\\>(\\*?)";
  
  /**
   * Holds the links in the order they appear in the string; getPath returns this same list.
   */
  protected ArrayList path;
  protected final Pattern pattern = Pattern.compile(RGX);

  //CONSTRUCTORS--------------------------------
  public RGXPath(Map nsPrefixMap, String pathstr)
  throws RGXPathException
  {
    this.path = new ArrayList();

    Matcher matcher = pattern.matcher(pathstr);
    // find skips characters that fit neither form, so text between links is ignored instead of
    // being rejected.
    while (matcher.find())
    {
      //Each link is either 1. prefix:localname or 2. <uri>,
      //optionally preceded by '^' (inverse) and followed by '*' (transitive)
      String property = matcher.group(3);
      boolean inv = false;
      boolean transitive = false;
      
      // Group 3 is set only when the prefix:localname alternative matched; otherwise the <uri>
      // alternative matched and groups 5 to 7 hold its parts.
      if (property != null)//Check case 1. property identifier
      {
         //Get rest of the data, ie. name space prefix data
        String ns = matcher.group(2);
        String tmpstr = matcher.group(1);
        if (tmpstr != null && tmpstr.equals("^"))
          inv = true;
        tmpstr = matcher.group(4);
        if (tmpstr != null && tmpstr.equals("*"))
          transitive = true;
        
        if (ns != null && !ns.equals(""))//local or name space prefixed NS...
        {
          // An unknown prefix aborts the whole parse, and no partial path is returned.
          String nsuri = (String)nsPrefixMap.get(ns);
          if (nsuri != null)
            property = nsuri + property;
          else
            throw new RGXPathException("Unknown Name Space prefix: " + ns);
        }
        else
        {
          // A link written as ":name" becomes "#name", a fragment that carries no namespace.
          property = "#" + property;
        }
      }
      else//check case 2. uri
      {
        property = matcher.group(6);
        if (property == null)
          throw new RGXPathException("Malformed path expression: " + pathstr);
        String tmpstr = matcher.group(5);
        if (tmpstr != null && tmpstr.equals("^"))
          inv = true;
        tmpstr = matcher.group(7);
        if (tmpstr != null && tmpstr.equals("*"))
          transitive = true;
      }
      path.add(new LinkImpl(property,
                            inv,
                            transitive));
      
    }
  }
  
  //PUBLIC------------------------------------
  public List getPath()
  {
    return path;
  }
  
  public static void main(String[] args)
  {
    try
    {
      HashMap nsmap = new HashMap();
      // Every argument except the last is read as prefix=uri, split at the first '=', and the last
      // argument is the path to parse.
      for (int i = 0 ; i < args.length - 1 ; i++)
      {
        int index = args[i].indexOf("=");
        nsmap.put(args[i].substring(0, index),
          args[i].substring(index+1, args[i].length()));
      }
      RGXPath rgxpath = new RGXPath(nsmap, args[args.length - 1]);
      List plist = rgxpath.getPath();
      for (int i = 0 ; i < plist.size() ; i++)
      {
        System.out.println(plist.get(i));
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  //Inner class
  private class LinkImpl implements Link
  {
    private boolean inv;
    private String property;
    private boolean transitive;
    
    LinkImpl(String property, boolean inv, boolean transitive)
    {
      this.property = property;
      this.inv = inv;
      this.transitive = transitive;
    }
    
    public String getProperty()
    {
      return property;
    }
  
    public boolean isInv()
    {
      return inv;
    }
  
    public boolean isTransitive()
    {
      return transitive;
    }
    
    public String toString()
    {
      // The result mirrors the path syntax, with '.' written for a forward link, so
      // "^urn:ex:knows*" shows an inverse transitive link.
      return (inv ? "^" : ".") + property + (transitive ? "*" : "");
    }
  }
}
