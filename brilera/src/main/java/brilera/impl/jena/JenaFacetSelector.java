package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.NodeIterator;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;

import brilera.VBSVocabulary;
import brilera.query.FacetSelector;

/**
 * An implementation of a FacetSelector query based on Jena.
 */
public class JenaFacetSelector extends JenaCategoryConstraint
   implements FacetSelector {

   private String intersectionKey = null;

   /**
    * Constructor
    * @param facetSelector property node
    */
   public JenaFacetSelector(OntResource facetSelector) {
      super(facetSelector);
   }

   /**
    * Returns the HTTP Accept-Language header
    * @return accept-language string
    */
   public String getAcceptLanguage() {
      String rv = null;
      if (getResource().hasProperty(VBSVocabulary.acceptLanguageP)) {
         rv = getResource().getPropertyValue(VBSVocabulary.acceptLanguageP).toString();
      }
      return rv;
   }

   /**
    * Returns an iterator over query constraints.
    * @return an Iterator over CategoryConstraint instances
    */
   public Iterator getConstraints() {
      return new BasicIterator(JenaResource.listPropertyValues(getResource(), VBSVocabulary.constraintP, OntResource.class),
         new IterationMap() {
            public Object map(Object o) {
               return new JenaCategoryConstraint((OntResource) o);
            }
         });
   }

   /**
    * Returns the filter type.
    * @return filter value (0 for no filter, 1 for pre-query, 2 for post-query)
    */
   public int getFilter() {
      // Missing or unrecognised values fall back to 2, post-query.
      int rv = 2;
      if (getResource().hasProperty(VBSVocabulary.filterP)) {
         String value = getResource().getPropertyValue(VBSVocabulary.filterP).toString();
         if (value.equals("PRE-QUERY"))
            rv = 1;
         else if (value.equals("NONE"))
            rv = 0;
      }
      return rv;
   }

   /**
    * Get the query's BookmarkHits property.
    * @return true if bookmark hit property should be added
    */
   public boolean getIncBookmarkHits() {
      boolean rv = true;
      if (getResource().hasProperty(VBSVocabulary.incBookmarkHitsP)) {
         // Any text other than "true" (ignoring case) reads as false; with the property absent the
         // default is true.
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incBookmarkHitsP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Returns an iterator over bookmark properties, or null if ANY_PROPERTY is included.
    * @return an Iterator over Property URI Strings or null
    */
   public Iterator getIncBookmarkProperty() {
      // ANY_PROPERTY wins over any other values listed alongside it, and callers must handle the
      // null return.
      if (getResource().hasProperty(VBSVocabulary.incBookmarkPropertyP, VBSVocabulary.ANY_PROPERTYP)) {
         return null;
      } else {
         return new BasicIterator(getResource().listPropertyValues(VBSVocabulary.incBookmarkPropertyP),
            new IterationMap() {
               public Object map(Object o) {
                  return o.toString();
               }
            });
      }
   }

   /**
    * Get the query's Bookmarks property.
    * @return true if bookmarks selector is included
    */
   public boolean getIncBookmarks() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incBookmarksP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incBookmarksP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the query's Categories property.
    * @return true if categories should be included in query
    */
   public boolean getIncCategories() {
      boolean rv = true;
      if (getResource().hasProperty(VBSVocabulary.incCategoriesP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incCategoriesP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Returns an iterator over category properties, or null if ANY_PROPERTY is included.
    * @return an Iterator over Property URI Strings or null
    */
   public Iterator getIncCategoryProperty() {
      if (getResource().hasProperty(VBSVocabulary.incCategoryPropertyP, VBSVocabulary.ANY_PROPERTYP)) {
         return null;
      } else {
         return new BasicIterator(getResource().listPropertyValues(VBSVocabulary.incCategoryPropertyP),
            new IterationMap() {
               public Object map(Object o) {
                  return o.toString();
               }
            });
      }
   }

   /**
    * Get the query's direct bookmark hits property.
    * @return true if direct bookmark hit property should be added
    */
   public boolean getIncDirectBookmarkHits() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incDirectBookmarkHitsP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incDirectBookmarkHitsP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the query's Path property.
    * @return true if path extension should be added
    */
   public boolean getIncPath() {
      boolean rv = true;
      if (getResource().hasProperty(VBSVocabulary.incPathP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incPathP).toString()).booleanValue();         
      }
      return rv;
   }

   /**
    * Get the query's subPathBookmarkHits property.
    * @return true if direct, sub category bookmarks should be included
    */
   public boolean getIncPathBookmarkHits() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incPathBookmarkHitsP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incPathBookmarkHitsP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the query's subPathSubCategoryHits property.
    * @return true if sub category hits should be included
    */
   public boolean getIncPathSubCategoryHits() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incPathSubCategoryHitsP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incPathSubCategoryHitsP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the query's positions property.
    * @return true if positions should be returned
    */
   public boolean getIncPosition() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incPositionP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incPositionP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the query's Remainder property.
    * @return true if remainder is included in query
    */
   public boolean getIncRemainder() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incRemainderP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incRemainderP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the type of sub categories included
    * @return sub categories included (0 for none, 1 for direct, -1 for all)
    */
   public int getIncSubCategories() {
      // Only the exact strings "ALL" and "DIRECT" are recognised; anything else means none.
      int rv = 0;
      if (getResource().hasProperty(VBSVocabulary.incSubCategoriesP)) {
         String value = getResource().getPropertyValue(VBSVocabulary.incSubCategoriesP).toString();
         if (value.equals("ALL")) {
            rv = -1;
         } else if (value.equals("DIRECT")) {
            rv = 1;
         }
      }
      return rv;
   }

   /**
    * Get the query's subCategoryHits property.
    * @return true if sub category hits should be included
    */
   public boolean getIncSubCategoryHits() {
      boolean rv = false;
      if (getResource().hasProperty(VBSVocabulary.incSubCategoryHitsP)) {
         rv = new Boolean(getResource().getPropertyValue(VBSVocabulary.incSubCategoryHitsP).toString()).booleanValue();
      }
      return rv;
   }

   /**
    * Get the type of topics included
    * @return topics included (0 for none, 1 for direct, -1 for all)
    */
   public int getIncTopics() {
      int rv = 0;
      if (getResource().hasProperty(VBSVocabulary.incTopicsP)) {
         String incTopics = getResource().getPropertyValue(VBSVocabulary.incTopicsP).toString();
         if (incTopics.equals("ALL")) {
            rv = -1;
         } else if (incTopics.equals("DIRECT")) {
            rv = 1;
         }
      }
      return rv;
   }

   /**
    * Get a key for the intersection of queries returned by the constraints.
    * @return comma separated list of the constraint identifiers
    */
   public Object getIntersectionKey() {
      // The key is computed once and cached, so constraints added to the model later are not
      // reflected. With no constraints it stays null and is recomputed on every call.
      if (intersectionKey == null) {
         Iterator constraints = JenaResource.listPropertyValues(getResource(), VBSVocabulary.constraintP, OntResource.class);
         while (constraints.hasNext()) {
            OntResource node = (OntResource) constraints.next();
            if (intersectionKey == null) {
               intersectionKey = "";
            } else {
               intersectionKey += ", ";
            }
            // Blank nodes have no URI, so their anonymous id is used instead. For example, two
            // named constraints give "uriA, uriB" in model iteration order.
            intersectionKey += node.isAnon() ? node.getId().toString() : node.getURI();
         }
      }
      return intersectionKey;
   }

   /**
    * Get the max bookmark limit table
    * @return mapping between category ids and limits
    */
   public Map getMaxBookmarks() {
      // Null, not an empty map, means the property is absent; a TreeMap keeps the category ids
      // sorted.
      Map rv = null;
      if (getResource().hasProperty(VBSVocabulary.maxBookmarksP)) {
         rv = new TreeMap();
         putLimits(getResource().listPropertyValues(VBSVocabulary.maxBookmarksP), rv);
      }
      return rv;
   }

   /**
    * Get the max sub category limit table
    * @return mapping between category ids and limits
    */
   public Map getMaxSubCategories() {
      Map rv = null;
      if (getResource().hasProperty(VBSVocabulary.maxSubCategoriesP)) {
         rv = new TreeMap();
         putLimits(getResource().listPropertyValues(VBSVocabulary.maxSubCategoriesP), rv);
      }
      return rv;
   }

   /**
    * Get the skip bookmark limit table
    * @return mapping between category ids and limits
    */
   public Map getSkipBookmarks() {
      Map rv = null;
      if (getResource().hasProperty(VBSVocabulary.skipBookmarksP)) {
         rv = new TreeMap();
         putLimits(getResource().listPropertyValues(VBSVocabulary.skipBookmarksP), rv);
      }
      return rv;
   }

   /**
    * Get the skip sub category limit table
    * @return mapping between category ids and limits
    */
   public Map getSkipSubCategories() {
      Map rv = null;
      if (getResource().hasProperty(VBSVocabulary.skipSubCategoriesP)) {
         rv = new TreeMap();
         putLimits(getResource().listPropertyValues(VBSVocabulary.skipSubCategoriesP), rv);
      }
      return rv;
   }

   /**
    * Each value must be viewable as an OntResource. A limit without onCategoryP is keyed by an
    * empty id, a missing limitP gives 0, and a duplicate category id keeps the last value. A
    * non-numeric limit throws NumberFormatException.
    */
   private void putLimits(NodeIterator iter, Map limitMap) {
      while (iter.hasNext()) {
         OntResource limit = iter.nextNode().as(OntResource.class);
         String catid = "";
         String limitValue = "0";
         if (limit.hasProperty(VBSVocabulary.onCategoryP)) {
            catid = limit.getPropertyValue(VBSVocabulary.onCategoryP).toString();
         }
         if (limit.hasProperty(VBSVocabulary.limitP)) {
            limitValue = limit.getPropertyValue(VBSVocabulary.limitP).toString();
         }
         limitMap.put(catid, new Integer(limitValue));
      }
   }

}
