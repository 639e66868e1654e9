/*
 * Checks how the selector shapes a listing: subcategory and bookmark limits and skips, position
 * and remainder, hit filters, the category path, topics, label language, and extra category
 * properties. A single BrileRa is loaded before all the tests and shared by them, so no test
 * should change its index.
 */
package brilera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListingControlTest {

	private static BrileRa vbs;

	@BeforeClass
	public static void load() throws Exception {
		vbs = Places.load();
	}

	/**
	 * Builds an ogt:Limit element inside the named selector property; a null catid leaves out
	 * onCategory. For example, limit("maxBookmarks", null, 1) gives
	 * <ogt:maxBookmarks><ogt:Limit><ogt:limit>1</ogt:limit></ogt:Limit></ogt:maxBookmarks>.
	 */
	private static String limit(String property, String catid, int limit) {
		return "<ogt:" + property + "><ogt:Limit>" + (catid != null ? "<ogt:onCategory>" + catid + "</ogt:onCategory>" : "")
			+ "<ogt:limit>" + limit + "</ogt:limit></ogt:Limit></ogt:" + property + ">";
	}

	@Test
	public void subCategoryLimitsWithPosition() throws Exception {
		// A limit of one subcategory keeps Finland and drops Sweden at the top. Under Finland,
		// skipping one drops Helsinki, keeps Turku, and leaves Lapland past the limit.
		String result = Places.query(vbs, "<ogt:incSubCategories>ALL</ogt:incSubCategories><ogt:filter>NONE</ogt:filter>"
			+ "<ogt:incPosition>true</ogt:incPosition>" + limit("maxSubCategories", null, 1) + limit("skipSubCategories", "%00", 1));
		assertEquals(-1, Places.hits(result, "%01"));
		assertEquals(-1, Places.hits(result, "%00%00"));
		assertEquals(-1, Places.hits(result, "%00%02"));
		String turku = result.substring(result.indexOf("ogt:catid=\"%00%01\""));
		// Turku's position is 1 because one sibling before it was skipped, while Finland, listed
		// first, has position 0 after its subCategories.
		assertTrue(turku.startsWith("ogt:catid=\"%00%01\" rdfs:label=\"Turku\"><ogt:bookmarkHits>3</ogt:bookmarkHits><ogt:position>1</ogt:position></ogt:Category>"));
		assertTrue(turku.contains("</ogt:subCategories><ogt:position>0</ogt:position>"));
	}

	@Test
	public void bookmarkLimitWithRemainder() throws Exception {
		// With categories turned off and at most one bookmark, the remainder element reports 4.
		String result = Places.query(vbs, "<ogt:incCategories>false</ogt:incCategories><ogt:incBookmarks>true</ogt:incBookmarks>"
			+ "<ogt:incRemainder>true</ogt:incRemainder>" + limit("maxBookmarks", null, 1));
		// Splitting on the element start gives one more piece than there are matches, so this
		// checks that exactly one bookmark is listed.
		assertEquals(1, result.split("<bm:Bookmark").length - 1);
		assertTrue(result.contains("<ogt:remainder>4</ogt:remainder>"));
	}

	@Test
	public void filters() throws Exception {
		String castle = "<ogt:incSubCategories>ALL</ogt:incSubCategories><ogt:constraint><ogt:CategoryConstraint>"
			+ "<ogt:bookmarkKeyword>castle</ogt:bookmarkKeyword></ogt:CategoryConstraint></ogt:constraint>";
		// With the default filter, Helsinki, which has no castle bookmark, is left out, while
		// Turku has 1.
		String result = Places.query(vbs, castle);
		assertEquals(-1, Places.hits(result, "%00%00"));
		assertEquals(1, Places.hits(result, "%00%01"));
		// PRE-QUERY lists Helsinki with 0 hits but still omits Lapland, and NONE lists Lapland
		// with 0 as well.
		result = Places.query(vbs, castle + "<ogt:filter>PRE-QUERY</ogt:filter>");
		assertEquals(0, Places.hits(result, "%00%00"));
		assertEquals(-1, Places.hits(result, "%00%02"));
		result = Places.query(vbs, castle + "<ogt:filter>NONE</ogt:filter>");
		assertEquals(0, Places.hits(result, "%00%02"));
	}

	@Test
	public void path() throws Exception {
		String result = Places.query(vbs, "<ogt:category>%00%01</ogt:category>");
		// Turku's path names its parent resource and its root Finland; incPath false removes that
		// path.
		assertTrue(result.contains("<ogt:subCategoryOf rdf:resource=\"http://brilera.example/finland\""));
		assertTrue(result.contains("<ogt:hasRoot><ogt:Category ogt:catid=\"%00\""));
		assertFalse(Places.query(vbs, "<ogt:category>%00%01</ogt:category><ogt:incPath>false</ogt:incPath>").contains("subCategoryOf"));
	}

	@Test
	public void topics() throws Exception {
		String turku = "<ogt:category>%00%01</ogt:category><ogt:incBookmarks>true</ogt:incBookmarks><ogt:incPath>false</ogt:incPath>";
		String result = Places.query(vbs, turku + "<ogt:incTopics>DIRECT</ogt:incTopics>");
		String bm4 = result.substring(result.indexOf("http://bookmarks.example/bm4"));
		// Stockholm's catid must occur before bm4's hasTopic closes, which means it is nested
		// inside that element.
		assertTrue(bm4.contains("<bm:hasTopic") && bm4.indexOf("ogt:catid=\"%01%00\"") < bm4.indexOf("</bm:hasTopic>"));
		// Without incTopics, no hasTopic is written.
		assertFalse(Places.query(vbs, turku).contains("hasTopic"));
	}

	@Test
	public void acceptLanguage() throws Exception {
		assertTrue(Places.query(vbs, "<ogt:category>%00</ogt:category><ogt:acceptLanguage>en</ogt:acceptLanguage>").contains("rdfs:label=\"Finland\""));
		assertTrue(Places.query(vbs, "<ogt:category>%00</ogt:category><ogt:acceptLanguage>fi</ogt:acceptLanguage>").contains("rdfs:label=\"Suomi\""));
	}

	@Test
	public void categoryProperties() throws Exception {
		// Naming one property includes only that property. The OGT_NS ANY_PROPERTY resource brings
		// in every property, including neighbour links written as labelled resources.
		String result = Places.query(vbs, "<ogt:category>%00</ogt:category><ogt:incCategoryProperty>http://brilera.example/x#population</ogt:incCategoryProperty>");
		assertTrue(result.contains(":population") && result.contains(">5500000<"));
		assertFalse(result.contains(":neighbour"));
		result = Places.query(vbs, "<ogt:category>%00</ogt:category><ogt:incCategoryProperty rdf:resource='" + VBSConf.OGT_NS + "ANY_PROPERTY'/>");
		assertTrue(result.contains(":population") && result.contains("rdf:resource=\"http://brilera.example/sweden\" rdfs:label=\"Sweden\""));
	}
}
