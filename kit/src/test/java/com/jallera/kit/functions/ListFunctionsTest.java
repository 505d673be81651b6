/*
 * Calls list and text helper functions through KitTest.run with arguments written as "list:a,b",
 * "null", "text:" or plain text, and compares the returned values. CountIf is checked per
 * operator, ExtendedToArray for null and repeated entries, Intersection and Union for order and
 * repeats, IsEmpty and IsNull for the kinds of value they accept, and Middle for index ranges that
 * fit or do not. One test also calls UnionFunction.execute directly to show how it treats a sorted
 * set.
 */
package com.jallera.kit.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jallera.kit.KitTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListFunctionsTest extends KitTest {

	/**
	 * Joined with a simple class name to form the fully qualified name that run() is given.
	 */
	private static final String PACKAGE = "com.jallera.kit.functions.";

	@Test
	void countIfComparesNumbersAndTextsUnderTheOperator() throws Exception {
		assertEquals(2, run(PACKAGE + "CountIfFunction", "list:1,5,9", "greaterThan", "4"));
		assertEquals(2, run(PACKAGE + "CountIfFunction", "list:1,5,9", "LowerOrEquals", "5"));
		assertEquals(1, run(PACKAGE + "CountIfFunction", "list:Hello,x", "contains", "ELL"));
		assertEquals(1, run(PACKAGE + "CountIfFunction", "list:Hello,x", "notEquals", "HELLO"));
	}

	@Test
	void countIfRefusesAnUnknownOperatorOnlyWhenThereIsSomethingToCount() throws Exception {
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "CountIfFunction", "list:1", "foo", "4"));
		// With nothing to count, the result is 0 before the unknown operator "foo" is ever
		// checked.
		assertEquals(0, run(PACKAGE + "CountIfFunction", "list:", "foo", "4"));
	}

	@Test
	void toArrayKeepsTheNonNullArgumentsAndDropsRepeatsOnRequest() throws Exception {
		// A first argument of true removes repeats ("a", "a", "b" becomes "a", "b"); false keeps
		// them; the "null" argument is dropped in both cases.
		assertEquals(List.of("a", "b"), run(PACKAGE + "ExtendedToArrayFunction", "true", "a", "null", "a", "b"));
		assertEquals(List.of("a", "a", "b"), run(PACKAGE + "ExtendedToArrayFunction", "false", "a", "null", "a", "b"));
	}

	@Test
	void intersectionKeepsWhatEveryArgumentHolds() throws Exception {
		// Only "b" and "c" are held by all three lists, and the expected order c, b is the order
		// of the last list.
		assertEquals(List.of("c", "b"), run(PACKAGE + "IntersectionFunction", "list:a,b,c", "list:b,c,d", "list:c,b"));
		// The plain argument "b" shares nothing with the list "a", so the result is an empty list
		// and not null.
		assertEquals(List.of(), run(PACKAGE + "IntersectionFunction", "list:a", "b"));
	}

	@Test
	void unionFlattensListsAndDropsRepeats() throws Exception {
		assertEquals(List.of("a", "b", "c", "d"), run(PACKAGE + "UnionFunction", "list:a,b", "list:b,c", "d"));
		// Called directly with a TreeSet, whose sorted iteration gives "a", "b", after which "c"
		// is added.
		assertEquals(List.of("a", "b", "c"), UnionFunction.execute(new java.util.TreeSet<>(List.of("b", "a")), "c"));
	}

	@Test
	void isEmptyAcceptsOnlyTextsAndCollections() throws Exception {
		assertEquals(true, run(PACKAGE + "IsEmptyFunction", "text:"));
		assertEquals(false, run(PACKAGE + "IsEmptyFunction", "list:x"));
		// A number is neither text nor a collection, so it is refused instead of being reported as
		// not empty.
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "IsEmptyFunction", "5"));
	}

	@Test
	void isNullTellsNullApart() throws Exception {
		assertEquals(true, run(PACKAGE + "IsNullFunction", "null"));
		assertEquals(false, run(PACKAGE + "IsNullFunction", "x"));
	}

	@Test
	void middleCutsTheTextOrKeepsItWhenTheIndexesDoNotFit() throws Exception {
		assertEquals("bcd", run(PACKAGE + "MiddleFunction", "abcdef", "1", "4"));
		assertEquals("abcdef", run(PACKAGE + "MiddleFunction", "abcdef", "4", "1"));
		assertEquals("abcdef", run(PACKAGE + "MiddleFunction", "abcdef", "0", "7"));
	}

	@Test
	void toArrayGivesNothingWhileValidating() throws Exception {
		// In validation mode the function returns null instead of building the list.
		assertNull(run(PACKAGE + "ExtendedToArrayFunction", "true", "a", "validation=true"));
	}
}
