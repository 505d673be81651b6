/*
 * Drives the reference generator, the test-reference extension and the serial review workflow
 * extension through run, against the connectors data set that data() names. Each call passes the
 * full class name, then words that pick the instance and the actions to take. Values written by
 * one run, such as the chrono counter and the review queue, are read by the next run in the same
 * test. Assertions read the run's return value, printed lines, or fields read back from the
 * instance.
 */
package com.jallera.kit.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

/** The reference generator, its test extension and the serial workflow extension. */
class ReferencesAndSerialTest extends KitTest {

	/**
	 * Package prefix joined to simple class names, so each run names a reference extension in
	 * full.
	 */
	private static final String REFERENCE = "com.jallera.kit.extensions.reference.";

	@Override
	protected String data() {
		return "../example/connectors.json";
	}

	@Test
	void referenceHoldsListLabelBookmarkFormulaAndChrono() throws Exception {
		// The reference joins a prefix, the list label, the bookmark, a formula result and a
		// chrono; the second run differs only in the chrono, which goes from 0001 to 0002.
		assertEquals("REQ-France-Supply contract-2000-0001", run(REFERENCE + "CustomReferenceGenerator", "instance:REQ-1", "format=country"));
		assertEquals("REQ-France-Supply contract-2000-0002", run(REFERENCE + "CustomReferenceGenerator", "instance:REQ-1", "format=country"));
	}

	@Test
	void testFormulaDecidesWhetherAReferenceIsGenerated() throws Exception {
		// Only REQ-1 with format=country yields true; changing either the instance or the format
		// makes the test formula come out false.
		assertEquals(true, run(REFERENCE + "CustomTestReferenceGeneratorExtension", "instance:REQ-1", "format=country"));
		assertEquals(false, run(REFERENCE + "CustomTestReferenceGeneratorExtension", "instance:REQ-2", "format=country"));
		assertEquals(false, run(REFERENCE + "CustomTestReferenceGeneratorExtension", "instance:REQ-1", "format=yes"));
		assertEquals(false, run(REFERENCE + "CustomTestReferenceGeneratorExtension", "instance:REQ-1", "format=untested"));
	}

	@Test
	void reviewGoesToOneOperatorAfterAnother() throws Exception {
		// Submit sends the review to the first operator in the queue, and each Accept passes it to
		// the next one; after the last Accept the queue field reads as an empty list.
		run("com.jallera.kit.extensions.workflow.SerialBehaviorWorkflowExtension", "instance:REV-1", "Submit", "Accept", "Accept");
		assertTrue(printed("Review goes to [alice]") && printed("Review ended with Accept by alice") && printed("Review goes to [bob]"));
		assertEquals("[]", String.valueOf(ConnectorsTest.resource("REV-1").getValue("fldQueue")));
	}

	@Test
	void reviewGoesToTheRoleWhenTheSerialFlagIsOff() throws Exception {
		// REV-2 has the serial flag off in the data set, so Submit sends the review to the whole
		// role at once.
		run("com.jallera.kit.extensions.workflow.SerialBehaviorWorkflowExtension", "instance:REV-2", "Submit");
		assertTrue(printed("Review goes to [jdoe, alice, bob]"));
	}

	@Test
	void reviewGoesOnWhenTheSerialFlagOrTheQueueIsUnset() throws Exception {
		// A cleared serial flag must act like an off flag: the review goes to the role and the
		// first Accept ends it.
		ConnectorsTest.resource("REV-2").setValue("fldSerial", null);
		run("com.jallera.kit.extensions.workflow.SerialBehaviorWorkflowExtension", "instance:REV-2", "Submit", "Accept");
		assertTrue(printed("Review goes to [jdoe, alice, bob]") && printed("Review ended with Accept by jdoe"));
		// A null queue on REV-1 must not stop the flow: Reassign followed by Accept still ends the
		// review.
		ConnectorsTest.resource("REV-1").setValue("fldQueue", null);
		run("com.jallera.kit.extensions.workflow.SerialBehaviorWorkflowExtension", "instance:REV-1", "Submit", "Reassign", "Accept");
		assertTrue(printed("Review ended with Accept"));
	}
}
