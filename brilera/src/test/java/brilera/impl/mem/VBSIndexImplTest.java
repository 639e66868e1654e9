/*
 * Exercises removal from the index loaded from places.rdf. Removing a bookmark must drop it from
 * URI lookup, the count, keyword search and each of its categories. Removing a category drops its
 * subtree and any bookmark left in no category, while bookmarks filed elsewhere stay.
 */
package brilera.impl.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

import brilera.Places;
import brilera.VBSIndex;

public class VBSIndexImplTest {

	private static final String BM = "http://bookmarks.example/";

	/**
	 * Counts by running the iterator to its end, which uses it up.
	 */
	private static int count(Iterator iter) {
		int rv = 0;
		for (; iter.hasNext(); iter.next())
			rv++;
		return rv;
	}

	@Test
	public void removeBookmarkAndCategory() throws Exception {
		VBSIndex index = Places.load().getIndex();
		assertEquals(4, index.getBookmarkCount());
		assertEquals(1, count(index.getBookmarksByKeyword("market")));

		// bm3 is filed under Turku and Stockholm.
		index.removeBookmark(index.getBookmarkByURI(BM + "bm3"));
		assertNull(index.getBookmarkByURI(BM + "bm3"));
		assertEquals(3, index.getBookmarkCount());
		assertEquals(0, count(index.getBookmarksByKeyword("castle")));
		// Turku goes from 3 bookmarks to 2, and Stockholm from 2 to 1.
		assertEquals(2, count(index.getCategory("%00%01").getBookmarks(true)));
		assertEquals(1, count(index.getCategory("%01%00").getBookmarks(true)));

		// Finland's subtree goes; bm4 stays in Stockholm, bm1 and bm2 only were in it.
		index.removeCategory(index.getCategory("%00"));
		assertNull(index.getCategory("%00%01"));
		// Only Sweden remains as a root.
		assertEquals(1, count(index.getRoots()));
		assertNull(index.getBookmarkByURI(BM + "bm2"));
		assertNotNull(index.getBookmarkByURI(BM + "bm4"));
		assertEquals(1, index.getBookmarkCount());
		// The market bookmark was in Finland's subtree only, and bm4, the one bookmark left, still
		// matches åbo.
		assertEquals(0, count(index.getBookmarksByKeyword("market")));
		assertEquals(1, count(index.getBookmarksByKeyword("åbo")));
	}
}
