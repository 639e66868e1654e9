package brilera;

import java.util.Iterator;

import brilera.util.PrefixLabel;

/** A Category node in a category taxonomy. Categories have a qualified
  * id and a multi-language label associated.
  */
public interface Category extends VBSResource {

  /** Get the ID of this category.
    */
  public PrefixLabel getCategoryID();

  /** Get the subcategories of this category.
    * @param projections if true, computed projections of the subcategories are
    * returned as well
    */
  public Iterator getSubCategories(boolean projections);

  /** Get the parent category of this node. Returns null in case of the root
    * node.
    */
  public Category getParent();

  /** Get the label of this category for a given language
    */
  public String getLabel(String lang);

  /** Get the bookmarks referenced by this category
    */
  public Iterator getBookmarks(boolean deep);

  /** Get the document associated with this category
    */
  public String getDocument();

}
