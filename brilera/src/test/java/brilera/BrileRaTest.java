/*
 * Tests the BrileRa facet engine end to end on the places.rdf data that Places loads. The entry
 * points covered are the command-line main, a child JVM run that captures the usage text, an index
 * saved and restored with Java serialization, and a SAX handler that receives the result stream.
 * Most tests build a facet selector, run it, and inspect the RDF/XML text with substring checks.
 * They also use Places.hits, which gives the bookmark hit count of the first listing of a catid,
 * or -1 if that catid is not listed.
 */
package brilera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Scanner;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import brilera.impl.jena.JenaVBSQuery;

public class BrileRaTest {

	private static String read(java.io.InputStream in) {
		// The \A delimiter matches only at the start of input, so the first token is the whole
		// stream; an empty stream has no token, which is why hasNext is checked.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private static String run(String... args) throws Exception {
		// The java binary, the class path and the main class take the first four slots, and the
		// caller's arguments follow them.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "brilera.BrileRa";
		System.arraycopy(args, 0, command, 4, args.length);
		// Merging stderr into stdout means the usage text is captured whichever stream it goes to.
		// Reading the output to its end before waitFor keeps the child from blocking on a full
		// pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String rv = read(p.getInputStream());
		// Any nonzero exit status fails the test, including the usage runs.
		assertEquals(0, p.waitFor());
		return rv;
	}

	@Test
	public void commandLineQueryNarrowedByCategory() throws Exception {
		File query = File.createTempFile("query", ".rdf");
		File output = File.createTempFile("result", ".rdf");
		FileWriter writer = new FileWriter(query);
		// Selects Turku (%00%01) as the category constraint, with all subcategories and bookmarks
		// listed.
		writer.write(Places.selector("<ogt:incSubCategories>ALL</ogt:incSubCategories><ogt:incBookmarks>true</ogt:incBookmarks>"
			+ "<ogt:constraint><ogt:CategoryConstraint><ogt:category>%00%01</ogt:category></ogt:CategoryConstraint></ogt:constraint>"));
		writer.close();

		BrileRa.main(new String[] { "--query", query.getPath(), "--input", Places.INPUT, "--output", output.getPath() });
		String result = read(new FileInputStream(output));

		// Only bookmarks filed under Turku count: bm2, bm3, and bm4 through hasTopic, so the facet
		// total is 3.
		assertTrue(result.contains("<ogt:Facet") && result.contains("<ogt:bookmarkHits>3</ogt:bookmarkHits><ogt:subCategories"));
		assertTrue(result.contains("ogt:catid=\"%00%01\" rdfs:label=\"Turku\""));
		assertEquals(3, Places.hits(result, "%00"));
		// Helsinki keeps just bm2, which it shares with Turku, and Stockholm keeps bm3 and bm4; -1
		// shows that Lapland, with no such bookmark, is not listed.
		assertEquals(1, Places.hits(result, "%00%00"));
		assertEquals(3, Places.hits(result, "%00%01"));
		assertEquals(-1, Places.hits(result, "%00%02"));
		assertEquals(2, Places.hits(result, "%01%00"));
		// Cutting from Turku's catid up to Sweden's isolates Turku's listing.
		String turku = result.substring(result.indexOf("ogt:catid=\"%00%01\""), result.indexOf("ogt:catid=\"%01\""));
		assertTrue(turku.contains("bm2") && turku.contains("bm3") && turku.contains("rdfs:label=\"Åbo Akademi\""));
		// bm1 is filed only in Helsinki, so it falls outside the constraint.
		assertFalse(result.contains("bm1"));
	}

	@Test
	public void usageWithoutQueryOrInput() throws Exception {
		// Both with no arguments and with --query but no --input, usage is printed, and run still
		// requires exit status 0.
		assertTrue(run().contains("Usage: java -cp <classpath> brilera.BrileRa --query"));
		assertTrue(run("--query", Places.INPUT).contains("Usage: java -cp <classpath> brilera.BrileRa --query"));
	}

	@Test
	public void savedIndexGivesTheSameAnswer() throws Exception {
		// Asks for subcategory hits, no filter, Finnish labels and every category property, so the
		// output draws on much of the index.
		String content = "<ogt:incSubCategories>ALL</ogt:incSubCategories><ogt:incBookmarks>true</ogt:incBookmarks>"
			+ "<ogt:incSubCategoryHits>true</ogt:incSubCategoryHits><ogt:filter>NONE</ogt:filter><ogt:acceptLanguage>fi</ogt:acceptLanguage>"
			+ "<ogt:incCategoryProperty rdf:resource='" + VBSConf.OGT_NS + "ANY_PROPERTY'/>";
		BrileRa vbs = Places.load();
		String before = Places.query(vbs, content);

		// The index makes a round trip through an in-memory object stream, and a new BrileRa built
		// on the copy must answer the same query.
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		ObjectOutputStream ous = new ObjectOutputStream(saved);
		ous.writeObject(vbs.getIndex());
		ous.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()));
		String after = Places.query(new BrileRa((VBSIndex)ois.readObject()), content);

		assertTrue(after.contains("ogt:catid=\"%00%02\"") && after.contains("rdf:nodeID=\"A0\" rdfs:label=\"Nordkapp\""));
		assertTrue(after.contains("rdfs:label=\"Suomi\"") && after.contains("bm4") && after.contains(">5500000<"));
		// Both outputs are parsed back into models and compared by graph isomorphism, so blank
		// node IDs and element order need not match as text.
		Model expected = ModelFactory.createDefaultModel().read(new StringReader(before), VBSConf.BASE_URI);
		Model actual = ModelFactory.createDefaultModel().read(new StringReader(after), VBSConf.BASE_URI);
		assertTrue(expected.isIsomorphicWith(actual));
	}

	@Test
	public void bookmarksDeclaredWithHasTopic() throws Exception {
		// Without a constraint, bookmarks declared by hasTopic also count: Helsinki has bm1 and
		// bm2, and Turku has bm2, bm3 and bm4.
		String result = Places.query(Places.load(), "<ogt:incSubCategories>ALL</ogt:incSubCategories><ogt:incBookmarks>true</ogt:incBookmarks>");

		assertEquals(2, Places.hits(result, "%00%00"));
		assertEquals(3, Places.hits(result, "%00%01"));
		assertEquals(2, Places.hits(result, "%01%00"));
		String stockholm = result.substring(result.indexOf("ogt:catid=\"%01%00\""));
		assertTrue(stockholm.contains("bm3") && stockholm.contains("bm4"));
	}

	private static String catids(String content) throws Exception {
		// The anonymous handler appends to this buffer, so it must be final.
		final StringBuffer rv = new StringBuffer();
		// The selector text is wrapped in a JenaVBSQuery and the results are streamed as SAX
		// events, not as a string.
		Places.load().executeQuery(new JenaVBSQuery(Places.selector(content)), new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Gathers each element's ogt:catid in document order, each followed by a space.
				if (attributes.getValue(VBSConf.OGT_NS, "catid") != null)
					rv.append(attributes.getValue(VBSConf.OGT_NS, "catid")).append(' ');
			}
		});
		return rv.toString();
	}

	@Test
	public void queryGivenAsString() throws Exception {
		// A category keyword lists Turku and then Finland; the bookmark keyword matches bookmarks
		// across both countries, so only the two roots appear.
		assertEquals("%00%01 %00 ", catids("<ogt:categoryKeyword>turku</ogt:categoryKeyword>"));
		assertEquals("%00 %01 ", catids("<ogt:constraint><ogt:CategoryConstraint><ogt:bookmarkKeyword>åbo</ogt:bookmarkKeyword></ogt:CategoryConstraint></ogt:constraint>"));
	}
}
