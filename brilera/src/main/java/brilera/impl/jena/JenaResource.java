/*
 * Wraps a Jena ontology resource behind the VBSResource interface, keyed by one string (the
 * blank-node id when anonymous, otherwise the URI) that drives ordering, equality and the
 * getID/getURI split. listStatements walks the resource's statements, drops rdf:type values in the
 * OGT and BM namespaces and any predicate in FILTERED_PROPERTIES, and wraps the rest as
 * JenaStatement. The Jena model and resource are transient: writeObject saves the resource's
 * statements plus the labels of resources they point to, and readObject rebuilds a small ontology
 * model holding just those triples. listPropertyValues is a static helper that flattens property
 * values, expanding RDF lists.
 */
package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationFilter;
import seco.util.iterator.IterationMap;

import brilera.VBSConf;
import brilera.VBSResource;
import brilera.VBSVocabulary;

/**
 * Wrapper for Jena OntResource.  Contains some utility methods.
 *
 */
public class JenaResource implements VBSResource, Serializable {
  /**
   * Fixed to the value that saved indexes were written with, so that they still read back.
   */
  private static final long serialVersionUID = 8389374459626862599L;

  /**
   * Predicate URIs that listStatements hides; filled by the static block at the end of the class.
   */
  protected static final HashSet FILTERED_PROPERTIES = new HashSet();

  /**
   * Serialized, and decides whether id is read as a blank-node id or a URI, both here and in
   * readObject.
   */
  protected boolean isAnon;

  /**
   * Transient; readObject replaces it with the rebuilt model.
   */
  protected transient Model model;

  protected transient OntResource resource;

  protected String document;

  /**
   * Blank-node id string for anonymous resources, URI otherwise; the key for compareTo and for
   * finding the node again after deserialization.
   */
  private String id;

  public JenaResource(OntResource resource) {
    this(resource, null);
  }

  public JenaResource(OntResource resource, String document) {
    this.resource = resource;
    this.model = this.resource.getModel();

    this.isAnon = this.resource.isAnon();
    this.document = document;
    if (this.isAnon) {
      this.id = this.resource.getId().toString();
    }
    else {
      this.id = this.resource.getURI();
    }
  }

  /**
   * The other side's key comes from its public getters, so a blank node and a named resource
   * compare their id string against a URI string; a non-VBSResource argument fails the cast.
   */
  public int compareTo(Object o) {
    VBSResource another = (VBSResource)o;

    String thiskey = this.id;
    String otherkey = another.isAnon() ? another.getID() : another.getURI();

    return (thiskey.compareTo(otherkey));
  }

  public boolean equals(Object o) {
    return (compareTo(o) == 0);
  }

  public String getDocument() {
    return document;
  }

  public String getID() {
    String rv;

    if (isAnon()) {
      rv = id;
    }
    else {
      rv = null;
    }

    return rv;
  }

  public String getLabel(String lang) {
    return resource.getLabel(lang);
  }

  public String getLocalName() {
    return resource.getLocalName();
  }

  public String getNamespace() {
    return resource.getNameSpace();
  }

  protected OntResource getResource() {
    return resource;
  }

  public String getURI() {
    String rv;

    if (isAnon()) {
      rv = null;
    }
    else {
      rv = id;
    }

    return rv;
  }

  public boolean isAnon() {
    return isAnon;
  }

  /**
   * Returns null when subj or pred is null, otherwise never null (empty when nothing matched).
   * Values are chained in statement order: a value that is an RDF list contributes its members,
   * any other value that can be viewed as TYPE contributes itself, and the rest are skipped.
   * Example: values (a b) and c give a, b, c.
   */
  public static BasicIterator listPropertyValues(Resource subj, Property pred, Class TYPE) {
    BasicIterator rv = null;

    if ((subj != null) && (pred != null)) {
      StmtIterator stmtiter;
      for (stmtiter = subj.listProperties(pred); stmtiter.hasNext(); ) {
        RDFNode value = stmtiter.nextStatement().getObject();

        // The list test runs first so that a list node is expanded rather than returned whole as a
        // TYPE view.
        if (value.canAs(RDFList.class)) {
          if (rv == null) {
            rv = new BasicIterator(value.as(RDFList.class).iterator());
          }
          else {
            rv = rv.andThen(value.as(RDFList.class).iterator());
          }
        }
        else if (value.canAs(TYPE)) {
          if (rv == null) {
            rv = new BasicIterator(value);
          }
          else {
            rv = rv.andThen(new BasicIterator(value));
          }
        }
      }

      stmtiter.close();

      if (rv != null) {
        // List members are passed to as(TYPE) without a canAs check, unlike single values.
        rv = new BasicIterator(rv,
              new IterationMap() {
                public Object map(Object o) {
                  return ((RDFNode)o).as(TYPE);
                }

              });
      }
      else {
        rv = new BasicIterator();
      }
    }

    return rv;
  }

  /**
   * A null property lists every statement; otherwise the URI is turned into a Property of this
   * resource's model before listing.
   */
  public Iterator listStatements(String property) {
    StmtIterator statements;

    if (property == null) {
      statements = resource.listProperties();
    }
    else {
      statements = resource.listProperties(model.getProperty(property));
    }

    return new BasicIterator(statements,
                             new IterationFilter() {
                               public boolean accept(Object o) {
                                 boolean rv = false;

                                 Statement stmt = ((Statement)o);
                                 Property predicate = stmt.getPredicate();
                                 // rdf:type statements are kept only when the type is a blank node
                                 // (null URI) or lies outside both the OGT and BM namespaces;
                                 // other predicates are kept unless listed in FILTERED_PROPERTIES.
                                 if (predicate.getURI().equals(VBSConf.RDF_NS + "type")) {
                                   String type = stmt.getResource().getURI();

                                   // OGT: and BM: namespace type specifiers are omitted.
                                   rv = ((type == null) ||
                                         (!type.startsWith(VBSConf.OGT_NS) &&
                                          !type.startsWith(VBSConf.BM_NS)));
                                 }
                                 else if (!FILTERED_PROPERTIES.contains(predicate.getURI())) {
                                   rv = true;
                                 }

                                 return rv;
                               }

                             },
                             new IterationMap() {
                               public Object map(Object o) {
                                 return new JenaStatement((Statement)o);
                               }

                             });
  }

  /**
   * Writes the statements about the resource and the labels of the resources they point to, all
   * that listStatements and getLabel read. Each node is a String array: {uri}, {null, blank-node id}
   * or {lexical form, language, datatype URI}.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Default fields (isAnon, document, id) go first; readObject reads them back in the same order
    // before the statements.
    out.defaultWriteObject();

    // n is fixed before the loop, so only the resource's own statements are visited and the
    // appended label statements are not expanded further. Example: 3 statements, two pointing at
    // resources with one label each, gives 5 statements written.
    List statements = resource.listProperties().toList();
    for (int i = 0, n = statements.size(); i < n; i++) {
      RDFNode value = ((Statement)statements.get(i)).getObject();
      if (value.isResource())
        statements.addAll(((Resource)value).listProperties(RDFS.label).toList());
    }

    // The count is followed by three String arrays per statement: subject, predicate, object.
    out.writeInt(statements.size());
    for (Iterator iter = statements.iterator(); iter.hasNext(); ) {
      Statement stmt = (Statement)iter.next();
      RDFNode[] nodes = { stmt.getSubject(), stmt.getPredicate(), stmt.getObject() };
      for (int i = 0; i < nodes.length; i++) {
        if (nodes[i].isLiteral()) {
          Literal literal = (Literal)nodes[i];
          out.writeObject(new String[] { literal.getLexicalForm(), literal.getLanguage(), literal.getDatatypeURI() });
        }
        else if (nodes[i].isAnon())
          out.writeObject(new String[] { null, ((Resource)nodes[i]).getId().toString() });
        else
          out.writeObject(new String[] { ((Resource)nodes[i]).getURI() });
      }
    }
  }

  /**
   * Reads the statements into a fresh model, keeping blank-node ids, and points resource at the
   * same node there.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    // A fresh model built from VBSConf.ONT_MODEL_SPEC receives only the triples written by
    // writeObject.
    OntModel ontModel = ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null);
    for (int i = in.readInt(); i > 0; i--) {
      RDFNode[] nodes = new RDFNode[3];
      for (int j = 0; j < nodes.length; j++) {
        String[] node = (String[])in.readObject();
        // Array length picks the node kind: 3 is a literal (plain with language when the datatype
        // is null, typed otherwise), 2 a blank node rebuilt from its id, 1 a URI resource.
        if (node.length == 3)
          nodes[j] = (node[2] == null) ? ontModel.createLiteral(node[0], node[1]) : ontModel.createTypedLiteral(node[0], node[2]);
        else
          nodes[j] = (node.length == 2) ? ontModel.createResource(new AnonId(node[1])) : ontModel.createResource(node[0]);
      }
      ontModel.add((Resource)nodes[0], nodes[1].as(Property.class), nodes[2]);
    }

    this.model = ontModel;
    // Re-finding the node by the serialized id in the new model lets getLabel, listStatements and
    // getResource work on the restored data.
    this.resource = (isAnon ? ontModel.createResource(new AnonId(id)) : ontModel.createResource(id)).as(OntResource.class);
  }

  /**
   * Gives the same key as id: getID for blank nodes, getURI otherwise.
   */
  public String toString() {
    String rv;

    if (isAnon()) {
      rv = getID();
    }
    else {
      rv = getURI();
    }

    return rv;
  }

  static {
    FILTERED_PROPERTIES.add(VBSVocabulary.subCategoriesP.getURI());
    FILTERED_PROPERTIES.add(VBSVocabulary.topicOfP.getURI());
    FILTERED_PROPERTIES.add(VBSVocabulary.hasTopicP.getURI());
    FILTERED_PROPERTIES.add(VBSVocabulary.catidP.getURI());
  }
}
