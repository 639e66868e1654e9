/*
 * Checks RGXPath parsing: prefixes expand through the map, bracketed URIs pass through, ^ and *
 * mark inverse and repeated steps, and an unmapped prefix raises RGXPathException.
 */
package seco.util.rdf.path.rgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

public class RGXPathTest {

	@Test
	public void parsesLinks() throws Exception {
		RGXPath path = new RGXPath(Collections.singletonMap("ex", "http://ex.example/"), "ex:a ^ex:b* <http://other.example/c> :d ^<http://other.example/e>*");
		assertEquals("[.http://ex.example/a, ^http://ex.example/b*, .http://other.example/c, .#d, ^http://other.example/e*]", path.getPath().toString());
		try {
			new RGXPath(Collections.singletonMap("ex", "http://ex.example/"), "ex:a no:b");
			fail();
		} catch (RGXPathException e) {
			assertEquals("Unknown Name Space prefix: no", e.getMessage());
		}
	}
}
