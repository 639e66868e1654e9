/*
 * Describes one query constraint as iterators over category references, bookmark URIs, keywords
 * and projectedFrom sources.
 */
package brilera.query;

import java.util.Iterator;

import brilera.VBSResource;

public interface CategoryConstraint
extends VBSResource
{
	// Instance methods 

	public Iterator getCategory ();
	public Iterator getBookmark ();	
	public Iterator getCategoryKeyword ();
	public Iterator getBookmarkKeyword ();
    public Iterator getProjectedFrom ();

}
