/*
 * Keeps an in-memory bookmark's categories as links pairing each Category with a PrefixLabel
 * catid, stored in a TreeSet ordered and deduplicated by category alone. Because comparison
 * ignores catid, lookups and removal build a probe link with a null catid.
 */
package brilera.impl.mem;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;

import brilera.Bookmark;
import brilera.Category;
import brilera.UnknownResourceException;
import brilera.util.PrefixLabel;

/**
 * In-memory implementation of Bookmark.
 *
 */
public class BookmarkImpl extends VBSResourceImpl implements Bookmark, Serializable {
  private SortedSet categories;

  protected BookmarkImpl(Bookmark bminfo) throws URISyntaxException, NullPointerException {
    super(bminfo);

    categories = new TreeSet();
  }

  /**
   * Adding a category already present leaves the existing link, and its catid, in place.
   */
  protected void addCategory(Category category, PrefixLabel catid) {
    this.categories.add(new CategoryLink(category, catid));
  }

  public Iterator getCategories() {
    return new BasicIterator(categories.iterator(),
                             new IterationMap() {
                               public Object map(Object o) {
                                 return ((CategoryLink)o).category;
                               }
                             });
  }

  protected boolean hasCategories() {
    return (categories.size() > 0);
  }

  protected boolean hasCategory(Category category) {
    return categories.contains(new CategoryLink(category, null));
  }

  protected PrefixLabel removeCategory(Category category) throws UnknownResourceException {
    CategoryLink catlink = null;
    CategoryLink key = new CategoryLink(category, null);

    if (categories.contains(key)) {
      // tailSet(key).first() fetches the stored link equal to the probe, so its real catid can be
      // returned.
      catlink = (CategoryLink)categories.tailSet(key).first();
      categories.remove(catlink);

      return catlink.catid;
    }

    // Reached only when the category is not linked to this bookmark.
    throw new UnknownResourceException(category);
  }

  private class CategoryLink implements Comparable, Serializable {
    public Category category;

    public PrefixLabel catid;

    private CategoryLink(Category category, PrefixLabel catid) {
      this.category = category;
      this.catid = catid;
    }

    /**
     * Only the category is compared, so two links to one category count as the same element.
     */
    public int compareTo(Object another) {
      return (category.compareTo(((CategoryLink)another).category));
    }

  }

}
