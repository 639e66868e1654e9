package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.Iterator;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;

import brilera.VBSInputLoader;
import brilera.VBSResource;
import brilera.VBSVocabulary;

/**
 * A generic implementation of VBSInputLoader based on Jena.
 */
public class JenaInputLoader implements VBSInputLoader {

   String document;

   OntModel model;

   public JenaInputLoader(OntModel model, String document) {
      this.model = model;
      // The vocabulary model is added as a sub-model so its classes and properties resolve in the
      // caller's model; this changes the model passed in.
      this.model.addSubModel(VBSVocabulary.getModel());
      this.document = document;
   }

   /**
    * Returns an iterator over all bookmarks.
    * @return an Iterator over Bookmark instances
    */
   public Iterator getBookmarks() {
      return new BasicIterator(VBSVocabulary.bookmarkC.inModel(model).as(OntClass.class).listInstances(),
         new IterationMap() {
            public Object map(Object o) {
               return new JenaBookmark((OntResource) o, document);
            }
         });
   }

   /**
    * Return the category base for index IDs.
    * @return the category base Resource
    */
   public VBSResource getCategoryBase() {
      VBSResource rv = null;
      // Only the first instance of categoryBaseC is used; the iterator is closed to release model
      // resources. Null is returned if none exists.
      ExtendedIterator iter = VBSVocabulary.categoryBaseC.inModel(model).as(OntClass.class).listInstances(); 
      if (iter.hasNext())
         rv = new JenaResource((OntResource) iter.next());
      iter.close();
      return rv;
   }

   /**
    * Returns the prefix mapping associated with this input loader.
    * @return the prefix mapping
    */
   public PrefixMapping getPrefixMapping() {
      return model;
   }

   /**
    * Returns an iterator over root categories.
    * @return an Iterator over Category instances
    */
   public Iterator getRootCategories() {
      // Root categories are built with a null parent, which marks the top of the getParent chain.
      return new BasicIterator(JenaResource.listPropertyValues(VBSVocabulary.rootCategoryR.inModel(model), VBSVocabulary.subCategoriesP, OntResource.class),
         new IterationMap() {
            public Object map(Object o) {
               return new JenaCategory(null, (OntResource) o, document);
            }
         });
   }

}
