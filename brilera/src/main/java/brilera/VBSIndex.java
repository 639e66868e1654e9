package brilera;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;

/** A VBSIndex contains a set of categories arranged in one or more category
  * taxonomies. 
  */
public interface VBSIndex {

/** Adds a Category node. 
    * @exception UnknownResourceException when parent category is not in the
    * document base
    */
  public Category addCategory(Category cat) 
  throws UnknownResourceException, URISyntaxException, NullPointerException;

  /** Adds a Bookmark declaration. 
    */
  public Bookmark addBookmark(Bookmark bm) 
  throws UnknownResourceException, URISyntaxException, NullPointerException;

 /** Returns the Category identified by id
    * Representation does not need to distinguish between anonymous categories
    * and the ones that have URIs.
    */
  public Category getCategory(String id);

  /** Removes a Category from this index. All category projections that point
    * to this Category are removed as well.
    */
  public void removeCategory(Category cat) throws UnknownResourceException, NullPointerException;

  /** Removes a Bookmark from this index. All category projections that point
    * to this Bookmark are removed as well.
    */
  public void removeBookmark(Bookmark bm) throws UnknownResourceException, NullPointerException;

  /** Returns a Collection of all the bookmarks managed by this index.
    */
  public Collection getAllBookmarks();

 /** Returns the Bookmark identified by id
    * Representation does not need to distinguish between anonymous bookmarks
    * and the ones that have URIs.
    */
  public Bookmark getBookmark(String id);

  /** Gets a Bookmark by its URI
    */
  public Bookmark getBookmarkByURI(String uri);

  /** Selects categories using given PrefixLabel regexp
    */
  public Iterator getCategoriesByKeyword(String keyword, Collection categories);

  /** Selects bookmarks using given PrefixLabel regexp
    */
  public Iterator getBookmarksByKeyword(String keyword);

  /** Returns the number of Bookmarks in this index.
    */
  public int getBookmarkCount();

  /** Gets the parent of the category tree.
    */
  public VBSResource getCategoryBase();

  /** Selects categories that are projections of the category selected
    * by the given regexp.
    */
  public Iterator getCategoriesByProjection(String projectedFrom, Collection categories);

  /** Returns all the root categories of this index.
    */
  public Iterator getRoots();

	/** Sets a new parent of the category tree
		*/
	public void setCategoryBase(VBSResource r);
}
