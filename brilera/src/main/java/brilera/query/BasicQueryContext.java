/*
 * Resolves query constraints against a VBSIndex into sets of bookmarks and categories.
 * getIntersection calls getBookmarks for each constraint of a selector, and getBookmarks calls
 * getMatchingCategories, all as overridable instance calls, so a caching subclass intercepts every
 * level. A null result means the constraint named nothing of that kind, while an empty collection
 * means it named something that matched nothing.
 */
package brilera.query;

import com.hp.hpl.jena.rdf.model.Literal;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import brilera.Bookmark;
import brilera.Category;
import brilera.VBSIndex;

public class BasicQueryContext
implements QueryContext
{
	// Instance fields

	private VBSIndex index;


	// Constructors/finalizers 

	public BasicQueryContext (VBSIndex index)
	{
		this.index = index;
	}


	// Instance methods 

	/**
	 * Collects the bookmarks of all matching categories, the bookmarks found by keyword and the
	 * bookmarks named directly by URI; returns <code>null</code> if the constraint names none of these.
	 *
	@see brilera.query.QueryContext#getBookmarks(brilera.query.CategoryConstraint)
	 */
	public Collection getBookmarks (CategoryConstraint cc)
	{
		final int EXPECTED_RESULT_SIZE = 256;
		// Stays null until some source is present; getIntersection relies on this to skip
		// constraints that impose nothing.
		Collection rv = null;

		Collection matchingCategories = getMatchingCategories (cc);
		if (matchingCategories != null)
		{
			if (rv == null) rv = new LinkedHashSet (EXPECTED_RESULT_SIZE);
			Iterator categoryIter = matchingCategories.iterator ();
			while (categoryIter.hasNext ())
			{
				Category c = (Category) categoryIter.next ();
				for (Iterator bookmarkIter = c.getBookmarks (false); bookmarkIter.hasNext ();)
				{
					Bookmark bm = (Bookmark) bookmarkIter.next ();
					if (!rv.contains (bm))
						rv.add (bm);
				}
			}
		}

		for (Iterator keywordIter = cc.getBookmarkKeyword (); keywordIter.hasNext ();)
		{
			// A keyword or bookmark URI that finds nothing still creates the set, so the result
			// becomes empty rather than null.
			if (rv == null) rv = new LinkedHashSet (EXPECTED_RESULT_SIZE);
			// Keywords must be Jena literals, and their lexical string is what the index searches.
			for (Iterator bookmarkIter = index.getBookmarksByKeyword (((Literal) keywordIter.next ()).getString ()); bookmarkIter.hasNext ();)
			{
				Bookmark bm = (Bookmark) bookmarkIter.next ();
				if (!rv.contains (bm))
					rv.add (bm);
			}
		}//for

		for (Iterator bmiter = cc.getBookmark (); bmiter.hasNext ();)
		{
			if (rv == null) rv = new LinkedHashSet (EXPECTED_RESULT_SIZE);
			// URIs the index does not know yield null and are dropped.
			Bookmark bm = index.getBookmarkByURI ((String) bmiter.next ());
			if ((bm != null) && (!rv.contains (bm)))
				rv.add (bm);
		}//for

		return rv;
	}


	/**
	 * Intersects the bookmark sets of all constraints of the selector; constraints without a
	 * bookmark set are skipped.
	 *
	@see brilera.query.QueryContext#getIntersection(brilera.query.FacetSelector)
	 */
	public Collection getIntersection (FacetSelector selector)
	{
		Collection rv = null;

		for (Iterator cciter = selector.getConstraints (); cciter.hasNext ();)
		{
			Collection bookmarks = getBookmarks ((CategoryConstraint) cciter.next ());
			if (bookmarks != null)
			{
				// The first set is copied so retainAll never alters a collection returned by
				// getBookmarks, which CachedQueryContext keeps in its cache; for example {a,b,c},
				// a skipped null, then {b,c,d} leaves {b,c}.
				if (rv == null)
					rv = new LinkedHashSet (bookmarks);
				else
					rv.retainAll (bookmarks);
			}
		}

		return rv;
	}

	/**
	 * @see brilera.query.QueryContext#getMatchingCategories(brilera.query.CategoryConstraint)
	 */
	public Collection getMatchingCategories (CategoryConstraint cc)
	{
		Collection categories = null, infCategories = null;
		Category category = null;

		// direct matching categories 
	
		for (Iterator categoryIter = cc.getCategory (); categoryIter.hasNext ();)
		{
			// The list is created even when the lookup fails, so naming only unknown categories
			// gives an empty list, not null.
			category = index.getCategory (categoryIter.next ().toString ());
			if (categories == null) categories = new LinkedList ();
			if (category != null) categories.add (category);
		}

		// inferred matching categories (category relationship)
		for (Iterator projectedIter = cc.getProjectedFrom (); projectedIter.hasNext ();)
		{
			if (infCategories == null) infCategories = new LinkedList ();
			// The index is given the categories gathered so far, which is still null if the
			// constraint named none directly.
			Iterator matches = index.getCategoriesByProjection (projectedIter.next ().toString (), categories);
			if (matches != null)
				while (matches.hasNext ())
					infCategories.add (matches.next ());
		}

		// process any inferred matches
		if (infCategories != null) {categories = infCategories; infCategories = null;}

		// inferred matching categories (category keyword search)
		for (Iterator categoryKeywordIter = cc.getCategoryKeyword (); categoryKeywordIter.hasNext ();)
		{
			if (infCategories == null) infCategories = new LinkedList ();
			String kw = ((Literal) categoryKeywordIter.next ()).getString ();
			// Keyword matching receives the previous stage's result: the projected categories if
			// there were projectedFrom entries, else the direct ones.
			Iterator matches = index.getCategoriesByKeyword (kw, categories);
			if (matches != null)
				while (matches.hasNext ())
					infCategories.add (matches.next ());
		}

		// Each stage replaces the previous result only when its source iterator had entries; with
		// none of the three, null is returned.
		if (infCategories != null) categories = infCategories;
		return categories;
	}

}
