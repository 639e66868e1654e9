/*
 * Adapts a Jena statement to VBSStatement, classifying its object once at construction as blank
 * node, named resource or literal; getLiteral and getResource return null unless that
 * classification fits.
 */
package brilera.impl.jena;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;

import brilera.VBSLiteral;
import brilera.VBSResource;
import brilera.VBSStatement;
import brilera.impl.mem.VBSLiteralImpl;

public class JenaStatement implements VBSStatement {
  private Statement stmt;

  private ValueType type;

  public JenaStatement(Statement stmt) {
    this.stmt = stmt;

    RDFNode object = this.stmt.getObject();
    // Any object that can be viewed as an OntResource counts as a resource; everything else is
    // taken as a literal.
    if (object.canAs(OntResource.class)) {
      this.type = this.stmt.getResource().isAnon() ? ANON : RESOURCE;
    }
    else {
      this.type = LITERAL;
    }
  }

  public VBSLiteral getLiteral() {
    VBSLiteral rv = null;

    if (type == LITERAL) {
      Literal literal = stmt.getLiteral();
      // The lexical text is trimmed before wrapping; the language tag is kept.
      rv = new VBSLiteralImpl(literal.getString().trim(), literal.getLanguage());
    }

    return rv;
  }

  public VBSResource getProperty() {
    return new JenaResource(stmt.getPredicate().as(OntResource.class));
  }

  public VBSResource getResource() {
    VBSResource rv = null;

    if (type != LITERAL) {
      OntResource ores = stmt.getResource().as(OntResource.class);
      rv = new JenaResource(ores);
    }

    return rv;
  }

  public ValueType getValueType() {
    return type;
  }
}
