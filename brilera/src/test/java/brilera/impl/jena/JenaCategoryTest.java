/*
 * Builds a JenaCategory with a null parent directly on the model's ogt:RootCategory and checks
 * that getBookmarks(false) gathers bookmarks from the categories below it.
 */
package brilera.impl.jena;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

import brilera.Bookmark;
import brilera.Places;
import brilera.VBSConf;

public class JenaCategoryTest {

	@Test
	public void indirectBookmarksComeFromEveryDepth() throws Exception {
		OntModel input = ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null);
		input.read(new FileInputStream(Places.INPUT), VBSConf.BASE_URI);
		// The bookmarks of places.rdf are listed two levels below ogt:RootCategory.
		JenaCategory root = new JenaCategory(null, input.getOntResource(VBSConf.OGT_NS + "RootCategory"), "places.rdf");
		// A TreeSet sorts the URIs, so iteration order does not matter; bm4, which Places notes is
		// attached only by hasTopic, is not expected.
		TreeSet uris = new TreeSet();
		for (Iterator iter = root.getBookmarks(false); iter.hasNext(); )
			uris.add(((Bookmark) iter.next()).getURI());
		assertEquals("[http://bookmarks.example/bm1, http://bookmarks.example/bm2, http://bookmarks.example/bm3]", uris.toString());
	}
}
