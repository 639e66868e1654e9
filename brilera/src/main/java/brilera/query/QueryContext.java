package brilera.query;

import java.util.Collection;

/**
 * This interface defines the contract for objects used to perform atomic lookups to gather data that underlies
 * the performance of a hierarchical faceted search action.  As such, a <code>QueryContext</code> really
 * represents the <i>context</i> in which such queries occur -- namely the <code>index</code> that holds the repository
 * metadata against which to evaluate the constraints required to match the appropriate data in order to return it
 * to the user.
 * <p>
 * The atomic lookups are:
 * <ol>
 * <li>retrieving sets of bookmarks which match a specified constraint;</li>
 * <li>intersecting the bookmark sets of the constraints of a <code>FacetSelector</code>;</li>
 * <li>and determining which set of categories matches a specific constraint.</li>
 * </ol>
 */
public interface QueryContext
{
	// Instance methods 

	/**
	 * This method is called to perform a lookup to determine the matching set of bookmarks that satisfy a
	 * set of query constraints.
	 * For example, the simplest case of this method would be to pass an instance of <code>CategoryConstraint</code> that
	 * contained only a single category URI -- in which case, the data store would determine the set of all bookmarks
	 * that had been assigned that category.
	 *
	 * @param cc a <code>CategoryConstraint</code> object representing a definition of 0 or more category URIs or
	 * bookmark URIs used to determine the set of all bookmarks enclosed by such a tag
	 * @return a <code>Collection</code> of the bookmarks that match the parameter constraints
	 */
	public Collection getBookmarks (CategoryConstraint cc);

	/**
	 * Returns the intersection of the bookmark sets of the selector's constraints, or null if none
	 * of them restricts.
	 */
	public Collection getIntersection (FacetSelector selector);


	/**
	 * This method is called to determine <i>matching</i> categories for a constraint: the categories
	 * referenced directly by URI, narrowed by the <code>projectedFrom</code> relation and by category
	 * keywords where the constraint names them.
	 *
	 * @param cc a <code>CategoryConstraint</code> object representing a portion of the path that is being
	 * traversed during search resolution
	 * @return a <code>Collection</code> of <code>Category</code> objects matching the parameter constraint
	 */
	public Collection getMatchingCategories (CategoryConstraint cc);


}
