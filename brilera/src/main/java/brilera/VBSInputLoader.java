package brilera;

import com.hp.hpl.jena.shared.PrefixMapping;

import java.util.Iterator;

/** A VBSInputLoader read RDF input sources (SOIF, MARC,...)
  * It provides access to internal information about rootCategories 
  * contained inside the index, bookmark definitions, and namespace
  * mapppings.
  *
  * Note that all the Category and Bookmark instances must not be fully
  * defined, ie. they only have to contain an ID and properties used as
  * indexing points.
  */
public interface VBSInputLoader {

	/**
	 * The Category and Bookmark instances returned here may hold only an ID and the properties
	 * used for indexing. Callers must not expect full definitions.
	 */
	public Iterator getRootCategories();
	public Iterator getBookmarks();
	public PrefixMapping getPrefixMapping();
	public VBSResource getCategoryBase();

}
