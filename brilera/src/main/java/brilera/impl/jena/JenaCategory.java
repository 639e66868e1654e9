package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import seco.util.iterator.BasicIterator;

import brilera.Bookmark;
import brilera.Category;
import brilera.VBSVocabulary;
import brilera.util.PrefixLabel;

/**
 * A Category representation based on Jena
 */
public class JenaCategory extends JenaResource
   implements Category {

   private Category parent;

   /**
    * Constructor
    * @param parent the parent category
    * @param category resource in Jena model
    */
   public JenaCategory(Category parent, OntResource category, String document) {
      super(category, document);
      this.parent = parent;
   }

   /**
    * Returns an iterator over bookmarks.
    * @param direct if true returns directly associated bookmarks.
    * @return an Iterator over Bookmark instances
    */
   public Iterator getBookmarks(boolean direct) {
      // Results are collected eagerly into a list, so later model changes do not affect the
      // returned iterator.
      Collection rv = new LinkedList();
      BasicIterator i = listPropertyValues(getResource(), VBSVocabulary.topicOfP, OntResource.class);
      // A null iterator from listPropertyValues yields an empty result, and then indirect
      // bookmarks are skipped too.
      if (i != null) {
         while (i.hasNext()) {
            Bookmark bm = new JenaBookmark((OntResource) i.next(), getDocument());
            rv.add(bm);
         }
         if (!direct) {
            // All sub-categories at every depth are fetched, and only their direct bookmarks are
            // added, so each bookmark is reached once per category that links it; a bookmark in
            // several categories appears more than once.
            Iterator j = getSubCategories(false);
            while(j.hasNext()) {
               Iterator bmiter = ((Category) j.next()).getBookmarks(true);
               while (bmiter.hasNext())
                  rv.add(bmiter.next());
            }
         }
      }
      return rv.iterator();
   }

   /**
    * Returns the external alias of this category.
    * @return the category class alias
    */
   public PrefixLabel getCategoryID() {
      return null;
   }

   /**
    * Returns the parent category.
    * @return the parent category
    */
   public Category getParent() {
      return parent;
   }

   /**
    * Returns an iterator over sub-categories associated with this category.
    * @param direct if true returns directly associated sub-categories.
    * @return an Iterator over Category instances
    */
   public Iterator getSubCategories(boolean direct) {
      Collection rv = new LinkedList();
      BasicIterator i = listPropertyValues(getResource(), VBSVocabulary.subCategoriesP, OntResource.class);
      if (i != null) {
         while (i.hasNext()) {
            // Each sub-category gets this instance as its parent, so getParent walks back up the
            // chain built by this traversal.
            Category subCategory = new JenaCategory(this, (OntResource) i.next(), getDocument());
            rv.add(subCategory);
            if (!direct) {
               // Recursion has no visited set, so a cycle in subCategoriesP never terminates; the
               // order is depth-first, with each child before its descendants.
               Iterator sciter = subCategory.getSubCategories(direct); 
               while (sciter.hasNext())
                  rv.add(sciter.next());
            }
         }
      }
      return rv.iterator();
   }

}
