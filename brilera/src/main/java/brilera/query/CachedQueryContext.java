package brilera.query;

import java.util.Collection;
import java.util.HashMap;

import brilera.VBSIndex;

/**
 * Memoizes the three lookups per constraint for the life of this object; there is no eviction, and
 * the maps are not synchronized.
 */
public class CachedQueryContext
extends BasicQueryContext
{
	// Instance fields

	private HashMap bookmarks, intersections, matchingCategories;
	private static final boolean
		CACHE_BOOKMARKS = true,
		CACHE_INTERSECTIONS = true,
		CACHE_MATCHING_CATEGORIES = true;


	// Constructors/finalizers 

	public CachedQueryContext (VBSIndex index)
	{		
		super (index);
		this.bookmarks = new HashMap (256);
		this.intersections = new HashMap (8);
		this.matchingCategories = new HashMap (8);
	}


	// Instance methods 

	/**
	 * @see brilera.query.QueryContext#getBookmarks(brilera.query.CategoryConstraint)
	 */
	public Collection getBookmarks (CategoryConstraint cc)
	{
		Collection rv = null;
		// Anonymous constraints have no URI, so their ID is used as the key; two constraints with
		// the same key share one entry.
		Object key = (cc.isAnon ()) ? cc.getID () : cc.getURI ();

		if ((CACHE_BOOKMARKS) && (bookmarks.containsKey (key)))
			// return the cached value, if it exists
			rv = (Collection) bookmarks.get (key);
		else
		{
			// otherwise, retrieve them and (maybe) cache them 
			rv = super.getBookmarks (cc);
			// Null results are cached as well; containsKey, not get, tells a cached null from a
			// miss.
			if (CACHE_BOOKMARKS)
				bookmarks.put (key, rv);
		}

		return rv;
	}

	public Collection getIntersection (FacetSelector fs)
	{
		Collection rv = null;
		Object key = fs.getIntersectionKey ();
		// A selector with no intersection key is always recomputed and never cached.
		if (key != null)
		{
			if ((CACHE_INTERSECTIONS && intersections.containsKey (key)))
				// return the cached value, if it exists
				rv = (Collection) intersections.get (key);
			else
			{
				// otherwise, retrieve them and (maybe) cache them 
				rv = super.getIntersection (fs);
				if (CACHE_INTERSECTIONS)
					intersections.put (key, rv);
			}
		}
		else
			rv = super.getIntersection (fs);
		
		return rv;
	}

	/**
	 * @see brilera.query.QueryContext#getMatchingCategories(brilera.query.CategoryConstraint)
	 */
	public Collection getMatchingCategories (CategoryConstraint cc)
	{
		Collection rv = null;
		// The key rule matches getBookmarks, but a separate map is used so the two results do not
		// collide.
		Object key = (cc.isAnon ()) ? cc.getID () : cc.getURI ();

		if ((CACHE_MATCHING_CATEGORIES) && (matchingCategories.containsKey (key)))
			// return the cached value, if it exists
			rv = (Collection) matchingCategories.get (key);
		else
		{
			// otherwise, retrieve them and (maybe) cache them 
			rv = super.getMatchingCategories (cc);
			if (CACHE_MATCHING_CATEGORIES)
				matchingCategories.put (key, rv);
		}

		return rv;
	}

}
