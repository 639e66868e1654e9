/*
 * Checks how PrefixLabel moves between siblings and parent, how labels order, the round trip
 * through the escaped string form, and the exceptions past either end of a sibling range.
 */
package brilera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PrefixLabelTest {

	@Test
	public void labelRules() {
		PrefixLabel root = PrefixLabel.getRoot();
		PrefixLabel first = root.getNextSub();
		PrefixLabel second = root.getNextSub();
		assertEquals(first, second.getPrevious());
		assertEquals(second, first.getNext());
		assertEquals(root, second.getParent());
		// A subtree sorts before the parent's next sibling.
		assertTrue(first.compareTo(second) < 0 && second.compareTo(root.getNext()) < 0);

		assertEquals("%00%01", second.toString(true));
		// The String constructor with true reads back the form that toString(true) writes.
		assertEquals(second, new PrefixLabel("%00%01", true));

		try {
			// The first sublabel has no previous sibling.
			first.getPrevious();
			fail();
		} catch (LabelIDOutOfBoundsException e) {
		}
		try {
			// The label built from this single character has no next sibling.
			new PrefixLabel("\uffff", false).getNext();
			fail();
		} catch (LabelIDOutOfBoundsException e) {
		}
	}
}
