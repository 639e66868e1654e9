/*
 * Checks that andThen appends a second iterator after a BasicIterator's own elements, with
 * uniqueness filtering and the IterationMap applied only to that first part.
 */
package seco.util.iterator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.junit.Test;

public class BasicIteratorTest {

	private static Iterator iterator(String values) {
		// Splits on single spaces, so "a b a" gives three elements.
		return Arrays.asList(values.split(" ")).iterator();
	}

	private static String list(Iterator iter) {
		LinkedList rv = new LinkedList();
		while (iter.hasNext())
			rv.add(iter.next());
		return rv.toString();
	}

	@Test
	public void andThenFollowsTheFilteredAndMappedElements() {
		// The repeated a is dropped, and c follows.
		assertEquals("[a, b, c]", list(BasicIterator.uniqueIterator(iterator("a b a")).andThen(iterator("c"))));
		BasicIterator mapped = new BasicIterator(iterator("a b"), new IterationMap() {
			public Object map(Object o) {
				return o + "!";
			}
		});
		// c comes through unmapped, because the map covers only the iterator it was built on.
		assertEquals("[a!, b!, c]", list(mapped.andThen(iterator("c"))));
	}
}
