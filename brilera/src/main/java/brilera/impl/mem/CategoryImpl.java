/*
 * Keeps an in-memory category node: its parent, an insertion-ordered list of direct children
 * without duplicates, a sorted set of direct bookmarks, and the owning VBSIndexImpl, which answers
 * non-direct queries. The category id is set apart from construction through setCategoryID and
 * stays null until then.
 */
package brilera.impl.mem;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import brilera.Bookmark;
import brilera.Category;
import brilera.util.PrefixLabel;

/**
 * In-memory Category implementation.
 *
 */
public class CategoryImpl extends VBSResourceImpl implements Category, Serializable {
  private SortedSet bookmarks;

  private PrefixLabel catid;

  private LinkedList children;

  private Category parent;

  private VBSIndexImpl index;

  protected CategoryImpl(CategoryImpl parent, Category catinfo, VBSIndexImpl index) throws URISyntaxException, NullPointerException {
    super(catinfo);

    this.bookmarks = new TreeSet();
    this.children = new LinkedList();
    this.parent = parent;
    this.index = index;
  }

  protected void addBookmark(BookmarkImpl bookmark) {
    // TreeSet ordering comes from the bookmarks' compareTo, so bookmarks equal by that order are
    // stored once.
    this.bookmarks.add(bookmark);
  }

  protected void addSubCategory(CategoryImpl child) {
    // contains uses equals, so adding an existing child keeps its original position.
    if (!this.children.contains(child)) {
      this.children.addLast(child);
    }
  }

  public Iterator getBookmarks(boolean direct) {
    Iterator rv;

    if (direct) {
      rv = bookmarks.iterator();
    }
    else {
      // Non-direct bookmark lookup is delegated to the index with this category as key.
      rv = index.getBookmarks(this).iterator();
    }

    return rv;
  }

  public PrefixLabel getCategoryID() {
    return this.catid;
  }

  public Category getParent() {
    return parent;
  }

  public Iterator getSubCategories(boolean direct) {
    Iterator rv;

    if (direct) {
      rv = children.iterator();
    }
    else {
      // Non-direct subcategory lookup is delegated to the index in the same way.
      rv = index.getSubCategories(this).iterator();
    }

    return rv;
  }

  protected boolean hasBookmark(Bookmark bookmark) {
    return bookmarks.contains(bookmark);
  }

  protected boolean hasSubCategory(Category child) {
    return children.contains(child);
  }

  protected void removeBookmark(BookmarkImpl bookmark) {
    this.bookmarks.remove(bookmark);
  }

  protected void removeSubCategory(CategoryImpl category) {
    this.children.remove(category);
  }

  protected void setCategoryID(PrefixLabel catid) {
    this.catid = catid;
  }

}
