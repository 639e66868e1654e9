package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.Iterator;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;

import brilera.Bookmark;
import brilera.VBSVocabulary;

/**
 * A Bookmark representation based on Jena
 */
public class JenaBookmark extends JenaResource
   implements Bookmark {

   /**
    * Constructor
    * @param bookmark resource in Jena model
    */
   public JenaBookmark(OntResource bookmark, String document) {
      super(bookmark, document);
   }

   /**
    * Returns an iterator over assigned categories.
    * @return an Iterator over Category instances
    */
   public Iterator getCategories() {
      return new BasicIterator(listPropertyValues(getResource(), VBSVocabulary.hasTopicP, OntResource.class),
         new IterationMap() {
            public Object map(Object o) {
               return new JenaCategory(null, (OntResource) o, getDocument());
            }
         });
   }
   
}
