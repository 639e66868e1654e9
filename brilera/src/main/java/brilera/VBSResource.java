package brilera;

import java.util.Iterator;

/** A BrileRa resource. Its type (Category, Bookmark or other VBSResource)
  * might be undefined. Note that VBSContentManager's does not ensure any
  * consistency beyond the uniqueness of resource IDs. In particular, URIs
  * aren't necessarily unique and may change over time.
  * 
  * Two VBSResources are equal if their IDs are equal.
  */
public interface VBSResource extends Comparable {

  /** Get the ID of this VBSResource.
    * IDs must be unique inside one VBSContentManager and thread safe.
    */
  public String getID();

  /** Get the URI of this VBSResource.
    * Returns null if the Resource is anonymous.
    */
  public String getURI();

  /** Get the namespace part of the URI this VBSResource.
    * Assumes that URIs are built from a namespace part
    * followed by a local name, and that these two parts
    * are separated by either a colon (:) or a number sign (#).
    * returns null if the Resource is anonymous.
    */
  public String getNamespace();

  /** Get the local name part of this VBSResource.
    * See getNamespace()
    */
  public String getLocalName();

  /** Says whether this resource is an anonymous node or not.
    */   
  public boolean isAnon();

  /** Get the document associated with this resource
    */

  public String getDocument();

  /** List the statements for a given property that starts
   * with the given prefix (possibly a URI).
   * @return an Iterator over VBSStatement instances
   */
  public Iterator listStatements(String s);

  /** Get the label of this resource in the given language
    */
  public String getLabel(String s);
}
