/*
 * Extends a category constraint with the options of one faceted query: its own list of
 * constraints, inclusion flags, paging maps, an accept language and integer modes.
 * BasicQueryContext intersects the bookmark sets of getConstraints, while CachedQueryContext
 * caches that intersection under getIntersectionKey and recomputes it every time the key is null.
 */
package brilera.query;

import java.util.Iterator;
import java.util.Map;

import brilera.VBSResource;

public interface FacetSelector
extends CategoryConstraint, VBSResource
{
	// Public constants

	public static final int
		ALL = -1;

	public static final int
		NONE = 0,
		DIRECT = 1;

	public static final int
		PRE_QUERY = 1,
		POST_QUERY = 2;

	// Instance methods 

	public Iterator getConstraints ();
	public boolean getIncBookmarks ();
	public boolean getIncPath ();
	public boolean getIncRemainder ();
	public boolean getIncDirectBookmarkHits ();
	public boolean getIncCategories ();
	public boolean getIncPathBookmarkHits ();
	public boolean getIncBookmarkHits ();
	public boolean getIncPathSubCategoryHits ();
	public boolean getIncSubCategoryHits ();
	public boolean getIncPosition ();
	public Object getIntersectionKey ();
	public Map getSkipBookmarks ();
	public Map getMaxBookmarks ();
	public Map getSkipSubCategories ();
	public Map getMaxSubCategories ();
	public Iterator getIncBookmarkProperty ();
	public Iterator getIncCategoryProperty ();
	public String getAcceptLanguage ();
	public int getFilter ();
	public int getIncSubCategories ();
	public int getIncTopics ();

}
