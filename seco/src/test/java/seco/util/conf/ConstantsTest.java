/*
 * Tests Constants filled from Properties. ${name} references expand through other constants, and
 * arrays split on the ARRAY_DELIM constant with items trimmed. The typed getters convert each
 * value or reject it.
 */
package seco.util.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.junit.Test;

public class ConstantsTest {

	/**
	 * Takes keys and values in alternating order; an odd count would go past the array end at
	 * pairs[i + 1].
	 */
	private static Constants constants(String... pairs) {
		Properties props = new Properties();
		for (int i = 0; i < pairs.length; i += 2)
			props.put(pairs[i], pairs[i + 1]);
		Constants rv = new Constants();
		rv.putConstants(props);
		return rv;
	}

	@Test
	public void expansionAndArrays() {
		Constants c = constants("host", "example.org", "base", "http://${host}/", "doc", "${base}doc", "ARRAY_DELIM", ";",
			"docs", "${doc}1 ; ${base}2;x");
		// doc expands in two steps, first base and then the host inside it.
		assertEquals("http://example.org/doc", c.getString("doc"));
		// docs splits on ; with spaces around the items removed.
		assertArrayEquals(new String[] { "http://example.org/doc1", "http://example.org/2", "x" }, c.getArray("docs"));
		// A missing key gives null, not an empty array.
		assertNull(c.getArray("none"));
	}

	@Test
	public void typedValues() {
		Constants c = constants("n", "42", "word", "forty", "yes", "TRUE", "no", "yes",
			"hex", "#ff8000", "name", "red", "short", "#fff", "unknown", "mauve");
		assertEquals(42, c.getInt("n"));
		// A value that is not a number makes getInt throw NoSuchElementException.
		try {
			c.getInt("word");
			fail();
		} catch (NoSuchElementException e) {
		}
		assertTrue(c.getBoolean("yes"));
		// Only a true value counts; the text yes gives false.
		assertFalse(c.getBoolean("no"));
		// #ff8000 gives red 255, green 128, blue 0, and red maps to the Color constant; the
		// three-digit form and an unknown name both give null.
		assertEquals(new Color(255, 128, 0), c.getColor("hex"));
		assertEquals(Color.red, c.getColor("name"));
		assertNull(c.getColor("short"));
		assertNull(c.getColor("unknown"));
	}
}
