/*
 * Tests how CategoryConstraint elements narrow the counted bookmarks. Several constraints
 * intersect, keywords are tried in capitals and as short prefixes, unknown bookmark URIs are
 * ignored, and projectedFrom lists categories reached through a property. A single BrileRa loaded
 * before the tests is shared by all of them.
 */
package brilera.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import brilera.BrileRa;
import brilera.Places;

public class QueryConstraintTest {

	private static BrileRa vbs;

	@BeforeClass
	public static void load() throws Exception {
		vbs = Places.load();
	}

	/**
	 * Wraps the content in one constraint; each call adds a separate constraint.
	 */
	private static String constraint(String content) {
		return "<ogt:constraint><ogt:CategoryConstraint>" + content + "</ogt:CategoryConstraint></ogt:constraint>";
	}

	@Test
	public void categoryIntersectedWithKeyword() throws Exception {
		// Finland intersected with castle leaves one bookmark, filed in Turku and Stockholm.
		// Stockholm therefore shows 1 although it is outside Finland, and Helsinki is not listed.
		String result = Places.query(vbs, "<ogt:incSubCategories>ALL</ogt:incSubCategories>"
			+ constraint("<ogt:category>%00</ogt:category>") + constraint("<ogt:bookmarkKeyword>castle</ogt:bookmarkKeyword>"));
		assertTrue(result.contains("<ogt:Facet") && result.contains("<ogt:bookmarkHits>1</ogt:bookmarkHits><ogt:subCategories"));
		assertEquals(1, Places.hits(result, "%00%01"));
		assertEquals(-1, Places.hits(result, "%00%00"));
		assertEquals(1, Places.hits(result, "%01%00"));
	}

	@Test
	public void keywordsMatchAnyWordPrefixInAnyCase() throws Exception {
		assertTrue(Places.query(vbs, constraint("<ogt:bookmarkKeyword>SQU</ogt:bookmarkKeyword>"))
			.contains("<ogt:bookmarkHits>2</ogt:bookmarkHits><ogt:subCategories"));
		String result = Places.query(vbs, constraint("<ogt:categoryKeyword>stock</ogt:categoryKeyword>"));
		// The keyword matches Stockholm, whose 2 bookmarks become the facet hits; Helsinki shares
		// none of them, so it gets no listing.
		assertTrue(result.contains("<ogt:bookmarkHits>2</ogt:bookmarkHits><ogt:subCategories"));
		assertEquals(-1, Places.hits(result, "%00%00"));
		// Keywords on the selector choose the listed categories, within its ogt:category.
		result = Places.query(vbs, "<ogt:category>%01</ogt:category><ogt:categoryKeyword>s</ogt:categoryKeyword>");
		// Within Sweden, the keyword s matches Sweden and Stockholm, each with 2 hits.
		assertEquals(2, Places.hits(result, "%01"));
		assertEquals(2, Places.hits(result, "%01%00"));
		assertEquals(-1, Places.hits(result, "%00"));
	}

	@Test
	public void bookmarkByURISkipsUnknown() throws Exception {
		String result = Places.query(vbs, "<ogt:incBookmarks>true</ogt:incBookmarks><ogt:incCategories>false</ogt:incCategories>"
			+ constraint("<ogt:bookmark rdf:resource='http://bookmarks.example/bm4'/><ogt:bookmark rdf:resource='http://bookmarks.example/none'/>"));
		assertTrue(result.contains("<ogt:bookmarkHits>1</ogt:bookmarkHits>"));
		assertTrue(result.contains("bm4") && !result.contains("bm3"));
	}

	@Test
	public void projectedFrom() throws Exception {
		String capital = "<ogt:projectedFrom rdf:resource='http://brilera.example/capital'/>";
		// Helsinki and Stockholm are listed with 2 hits each, but Finland is not.
		String result = Places.query(vbs, capital);
		assertEquals(2, Places.hits(result, "%00%00"));
		assertEquals(2, Places.hits(result, "%01%00"));
		assertEquals(-1, Places.hits(result, "%00"));
		// Adding Sweden as the category leaves only Stockholm.
		result = Places.query(vbs, "<ogt:category>%01</ogt:category>" + capital);
		assertEquals(-1, Places.hits(result, "%00%00"));
		assertEquals(2, Places.hits(result, "%01%00"));
	}
}
