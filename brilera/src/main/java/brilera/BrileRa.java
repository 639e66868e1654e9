/*
 * Builds an index of categories and bookmarks from loaded input and answers facet queries by
 * streaming an RDF/XML result as SAX events. The add methods take prefix mappings, the category
 * base, root categories and bookmarks from a VBSInputLoader and put them into a VBSIndex. The
 * query methods parse a query, wrap it as a VBSQuery and let executeQuery write through a
 * TransformerHandler into an output stream. For each facet selector, executeQuery gets the
 * bookmark intersection and matching categories from a QueryContext, then handleSubCategories and
 * startCategoryElement recurse through the category tree, writing elements while counting hits,
 * skips and limits. The shared prefix mapping builds every qualified name, and the anonymous-node
 * map keeps generated nodeIDs stable across queries on one instance; the start* methods leave
 * their element open for the caller to fill and close.
 */
package brilera;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.shared.PrefixMapping;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import seco.util.iterator.BasicIterator;

import brilera.impl.jena.JenaInputLoader;
import brilera.impl.jena.JenaVBSQuery;
import brilera.impl.mem.VBSIndexImpl;
import brilera.query.CachedQueryContext;
import brilera.query.FacetSelector;
import brilera.query.QueryContext;

public class BrileRa {

	/**
	 * Shared attribute list for elements written without attributes; nothing in this class ever
	 * adds to it.
	 */
	private final Attributes EMPTY_ATTRIBUTES = new AttributesImpl();

	/**
	 * Holds rdf:parseType="Collection", added once by the constructor; used on the collection
	 * elements subCategories, topicOf and hasTopic.
	 */
	private final Attributes PARSE_TYPE_COLLECTION = new AttributesImpl();

	/**
	 * Next number for a generated nodeID; it only grows, so each new anonymous resource gets a
	 * distinct ID within one instance.
	 */
	private int anonID = 0;
	
	/**
	 * Maps a resource ID to its generated nodeID, so the same anonymous resource keeps the same
	 * nodeID in every output written by this instance.
	 */
	private Map anonMap = new HashMap();

	private VBSIndex index;

	/**
	 * Seeded with four prefixes by the constructor and extended by each input loader; every
	 * qualified name written below and the xmlns declarations on rdf:RDF are built from it.
	 */
	private PrefixMapping prefixMapping = PrefixMapping.Factory.create();

	/**
	 * Created once in the constructor; each query call asks it for a new TransformerHandler.
	 */
	private SAXTransformerFactory tfactory = null;

	public BrileRa() {
		// Passing null makes the other constructor create a new VBSIndexImpl.
		this(null);
	}

	/**
	 * Registers the four standard prefixes, fills the parseType attribute, gets the transformer
	 * factory and uses the given index, or a new VBSIndexImpl when it is null.
	 */
	public BrileRa(VBSIndex index) {

		prefixMapping.setNsPrefix("ogt", VBSConf.OGT_NS);
		prefixMapping.setNsPrefix("bm", VBSConf.BM_NS);
		prefixMapping.setNsPrefix("rdf", VBSConf.RDF_NS);
		prefixMapping.setNsPrefix("rdfs", VBSConf.RDFS_NS);

		((AttributesImpl)PARSE_TYPE_COLLECTION).addAttribute(VBSConf.RDF_NS, "parseType", "rdf:parseType", "CDATA", "Collection");

		// The cast gives access to newTransformerHandler, which query uses to turn SAX events into
		// a stream.
		this.tfactory = (SAXTransformerFactory)SAXTransformerFactory.newInstance();

		if (index != null)
			this.index = index;
		else 
			this.index = new VBSIndexImpl();
	}

	public void add(OntModel model, String document) throws UnknownResourceException, URISyntaxException {
		// Wraps the model and document name in a JenaInputLoader and adds everything it yields,
		// then asks the JVM for a garbage collection.
		add(new JenaInputLoader(model, document));
		System.gc();
	}

	/**
	 * Copies the loader's prefixes into the shared mapping, replaces the index's category base,
	 * then adds the root categories and after them the bookmarks; a null iterator from the loader
	 * is skipped.
	 */
	public void add(VBSInputLoader inputLoader) throws UnknownResourceException, URISyntaxException {

		PrefixMapping pm = inputLoader.getPrefixMapping();

		// Jena's setNsPrefixes copies each binding, so a prefix already present is rebound to the
		// loader's URI.
		prefixMapping.setNsPrefixes(pm);


		index.setCategoryBase(inputLoader.getCategoryBase());

		Iterator roots = inputLoader.getRootCategories();
		while(roots != null && roots.hasNext()) {
			add((Category)roots.next());
		}

		Iterator bookmarks = inputLoader.getBookmarks();
		while(bookmarks != null && bookmarks.hasNext())
			add((Bookmark)bookmarks.next());
	}

	public void add(Category category) throws UnknownResourceException, URISyntaxException {

		index.addCategory(category);
	}

	public void add(Bookmark bookmark) throws UnknownResourceException, URISyntaxException {
		index.addBookmark(bookmark);
	}

	/**
	 * Writes a category path as nested Category elements: each category is opened, the rest of the
	 * path goes inside its subCategories element, then it is closed. Example: path [A, B] gives
	 * Category A > subCategories > Category B. The iterator must hold at least one category, since
	 * next is called without a check, and it is consumed.
	 */
	public void addCategoryPath(Iterator pathIter, Collection incCategoryProperties, Collection intersection, 
			boolean incBookmarkHits, boolean incSubCategoryHits, ContentHandler contentHandler, String lang) throws SAXException {

		Category category = (Category)pathIter.next();

		// Filter 0 and no intersection filter mean the category is never filtered out, so an
		// element is always opened here. With incSubCategories 0, a set incSubCategoryHits only
		// writes a subCategoryHits count.
		startCategoryElement(category, incCategoryProperties, null, intersection, incBookmarkHits, false, false, false, 0, 0, false, 0, 0, 0, null, null, incSubCategoryHits, false, null, null, false, contentHandler, lang, null);

		if (pathIter.hasNext()) {
			contentHandler.startElement(VBSConf.OGT_NS, "subCategories", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategories", PARSE_TYPE_COLLECTION);
			addCategoryPath(pathIter, incCategoryProperties, intersection, incBookmarkHits, incSubCategoryHits, contentHandler, lang);
			contentHandler.endElement(VBSConf.OGT_NS, "subCategories", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategories");
		}

		contentHandler.endElement(VBSConf.OGT_NS, "Category", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":Category");
	}

	/**
	 * Writes the statements of each requested property, converting each entry with toString; an
	 * unknown property is reported on stderr and skipped. A null collection makes one addProperty
	 * call with a null property, and an UnknownResourceException from that call is ignored.
	 */
	private void addProperties(VBSResource resource, Collection incProperties, ContentHandler contentHandler, String lang) throws SAXException {

		if (incProperties != null) {

			Iterator iter = incProperties.iterator();
			while(iter.hasNext()) {
				String property = iter.next().toString();

				try {
					addProperty(resource, property, contentHandler, lang);
				} catch (UnknownResourceException ure) {
					System.err.println("Unknown property requested: " + property);
				}
			}

		} else {
			try {
				addProperty(resource, null, contentHandler, lang);
			} catch (UnknownResourceException ure) {
			}
		}
	}

	private void addProperty(VBSResource resource, String property, ContentHandler contentHandler, String lang) throws UnknownResourceException, SAXException {

		// Each statement becomes one element named after its property, with the prefix taken from
		// the shared mapping.
		Iterator attriter = resource.listStatements(property);
		while (attriter.hasNext()) {
			VBSStatement statement = (VBSStatement)attriter.next();

			VBSResource presource = statement.getProperty();
			if (statement.getValueType() == VBSStatement.LITERAL) {
				VBSLiteral lvalue = statement.getLiteral();
				// Literal values are written only when they match the requested language; resource
				// values are always written, with a label.
				if (lvalue.matchLanguage(lang)) {
					addPropertyElement(presource.getNamespace(), presource.getLocalName(), getElementQName(presource), lvalue, contentHandler);
				}
			} else {
				VBSResource rvalue = statement.getResource();
				addPropertyElement(presource.getNamespace(), presource.getLocalName(), getElementQName(presource), rvalue, contentHandler, true, lang);
			}
		}
	}

	/**
	 * Writes an empty element that refers to a resource. An anonymous Category is referenced by
	 * ogt:catid, built the same way startCategoryElement builds the catid of a Category element.
	 * Any other anonymous resource gets rdf:nodeID from getNodeID, and a named resource gets
	 * rdf:resource with its URI. A null resource writes nothing.
	 */
	private void addPropertyElement(String ns, String lname, String qname, VBSResource resource, ContentHandler contentHandler, boolean incLabel, String lang) throws SAXException {

		if (resource != null) {

			AttributesImpl attr = new AttributesImpl();
			if (resource.isAnon()) {
				if (resource instanceof Category)
					attr.addAttribute(VBSConf.OGT_NS, "catid", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":catid", "CDATA", ((Category)resource).getCategoryID().toString(true));
				else
					attr.addAttribute(VBSConf.RDF_NS, "nodeID", prefixMapping.getNsURIPrefix(VBSConf.RDF_NS) + ":nodeID", "CDATA", getNodeID(resource));			
			} else {
				attr.addAttribute(VBSConf.RDF_NS, "resource", prefixMapping.getNsURIPrefix(VBSConf.RDF_NS) + ":resource", "CDATA", resource.getURI());

			}

			// The rdfs:label attribute is added only when requested and when the resource has a
			// label for the language.
			if (incLabel) {
				String label = resource.getLabel(lang);
				if (label != null)
					attr.addAttribute(VBSConf.RDFS_NS, "label", prefixMapping.getNsURIPrefix(VBSConf.RDFS_NS) + ":label", "CDATA", label);

			}

			contentHandler.startElement(ns, lname, qname, attr);
			contentHandler.endElement(ns, lname, qname);
		}
	}

	/**
	 * Writes the literal's string as the text of an element, with xml:lang when the literal
	 * carries a language; a null literal writes nothing.
	 */
	private void addPropertyElement(String ns, String lname, String qname, VBSLiteral literal, ContentHandler contentHandler) throws SAXException {

		if (literal != null) {
			AttributesImpl attr = new AttributesImpl();

			if (literal.getLanguage() != null)
				attr.addAttribute("", "lang", "xml:lang", "CDATA", literal.getLanguage());
			contentHandler.startElement(ns, lname, qname, attr);
			char[] ch = literal.getString().toCharArray();
			contentHandler.characters(ch, 0, ch.length);
			contentHandler.endElement(ns, lname, qname);
		}

	}

	public void executeQuery(VBSQuery query, ContentHandler contentHandler) throws SAXException {

		// Each call gets a new CachedQueryContext over the index, so one context serves a single
		// query.
		executeQuery(query, new CachedQueryContext(index), contentHandler);
	}

	/**
	 * Writes one complete document: rdf:RDF, an optional CategoryBase element, then one ogt:Facet
	 * element per facet selector, in the order the query yields them.
	 */
	public void executeQuery(VBSQuery query, QueryContext context, ContentHandler contentHandler) throws SAXException {

		contentHandler.startDocument();

		AttributesImpl nameSpaces = new AttributesImpl();

		// Namespaces are declared as plain xmlns:prefix attributes on the root element, one for
		// each prefix in the shared mapping at this moment.
		Iterator prefixes = prefixMapping.getNsPrefixMap().entrySet().iterator();
		while (prefixes.hasNext()) {
			Map.Entry prefixEntry = (Map.Entry)prefixes.next();
			String prefix = (String)prefixEntry.getKey();
			String uri = (String)prefixEntry.getValue();
			nameSpaces.addAttribute("", prefix, "xmlns:" + prefix, "CDATA", uri);
		}

		contentHandler.startElement(VBSConf.RDF_NS, "RDF", prefixMapping.getNsURIPrefix(VBSConf.RDF_NS) + ":RDF", nameSpaces);

		VBSResource categoryBase = index.getCategoryBase();
		if (categoryBase != null) {
			// No property list and no language are passed, so addProperties makes its single call
			// with a null property.
			startInstanceElement(categoryBase, VBSConf.OGT_NS, "CategoryBase", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":CategoryBase", null, contentHandler, null);
			contentHandler.endElement(VBSConf.OGT_NS, "CategoryBase", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":CategoryBase");
		}

		Iterator fsiter = query.getFacetSelectors();
		while (fsiter.hasNext()) {

			FacetSelector fs = (FacetSelector)fsiter.next();

			// A null intersection means no restriction: every bookmark counts as matching, as the
			// null checks below show.
			Collection intersection = context.getIntersection(fs);

			String lang = fs.getAcceptLanguage();

			boolean incBookmarks = fs.getIncBookmarks();
			boolean incCategories = fs.getIncCategories();
			int incTopics = fs.getIncTopics();
			boolean incBookmarkHits = fs.getIncBookmarkHits();
			boolean incPathBookmarkHits = fs.getIncPathBookmarkHits();
			boolean incDirectBookmarkHits = fs.getIncDirectBookmarkHits();
			boolean incSubCategoryHits = fs.getIncSubCategoryHits();
			boolean incPathSubCategoryHits = fs.getIncPathSubCategoryHits();
			boolean incRemainder = fs.getIncRemainder();
			boolean incPosition = fs.getIncPosition();

			// A limit of -1 means unlimited and a skip of 0 means none; the "" key in each map
			// sets the facet-wide value, while startCategoryElement looks up per-category values
			// by catid.
			int maxSubCategories = -1;
			int maxBookmarks = -1;
			int skipSubCategories = 0;
			int skipBookmarks = 0;

			Map maxSubCategoriesMap = fs.getMaxSubCategories();
			Map maxBookmarksMap = fs.getMaxBookmarks();
			Map skipSubCategoriesMap = fs.getSkipSubCategories();
			Map skipBookmarksMap = fs.getSkipBookmarks();
			// Example: maxBookmarks {"": 10} with skipBookmarks {"": 20} lists the 21st to 30th
			// ungrouped bookmarks.
			if (maxSubCategoriesMap != null && (maxSubCategoriesMap.containsKey("")))
				maxSubCategories = ((Integer)maxSubCategoriesMap.get("")).intValue();
			if (maxBookmarksMap != null && (maxBookmarksMap.containsKey("")))
				maxBookmarks = ((Integer)maxBookmarksMap.get("")).intValue();
			if (skipSubCategoriesMap != null && (skipSubCategoriesMap.containsKey("")))
				skipSubCategories = ((Integer)skipSubCategoriesMap.get("")).intValue();
			if (skipBookmarksMap != null && (skipBookmarksMap.containsKey("")))
				skipBookmarks = ((Integer)skipBookmarksMap.get("")).intValue();

			// Collects the bookmarks of top-level categories met by handleSubCategories, so
			// topicOf and remainder below cover only bookmarks not shown under a category. The
			// initial size is the intersection size, or 252 without one.
			Collection groupedBookmarks = null;
			if (incBookmarks || incRemainder) {
				groupedBookmarks = new HashSet(intersection != null ? intersection.size() : 252);
			}

			// The iterators from the selector can be read only once, so the property names are
			// copied into lists that can be walked for every resource written.
			Collection incCategoryProperties = null;
			Collection incBookmarkProperties = null;
			Iterator propiter = fs.getIncCategoryProperty();
			if (propiter != null) {
				incCategoryProperties = new LinkedList();
				while (propiter.hasNext()) {
					incCategoryProperties.add(propiter.next());
				}
			}

			propiter = fs.getIncBookmarkProperty();
			if (propiter != null) {
				incBookmarkProperties = new LinkedList();
				while (propiter.hasNext()) {
					incBookmarkProperties.add(propiter.next());
				}
			}

			contentHandler.startElement(VBSConf.OGT_NS, "Facet", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":Facet", EMPTY_ATTRIBUTES);

			// A named selector is echoed as an ogt:facetSelector reference with its label in no
			// specific language.
			if (!fs.isAnon())
				addPropertyElement(VBSConf.OGT_NS, "facetSelector", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":facetSelector", fs, contentHandler, true, null);

			if (incBookmarkHits) {
				int bookmarkHits = 0;
				// Without an intersection, every indexed bookmark is a hit.
				if (intersection != null)
					bookmarkHits = intersection.size();
				else
					bookmarkHits = index.getBookmarkCount();

				contentHandler.startElement(VBSConf.OGT_NS, "bookmarkHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":bookmarkHits", EMPTY_ATTRIBUTES);
				char[] ch = ("" + bookmarkHits).toCharArray();
				contentHandler.characters(ch, 0, ch.length);
				contentHandler.endElement(VBSConf.OGT_NS, "bookmarkHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":bookmarkHits");
			}

			if (incCategories || incSubCategoryHits) {

				// A null result means no category restriction, so all roots of the index are
				// listed instead.
				Collection mc = context.getMatchingCategories(fs);

				if (mc == null) {
					mc = new LinkedList();
					Iterator i = index.getRoots();
					while (i.hasNext())
						mc.add(i.next());
				}

				Iterator subCategories = mc.iterator();

				// Passing a limit of 0 when categories are not requested makes handleSubCategories
				// skip the listing and write only subCategoryHits. In that case no category
				// receives groupedBookmarks, so none are grouped.
				handleSubCategories(subCategories, incCategoryProperties, incBookmarkProperties, intersection, incBookmarkHits,
						incPathBookmarkHits, incDirectBookmarkHits, fs.getIncPath(), fs.getIncSubCategories(),
						fs.getFilter(), incBookmarks, incTopics, incCategories ? maxSubCategories : 0, maxBookmarks, 
						maxSubCategoriesMap, maxBookmarksMap, incSubCategoryHits, incPathSubCategoryHits, 
						skipSubCategories, skipSubCategoriesMap, skipBookmarksMap, incPosition,
						contentHandler, lang, groupedBookmarks);
			}


			if (incBookmarks || incRemainder) {

				Collection matchingBookmarks = intersection;

				if (matchingBookmarks == null)
					matchingBookmarks = index.getAllBookmarks();

				int bmcount = 0;
				Iterator bmiter = matchingBookmarks.iterator();

				if (incBookmarks) {

					contentHandler.startElement(VBSConf.OGT_NS, "topicOf", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":topicOf", PARSE_TYPE_COLLECTION);
					// Paging counts only ungrouped bookmarks. Example: skip 2 and max 3 pass over
					// counts 0 and 1, write counts 2, 3 and 4, and stop when bmcount reaches 5;
					// the limit is checked before next, so no bookmark is taken and lost.
					while (bmiter.hasNext() && (maxBookmarks < 0 || bmcount < (maxBookmarks + skipBookmarks))) {
						Bookmark bookmark = (Bookmark)bmiter.next();

						// groupedBookmarks is never null here, because incBookmarks made the code
						// above create it.
						if (!groupedBookmarks.contains(bookmark)) {
							if (bmcount >= skipBookmarks) {
								startBookmarkElement(bookmark, fs, contentHandler);

								if (incPosition) {
									contentHandler.startElement(VBSConf.OGT_NS, "position", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":position", EMPTY_ATTRIBUTES);
									// The position is the count including skipped bookmarks, so
									// with a skip of 2 the first listed bookmark has position 2.
									char[] ch = ("" + bmcount).toCharArray();
									contentHandler.characters(ch, 0, ch.length);
									contentHandler.endElement(VBSConf.OGT_NS, "position", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":position");
								}
								contentHandler.endElement(VBSConf.BM_NS, "Bookmark", prefixMapping.getNsURIPrefix(VBSConf.BM_NS) + ":Bookmark");
							}
							bmcount++;
						}
					}
					contentHandler.endElement(VBSConf.OGT_NS, "topicOf", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":topicOf");
				}

				if (incRemainder) {
					// This continues the iterator used by topicOf, whose bookmarks are already in
					// bmcount, so the total is every ungrouped matching bookmark. Example: 3
					// listed and 4 more ungrouped give 7. Without topicOf the iterator starts
					// fresh.
					while (bmiter.hasNext()) {
						if (!groupedBookmarks.contains(bmiter.next()))
							bmcount++;
					}

					contentHandler.startElement(VBSConf.OGT_NS, "remainder", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":remainder", EMPTY_ATTRIBUTES);
					char[] ch = ("" + bmcount).toCharArray();
					contentHandler.characters(ch, 0, ch.length);
					contentHandler.endElement(VBSConf.OGT_NS, "remainder", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":remainder");
				}
			}

			contentHandler.endElement(VBSConf.OGT_NS, "Facet", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":Facet");
		}

		contentHandler.endElement(VBSConf.RDF_NS, "RDF", prefixMapping.getNsURIPrefix(VBSConf.RDF_NS) + ":RDF");

		contentHandler.endDocument();
	}

	/**
	 * Joins the prefix bound to the resource's namespace with its local name, for example
	 * ogt:Category.
	 */
	public String getElementQName(VBSResource resource) {

		String ns = resource.getNamespace();
		String nsprefix = prefixMapping.getNsURIPrefix(ns);

		return nsprefix + ":" + resource.getLocalName();
	}

	public VBSIndex getIndex() {
		return index;
	}
	
	/**
	 * Gives anonymous resources the IDs A0, A1 and so on, in the order they are first asked for
	 * here: the first resource gets A0 and keeps it on later calls, and the next new one gets A1.
	 */
	public String getNodeID(VBSResource resource) {

		String key = resource.getID();
		String nodeID = (String)anonMap.get(key);
		if(nodeID == null) {
			nodeID = "A" + (anonID++);
			anonMap.put(key, nodeID);
		}

		return nodeID;
	}

	/**
	 * Lists the categories from the iterator inside subCategories, honouring skip and limit, then
	 * counts the rest when subCategoryHits is requested. It returns true whenever the iterator had
	 * any element, even when every category was filtered out.
	 */
	private boolean handleSubCategories(Iterator subCategories, Collection incCategoryProperties, Collection incBookmarkProperties, 
			Collection intersection, boolean incBookmarkHits, boolean incPathBookmarkHits, boolean incDirectBookmarkHits, boolean incPath, 
			int incSubCategories, int filter, boolean incBookmarks, int incTopics, int maxSubCategories, int maxBookmarks, 
			Map maxSubCategoriesMap, Map maxBookmarksMap, boolean incSubCategoryHits, boolean incPathSubCategoryHits,
			int skipSubCategories, Map skipSubCategoriesMap, Map skipBookmarksMap, boolean incPosition, 
			ContentHandler contentHandler, String lang, Collection groupedBookmarks) throws SAXException {

		int subCategoryHits = 0;
		boolean hasSubCategories = false;

		if (subCategories.hasNext()) {

			hasSubCategories = true;

			// A limit of 0 suppresses both the subCategories element and the listing; categories
			// are still counted further below when requested.
			if (maxSubCategories != 0) {

				contentHandler.startElement(VBSConf.OGT_NS, "subCategories", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategories", PARSE_TYPE_COLLECTION);
				// subCategoryHits counts unfiltered categories, skipped ones included. Example:
				// skip 1 and max 2 count the first unfiltered category without writing it, write
				// the next two with positions 1 and 2, and stop when the count reaches 3.
				while (subCategories.hasNext() && (maxSubCategories < 0 || subCategoryHits < (maxSubCategories + skipSubCategories))) {

					boolean shown = (subCategoryHits >= skipSubCategories);
					// A skipped category gets a null handler, so startCategoryElement still
					// decides filtering and fills groupedBookmarks, but writes nothing.
					boolean filtered = startCategoryElement((Category)subCategories.next(), incCategoryProperties, incBookmarkProperties,
							intersection, incBookmarkHits, incPathBookmarkHits, incDirectBookmarkHits, incPath,
							incSubCategories, filter, incBookmarks, incTopics, maxSubCategories, maxBookmarks,
							maxSubCategoriesMap, maxBookmarksMap, incSubCategoryHits, incPathSubCategoryHits,
							skipSubCategoriesMap, skipBookmarksMap, incPosition, shown ? contentHandler : null, lang, groupedBookmarks);

					if (!filtered) {
						// startCategoryElement left the Category element open; the position is
						// written before it is closed, so it ends up as a child.
						if (shown) {
							if (incPosition) {			
								contentHandler.startElement(VBSConf.OGT_NS, "position", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":position", EMPTY_ATTRIBUTES);
								char[] ch = ("" + subCategoryHits).toCharArray();
								contentHandler.characters(ch, 0, ch.length);
								contentHandler.endElement(VBSConf.OGT_NS, "position", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":position");
							}

							contentHandler.endElement(VBSConf.OGT_NS, "Category", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":Category");
						}
						subCategoryHits++;
					}
				}
				contentHandler.endElement(VBSConf.OGT_NS, "subCategories", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategories");
			}
		}

		if (incSubCategoryHits) {

			// This continues the same iterator, so the total covers listed, skipped and remaining
			// categories. The bare call writes nothing, and since it neither counts hits nor
			// groups bookmarks, the bookmark scan stops at the first hit.
			while (subCategories.hasNext()) {
				boolean filtered = startCategoryElement((Category)subCategories.next(), incCategoryProperties, incBookmarkProperties, 
						intersection, false, false, false, false, 0, filter, false, 0, 0, 0, null, null, false, false, 
						null, null, false, null, lang, null);

				if (!filtered)
					subCategoryHits++;
			}

			contentHandler.startElement(VBSConf.OGT_NS, "subCategoryHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategoryHits", EMPTY_ATTRIBUTES);
			char[] ch = ("" + subCategoryHits).toCharArray();
			contentHandler.characters(ch, 0, ch.length);
			contentHandler.endElement(VBSConf.OGT_NS, "subCategoryHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategoryHits");
		}

		return hasSubCategories;
	}

	/**
	 * Command-line driver: reads the query file, loads a serialized index and/or an RDF/XML input,
	 * saves the index back, then runs the query 20 times and prints the time of each run.
	 */
	public static void main(String[] args) {

		System.setErr(System.out);

		// This text is printed when --query is missing or when neither --index nor --input
		// supplies any data.
		final String ERROR_MSG = 
			"ERROR: --query and --input and/or --index must be provided!\n" +
			"Classpath must include Jena2, dir brilera and dir containing ontologies.\n" +
			"Usage: java -cp <classpath> brilera.BrileRa --query < file name> [options]\n" +
			"Options:\n" +
			"    --input          categories and bookmarks in RDF/XML.\n" +
			"    --index          index file\n" +
			"    --output         file name to store the results. If not\n" +
			"                     provided stdout is used.\n" +
			"    --query          name of the file containing the query in\n" +
			"                     RDF/XML.";

		try {

			BrileRa vbs = null;
			File indexFile = null;
			boolean inputDefined = false; 

			HashMap options = new HashMap();
			// Arguments are read as option/value pairs, and a later pair replaces an earlier one
			// with the same option. An odd count makes args[i+1] throw, which the outer catch
			// turns into exit code 1.
			for(int i = 0; i < args.length; i+=2) {
				options.put(args[i], args[i+1]);
			}

			if (!options.containsKey("--query")) {
				System.out.println(ERROR_MSG);
				System.exit(0);
			}

			String query = "";
			try {

				FileReader reader = new FileReader(options.get("--query").toString());

				// The query file is read one character at a time into a string.
				for (int c = reader.read(); c != -1; c = reader.read())
					query = query + (char)c;
				reader.close();

			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}


			System.out.println("********* BrileRa *********");
			System.out.print("Loading input... ");

			long time = System.currentTimeMillis();

			if (options.containsKey("--index"))
				indexFile = new File(options.get("--index").toString());

			// An existing index file is deserialized and counts as input; otherwise an empty
			// instance is created.
			if (indexFile != null && indexFile.exists()) {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(indexFile));
				vbs = new BrileRa((VBSIndex)ois.readObject());
				ois.close();
				inputDefined = true;
			} else 
				vbs = new BrileRa();

			if (options.containsKey("--input")) {

				OntModel input = ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null);
				FileInputStream in = new FileInputStream(options.get("--input").toString());
				input.read(in, VBSConf.BASE_URI);
				in.close();

				System.out.println(System.currentTimeMillis() - time);
				System.out.print("Adding input... ");
				time = System.currentTimeMillis();

				// The loaded model is added to the index under this document name.
				vbs.add(input, "http://brilera.example/vbstest.rdf");

				System.out.println(System.currentTimeMillis() - time);

				inputDefined = true;
			}

			// Whenever --index is given, the current index is written to that file, whether it was
			// loaded, extended or newly built.
			if (indexFile != null) {
				ObjectOutputStream ous = new ObjectOutputStream(new FileOutputStream(indexFile));
				ous.writeObject(vbs.getIndex());
				ous.flush();
				ous.close();
			}

			if (!inputDefined) {
				System.out.println(ERROR_MSG);
				System.exit(0);
			}

			for (int i = 0; i < 20; i++) {
				System.out.print("Executing query... ");

				time = System.currentTimeMillis();

				ByteArrayOutputStream results = new ByteArrayOutputStream();
				// Each run writes a fresh result document into memory, so the time covers only the
				// query.
				vbs.query(query, results);

				System.out.println(System.currentTimeMillis() - time);

				PrintStream writer = null;
				if (options.containsKey("--output"))
					writer = new PrintStream(new FileOutputStream(options.get("--output").toString()));
				else {
					writer = System.out;
					writer.println("------ Results -------");
				}

				// The result bytes are UTF-8, as the XML declaration says, and are written unchanged.
				results.writeTo(writer);
				writer.println();

				writer.flush();
				// stdout must stay open for the following runs
				if (writer != System.out)
					writer.close();
			}


		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Parses the query text as RDF/XML into an ontology model, with the configured base URI, and
	 * passes it on.
	 */
	public void query(String queryStr, OutputStream results) {

		OntModel query = ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null);

		query((OntModel)query.read(new StringReader(queryStr), VBSConf.BASE_URI), results);
	}

	/**
	 * Streams the query result as UTF-8 XML into the given stream through a new identity
	 * TransformerHandler. SAX and configuration errors are printed, not thrown, so the stream may
	 * be left with partial output.
	 */
	public void query(OntModel query, OutputStream results) {

		try {

			TransformerHandler handler = tfactory.newTransformerHandler();
			handler.setResult(new StreamResult(results));

			Transformer transformer = handler.getTransformer();
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");

			executeQuery(new JenaVBSQuery(query), handler);

		} catch (SAXException saxe) {
			saxe.printStackTrace();
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		}		
	}


	/**
	 * Converts the selector's property iterators into lists of strings and writes the bookmark
	 * with the selector's hit, topic and language settings. Like the other overload, it leaves the
	 * Bookmark element open.
	 */
	public void startBookmarkElement(Bookmark bm, FacetSelector fs, ContentHandler contentHandler) throws SAXException {

		Iterator iter;
		Collection incBookmarkProperties = null;
		Collection incCategoryProperties = null;

		iter = fs.getIncBookmarkProperty();
		if (iter != null) {
			incBookmarkProperties = new LinkedList();
			while (iter.hasNext()) {
				incBookmarkProperties.add(iter.next().toString());
			}
		}

		iter = fs.getIncCategoryProperty();
		if (iter != null) {
			incCategoryProperties = new LinkedList();
			while (iter.hasNext()) {
				incCategoryProperties.add(iter.next().toString());
			}
		}

		startBookmarkElement(bm, incBookmarkProperties, incCategoryProperties, fs.getIncBookmarkHits(), fs.getIncPathBookmarkHits(),
				fs.getIncTopics(), fs.getIncSubCategoryHits(), fs.getIncPathSubCategoryHits(), contentHandler, fs.getAcceptLanguage());

	}

	/**
	 * Opens a Bookmark element with its reference, label and properties; the caller adds children
	 * and closes it. If incTopics is not 0, each topic category is written inside hasTopic.
	 */
	public void startBookmarkElement(Bookmark bm, Collection incBookmarkProperties, Collection incCategoryProperties, 
			boolean incBookmarkHits, boolean incPathBookmarkHits, int incTopics, boolean incSubCategoryHits, 
			boolean incPathSubCategoryHits, ContentHandler contentHandler, String lang) throws SAXException {

		startInstanceElement(bm, VBSConf.BM_NS, "Bookmark", prefixMapping.getNsURIPrefix(VBSConf.BM_NS) + ":Bookmark", incBookmarkProperties, contentHandler, lang);

		if (incTopics != 0) {
			contentHandler.startElement(VBSConf.BM_NS, "hasTopic", prefixMapping.getNsURIPrefix(VBSConf.BM_NS) + ":hasTopic", PARSE_TYPE_COLLECTION);

			Iterator topicsIter = bm.getCategories();
			while (topicsIter.hasNext()) {
				// Topic categories are never filtered (filter 0, no intersection). incTopics of -1
				// also writes each topic's path, and incBookmarks is false, so no bookmarks are
				// listed inside topics.
				startCategoryElement((Category)topicsIter.next(), incCategoryProperties, incBookmarkProperties,
						null, incBookmarkHits, incPathBookmarkHits, false, incTopics == -1, 0, 0, false,
						0, -1, -1, null, null, incSubCategoryHits, incPathSubCategoryHits,
						null, null, false, contentHandler, lang, null);
				contentHandler.endElement(VBSConf.OGT_NS, "Category", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":Category");
			}

			contentHandler.endElement(VBSConf.BM_NS, "hasTopic", prefixMapping.getNsURIPrefix(VBSConf.BM_NS) + ":hasTopic");
		}
	}

	/**
	 * Decides whether a category passes the filter and returns true when it does not, writing
	 * nothing then. Otherwise, with a non-null handler, it opens a Category element and writes hit
	 * counts, properties, path, subcategories and bookmarks; the caller writes any position and
	 * closes the element. Per-category limits from the maps, keyed by catid, replace the inherited
	 * ones and pass down to descendants. Per-category skips apply only to this category's own
	 * children; below that they reset to 0.
	 */
	public boolean startCategoryElement(Category category, Collection incCategoryProperties, Collection incBookmarkProperties, 
			Collection intersection, boolean incBookmarkHits, boolean incPathBookmarkHits, boolean incDirectBookmarkHits, boolean incPath, 
			int incSubCategories, int filter, boolean incBookmarks, int incTopics, int maxSubCategories, int maxBookmarks, 
			Map maxSubCategoriesMap, Map maxBookmarksMap, boolean incSubCategoryHits, boolean incPathSubCategoryHits,
			Map skipSubCategoriesMap, Map skipBookmarksMap, boolean incPosition, ContentHandler contentHandler, String lang, Collection groupedBookmarks) throws SAXException {

		String catid = category.getCategoryID().toString(true);

		boolean filtered = true;
		int bookmarkHits = 0;
		boolean hasBookmarks = false;

		int skipSubCategories = 0;
		int skipBookmarks = 0;

		if (maxSubCategoriesMap != null && (maxSubCategoriesMap.containsKey(catid)))
			maxSubCategories = ((Integer)maxSubCategoriesMap.get(catid)).intValue();
		if (maxBookmarksMap != null && (maxBookmarksMap.containsKey(catid)))
			maxBookmarks = ((Integer)maxBookmarksMap.get(catid)).intValue();
		if (skipSubCategoriesMap != null && (skipSubCategoriesMap.containsKey(catid)))
			skipSubCategories = ((Integer)skipSubCategoriesMap.get(catid)).intValue();
		if (skipBookmarksMap != null && (skipBookmarksMap.containsKey(catid)))
			skipBookmarks = ((Integer)skipBookmarksMap.get(catid)).intValue();

		// The bookmark scan runs only when hits, filtering, listing or grouping need it. When
		// neither hits nor grouping are wanted, it stops at the first hit, so bookmarkHits is then
		// 0 or 1 and serves only the filter.
		if ((incBookmarkHits || filter != 0 || incBookmarks || groupedBookmarks != null)) {

			Iterator bmiter = BasicIterator.uniqueIterator(category.getBookmarks(false));
			while (bmiter.hasNext()) {
				hasBookmarks = true;

				Object bookmark = bmiter.next();
				if (intersection == null || (intersection != null && intersection.contains(bookmark))) {
					bookmarkHits++;
					if (groupedBookmarks != null)
						groupedBookmarks.add(bookmark);
					else if (!incBookmarkHits)
						break;
				}
			}

		}

		// filter 0 keeps every category, filter 1 keeps categories having bookmarks, otherwise only categories with hits
		if (filter == 0 || filter == 1 && hasBookmarks || bookmarkHits > 0) {

			filtered = false;

			// With a null handler, filtering and grouping have already happened, and nothing is
			// written.
			if (contentHandler != null) {

				AttributesImpl attr = new AttributesImpl();
				attr.addAttribute(VBSConf.OGT_NS, "catid", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":catid", "CDATA", catid);

				String label = category.getLabel(lang);
				if (label != null)
					attr.addAttribute(VBSConf.RDFS_NS, "label", prefixMapping.getNsURIPrefix(VBSConf.RDFS_NS) + ":label", "CDATA", label);

				contentHandler.startElement(VBSConf.OGT_NS, "Category", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":Category", attr);

				if (incBookmarkHits) {
					contentHandler.startElement(VBSConf.OGT_NS, "bookmarkHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":bookmarkHits", EMPTY_ATTRIBUTES);
					char[] ch = ("" + bookmarkHits).toCharArray();
					contentHandler.characters(ch, 0, ch.length);
					contentHandler.endElement(VBSConf.OGT_NS, "bookmarkHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":bookmarkHits");
				}

				addProperties(category, incCategoryProperties, contentHandler, lang);

				// subCategoryOf refers only to the direct parent, while hasRoot holds the whole
				// chain from the root downwards. Example: C under B under A gives subCategoryOf B
				// and hasRoot > Category A > subCategories > Category B.
				if (incPath) {
					Category parent = category.getParent();

					LinkedList path = null;

					while (parent != null) {
						if (path == null) {
							path = new LinkedList();
							addPropertyElement(VBSConf.OGT_NS, "subCategoryOf", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":subCategoryOf", parent, contentHandler, true, lang);
						}
						path.addFirst(parent);
						parent = parent.getParent();
					}

					if (path != null) {
						contentHandler.startElement(VBSConf.OGT_NS, "hasRoot", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":hasRoot", EMPTY_ATTRIBUTES);
						addCategoryPath(path.iterator(), incCategoryProperties, intersection, incPathBookmarkHits, incPathSubCategoryHits, contentHandler, lang);
						contentHandler.endElement(VBSConf.OGT_NS, "hasRoot", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":hasRoot");
					}
				}

				if (incSubCategories != 0 || incSubCategoryHits) {

					Iterator subCategories = category.getSubCategories(true);

					// A positive depth is decremented for each level and a negative one is passed
					// unchanged, so -1 lists every level. Example: 2 lists children, then
					// grandchildren with depth 0, which write no further listing. Paths and
					// grouping are not used for subcategories.
					handleSubCategories(subCategories, incCategoryProperties, incBookmarkProperties, 
							intersection, incBookmarkHits, incPathBookmarkHits, incDirectBookmarkHits,
							false, incSubCategories > 0 ? (incSubCategories - 1) : incSubCategories, 
									filter, incBookmarks, incTopics, incSubCategories != 0 ? maxSubCategories : 0, maxBookmarks, 
									maxSubCategoriesMap, maxBookmarksMap, incSubCategoryHits, incPathSubCategoryHits, 
									skipSubCategories, skipSubCategoriesMap, skipBookmarksMap, incPosition,
									contentHandler, lang, null);
				}

				if (incBookmarks || incDirectBookmarkHits) {
					Iterator bmiter = null;

					// Without subcategory listing and without incBookmarks, bmiter stays null; the
					// guards below then use it in neither block, since topicOf needs incBookmarks
					// and the direct count needs incSubCategories other than 0.
					if (incSubCategories != 0)
						bmiter = category.getBookmarks(true);
					else if (incBookmarks)
						bmiter = BasicIterator.uniqueIterator(category.getBookmarks(false));

					int bmcount = 0;

					if (incBookmarks) {
						contentHandler.startElement(VBSConf.OGT_NS, "topicOf", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":topicOf", PARSE_TYPE_COLLECTION);
						// Same paging as for the facet's top-level bookmarks, but counting only
						// bookmarks in the intersection. The position includes skipped bookmarks.
						while (bmiter.hasNext() && (maxBookmarks < 0 || bmcount < (maxBookmarks + skipBookmarks))) {
							Bookmark bookmark = (Bookmark)bmiter.next();

							if (intersection == null || (intersection != null && intersection.contains(bookmark))) {
								if (bmcount >= skipBookmarks) {
									startBookmarkElement(bookmark, incBookmarkProperties, incCategoryProperties, incBookmarkHits,
											incPathBookmarkHits, incTopics, incSubCategoryHits, 
											incPathSubCategoryHits, contentHandler, lang);

									if (incPosition) {
										contentHandler.startElement(VBSConf.OGT_NS, "position", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":position", EMPTY_ATTRIBUTES);
										char[] ch = ("" + bmcount).toCharArray();
										contentHandler.characters(ch, 0, ch.length);
										contentHandler.endElement(VBSConf.OGT_NS, "position", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":position");
									}
									contentHandler.endElement(VBSConf.BM_NS, "Bookmark", prefixMapping.getNsURIPrefix(VBSConf.BM_NS) + ":Bookmark");
								}
								bmcount++;
							}

						}
						contentHandler.endElement(VBSConf.OGT_NS, "topicOf", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":topicOf");	
					}

					if (incDirectBookmarkHits && incSubCategories != 0) {
						// This continues the iterator used for topicOf, so the count covers all
						// bookmarks it yields that match the intersection, listed ones included.
						while (bmiter.hasNext()) {
							Bookmark bookmark = (Bookmark)bmiter.next();
							if (intersection == null || (intersection != null && intersection.contains(bookmark))) {
								bmcount++;
							}
						}

						contentHandler.startElement(VBSConf.OGT_NS, "directBookmarkHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":directBookmarkHits", EMPTY_ATTRIBUTES);
						char[] ch = ("" + bmcount).toCharArray();
						contentHandler.characters(ch, 0, ch.length);
						contentHandler.endElement(VBSConf.OGT_NS, "directBookmarkHits", prefixMapping.getNsURIPrefix(VBSConf.OGT_NS) + ":directBookmarkHits");
					}
				}
			}
		} 

		return filtered;
	}

	/**
	 * Opens an element that refers to the resource by rdf:nodeID when it is anonymous, or by
	 * rdf:about otherwise, adds a label when there is one, then writes the requested properties.
	 * The caller must close the element.
	 */
	private void startInstanceElement(VBSResource resource, String ns, String lname, String qname, 
			Collection incProperties, ContentHandler contentHandler, String lang) throws SAXException {

		AttributesImpl attr = new AttributesImpl();
		if (resource.isAnon()) {
			attr.addAttribute(VBSConf.RDF_NS, "nodeID", prefixMapping.getNsURIPrefix(VBSConf.RDF_NS) + ":nodeID", "CDATA", getNodeID(resource));
		} else
			attr.addAttribute(VBSConf.RDF_NS, "about", prefixMapping.getNsURIPrefix(VBSConf.RDF_NS) + ":about", "CDATA", resource.getURI());

		String label = resource.getLabel(lang);
		if (label != null)
			attr.addAttribute(VBSConf.RDFS_NS, "label", prefixMapping.getNsURIPrefix(VBSConf.RDFS_NS) + ":label", "CDATA", label);

		contentHandler.startElement(ns, lname, qname, attr);

		addProperties(resource, incProperties, contentHandler, lang);
	}
}
