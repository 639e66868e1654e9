package brilera;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The test input places.rdf, loaded as BrileRa.main loads it, and facet queries on it. Catids:
 * %00 Finland (Suomi in fi), %00%00 Helsinki, %00%01 Turku, %00%02 Lapland (a blank node), %01
 * Sweden, %01%00 Stockholm. Bookmarks: bm1 Helsinki (also by hasTopic), bm2 Helsinki and Turku, bm3
 * Turku and Stockholm, bm4 by hasTopic in Turku and Stockholm.
 */
public class Places {

	/**
	 * URL.getPath keeps percent escapes, so this works only for a plain file on a path that needs
	 * none.
	 */
	public static final String INPUT = Places.class.getResource("/places.rdf").getPath();

	public static BrileRa load() throws Exception {
		OntModel input = ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null);
		input.read(new FileInputStream(INPUT), VBSConf.BASE_URI);
		BrileRa rv = new BrileRa();
		rv.add(input, "places.rdf");
		return rv;
	}

	/** The query document of one blank facet selector with the given content. */
	public static String selector(String content) {
		// Attribute values use single quotes; the content goes in unescaped.
		return "<rdf:RDF xmlns:rdf='" + VBSConf.RDF_NS + "' xmlns:ogt='" + VBSConf.OGT_NS + "'>"
			+ "<ogt:FacetSelector>" + content + "</ogt:FacetSelector></rdf:RDF>";
	}

	public static String query(BrileRa vbs, String content) throws Exception {
		ByteArrayOutputStream results = new ByteArrayOutputStream();
		vbs.query(selector(content), results);
		return results.toString("UTF-8");
	}

	/** The bookmarkHits of the first listed category with this catid, or -1 if none is listed. */
	public static int hits(String result, String catid) {
		// The catid is used as a regex, and the closing quote keeps "%00" from matching "%00%01".
		// bookmarkHits must follow the opening tag directly, and only the first match counts.
		Matcher m = Pattern.compile("ogt:catid=\"" + catid + "\"[^>]*><ogt:bookmarkHits>(\\d+)").matcher(result);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}
}
