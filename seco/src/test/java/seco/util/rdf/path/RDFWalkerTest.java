/*
 * Walks RGXPath expressions over a small Turtle graph with RDFWalker. A step follows a property
 * from subject to object, ^ follows it from object to subject, and * repeats a step, collecting
 * each node reached at least once. Values are gathered as strings in a TreeSet, so the order is
 * fixed.
 */
package seco.util.rdf.path;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.StringReader;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

import seco.util.rdf.path.rgx.RGXPath;

public class RDFWalkerTest {

	private static final String DATA = "@prefix ex: <http://ex.example/> .\n"
		+ "ex:a ex:part ex:b . ex:b ex:part ex:c . ex:c ex:name \"C\" . ex:d ex:link ex:b . ex:d ex:next ex:a . ex:a ex:next ex:d .";

	private static String walk(RDFWalker walker, String subject, String path) throws Exception {
		TreeSet rv = new TreeSet();
		// A null iterator is treated as having no values.
		for (Iterator iter = walker.listValues(ModelFactory.createDefaultModel().createResource(subject), new RGXPath(walker.getNsPrefixMap(), path)); iter != null && iter.hasNext(); )
			rv.add(iter.next().toString());
		return rv.toString();
	}

	@Test
	public void forwardInverseAndTransitiveSteps() throws Exception {
		Model model = ModelFactory.createDefaultModel().read(new StringReader(DATA), null, "TURTLE");
		RDFWalker walker = new RDFWalker(model);
		assertEquals("[C]", walk(walker, "http://ex.example/b", "ex:part ex:name"));
		// From c, ^part reaches b, and then ^link reaches d.
		assertEquals("[http://ex.example/d]", walk(walker, "http://ex.example/c", "^ex:part ^ex:link"));
		// a has part b and b has part c, so both are reached; a itself is not, because zero steps
		// are not collected.
		assertEquals("[http://ex.example/b, http://ex.example/c]", walk(walker, "http://ex.example/a", "ex:part*"));
		// A cycle ends, and a literal has no statements to follow.
		assertEquals("[http://ex.example/a, http://ex.example/d]", walk(walker, "http://ex.example/a", "ex:next*"));
		assertEquals("[C]", walk(walker, "http://ex.example/c", "ex:name*"));
	}
}
