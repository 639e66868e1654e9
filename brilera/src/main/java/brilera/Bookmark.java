package brilera;

import java.util.Iterator;

/** A Bookmark resource. Bookmarks references to resources on the Web and have
  * documents (HTML or text) associated with them. They typically also have
  * properties such as a title, creation/modification dates etc.
  */
public interface Bookmark extends VBSResource {

  /** Gets the categories that point to this bookmark.
    * @return an Iterator over VBSResource instances
    */
  public Iterator getCategories();

}
