package brilera;

import com.hp.hpl.jena.ontology.OntModelSpec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import seco.util.conf.Constants;

/** A set of useful constants used to configure the BrileRa system.
  */
public class VBSConf {

	public static String RDF_NS;
	public static String RDFS_NS;
	public static String OGT_NS;
	public static String BM_NS;
	public static String OWL_NS;
	public static String BASE_URI;
	public static String[] LITERAL_BOOKMARK_INDEX_PROPERTIES;
	public static String[] LITERAL_CATEGORY_INDEX_PROPERTIES;
	public static OntModelSpec ONT_MODEL_SPEC;

	static {
		Constants params = new Constants();
		Properties props = new Properties();
		// The file is read from the classpath root and closed after reading. A read failure prints
		// the trace and ends the JVM with exit status 1.
		try (InputStream in = BrileRa.class.getResource("/brilera.conf").openStream()) {
			props.load(in);
			params.putConstants(props);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.exit(1);
		}
		// The namespace and base URI keys are optional. If a key is absent, its field stays null.
		if(params.containsKey("uri.xmlns.rdf"))
			RDF_NS = params.getString("uri.xmlns.rdf");
		if(params.containsKey("uri.xmlns.rdfs"))
			RDFS_NS = params.getString("uri.xmlns.rdfs");
		if(params.containsKey("uri.xmlns.ogt"))
			OGT_NS = params.getString("uri.xmlns.ogt");
		if(params.containsKey("uri.xmlns.bm"))
			BM_NS = params.getString("uri.xmlns.bm");
		if(params.containsKey("uri.xmlns.owl"))
			OWL_NS = params.getString("uri.xmlns.owl");
		if(params.containsKey("uri.base"))
			BASE_URI = params.getString("uri.base");
		// An absent index property list becomes an empty array, never null.
		LITERAL_BOOKMARK_INDEX_PROPERTIES = params.containsKey("literalBookmarkIndexProperties")
			? params.getArray("literalBookmarkIndexProperties") : new String[] { };
		LITERAL_CATEGORY_INDEX_PROPERTIES = params.containsKey("literalCategoryIndexProperties")
			? params.getArray("literalCategoryIndexProperties") : new String[] { };
		// This key is read without a containsKey check. An absent or unknown name is handled by
		// the catch below.
		String ontModelSpecV = params.getString("jena.ontModelSpec");
		try {
			// The configured name refers to a public static field of OntModelSpec. For example,
			// the value OWL_MEM selects OntModelSpec.OWL_MEM.
			ONT_MODEL_SPEC = (OntModelSpec)OntModelSpec.class.getField(ontModelSpecV).get(null);
		} catch(Exception ex) {
			System.err.println("CONFIGURATION ERROR: Unable to load jena.ontModelSpec (" + ontModelSpecV + ")");
			System.exit(1);
		}
	}
  
}
