/*
 * Turns a query document into an ontology model, resolving relative URIs against VBSConf.BASE_URI,
 * attaches the VBS vocabulary model as a submodel, and exposes every instance of the facet
 * selector class as a JenaFacetSelector. The string and stream constructors both end in the
 * OntModel one, so the vocabulary is always attached before getFacetSelectors can run.
 */
package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.InputStream;
import java.util.Iterator;

import seco.io.StringInputStream;
import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;

import brilera.VBSConf;
import brilera.VBSQuery;
import brilera.VBSVocabulary;

/**
 * VBSQuery implemented with Jena OntModel.
 *
 */
public class JenaVBSQuery implements VBSQuery {
  private OntModel query;

  public JenaVBSQuery(String queryStr) {
    this(new StringInputStream(queryStr));
  }

  public JenaVBSQuery(InputStream in) {
    // read returns the model it filled, which is the OntModel just created, so the cast holds.
    this((OntModel)ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null).read(in, VBSConf.BASE_URI));
  }

  public JenaVBSQuery(OntModel query) {
    this.query = query;

    // Add VBS language's vocabulary to the query.
    this.query.addSubModel(VBSVocabulary.getModel());
  }

  public Iterator getFacetSelectors() {
    // inModel binds the vocabulary class to the query model so listInstances finds the instances
    // declared in the query.
    Iterator rv = new BasicIterator(VBSVocabulary.facetSelectorC.inModel(query).as(OntClass.class).listInstances(),
                                    new IterationMap() {
                                      public Object map(Object o) {
                                        return new JenaFacetSelector((OntResource)o);
                                      }

                                    });
    return rv;
  }
}
