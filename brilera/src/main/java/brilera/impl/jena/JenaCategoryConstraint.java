package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;

import java.util.Iterator;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;

import brilera.VBSVocabulary;
import brilera.query.CategoryConstraint;

/**
 * An implementation of a CategoryConstraint based on Jena.
 */
public class JenaCategoryConstraint extends JenaResource 
   implements CategoryConstraint {

   /** 
    * Constructor.
    * @param resource an OntResource
    */
   public JenaCategoryConstraint(OntResource resource) {
      super(resource);
   }

   /**
    * Returns an iterator over bookmark strings.
    * @return an Iterator over strings
    */
   public Iterator getBookmark() {
      // Values are turned into strings with toString, so literals and resources both come out as
      // their string form.
      return new BasicIterator(getResource().listPropertyValues(VBSVocabulary.bookmarkP), new IterationMap() {
            public Object map(Object o) {
               return o.toString();
            }
         });
   }

   /**
    * Returns an iterator over bookmark keywords.
    * @return an Iterator over Literal instances
    */
   public Iterator getBookmarkKeyword() {
      // Values are cast to Literal, so a resource stored under this property fails the cast when
      // the iterator reaches it.
      return listPropertyValues(getResource(), VBSVocabulary.bookmarkKeywordP, Literal.class);
   }

   /**
    * Returns an iterator over categories.
    * @return an Iterator over Literal instances.
    */
   public Iterator getCategory() {
      return listPropertyValues(getResource(), VBSVocabulary.categoryP, Literal.class);
   }

   /**
    * Returns an iterator over category keywords.
    * @return an Iterator over Literal instances.
    */
   public Iterator getCategoryKeyword() {
      return listPropertyValues(getResource(), VBSVocabulary.categoryKeywordP, Literal.class);
   }

   /**
    * Returns an iterator over the resources this constraint is projected from.
    * @return an Iterator over OntResource instances.
    */
   public Iterator getProjectedFrom() {
      // Unlike the keyword getters, these values are expected to be resources.
      return listPropertyValues(getResource(), VBSVocabulary.projectedFromP, OntResource.class);
   }

}
