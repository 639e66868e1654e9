package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntResource;

import java.util.Iterator;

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
      // The iterator yields the raw OntResource values of hasTopicP, not wrapped Category objects,
      // whatever the interface comment says.
      return listPropertyValues(getResource(), VBSVocabulary.hasTopicP, OntResource.class);
   }
   
}
