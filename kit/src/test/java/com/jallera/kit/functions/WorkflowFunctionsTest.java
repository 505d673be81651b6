/*
 * Checks workflow functions by class name on the instances LV-1 and LV-2. The tests cover whether
 * a task is active or late, a task's age in a given unit, reading stored resources through an
 * expression, summing a view column over an open document, and running a script against a view
 * row. The assertions show that LV-1 has an active, late task aged 25 hours and a history of more
 * than eleven entries, while LV-2 has neither an active nor a late task and a history of two
 * entries.
 */
package com.jallera.kit.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.jallera.kit.KitTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorkflowFunctionsTest extends KitTest {

	/**
	 * Joined with a simple class name to form the fully qualified name that run() is given.
	 */
	private static final String PACKAGE = "com.jallera.kit.functions.";

	@Test
	void taskIsActiveOnlyWhileStarted() throws Exception {
		assertEquals(true, run(PACKAGE + "IsTaskInstanceActive", "instance:LV-1", "Validate"));
		assertEquals(false, run(PACKAGE + "IsTaskInstanceActive", "instance:LV-2", "Validate"));
	}

	@Test
	void emptyTaskNameIsRefusedWhileValidating() {
		// An empty task name is refused with SDKException when validation=true is given.
		assertThrows(SDKException.class, () -> run(PACKAGE + "IsTaskInstanceActive", "instance:LV-1", "text:", "validation=true"));
	}

	@Test
	void taskIsLateOncePastItsDueDate() throws Exception {
		assertEquals(true, run(PACKAGE + "IsTaskInstanceLate", "instance:LV-1"));
		assertEquals(false, run(PACKAGE + "IsTaskInstanceLate", "instance:LV-2"));
	}

	@Test
	void taskAgeIsGivenInTheUnitAskedOrInRoundedDays() throws Exception {
		// An age of 25 hours gives 25 as a Long in HOUR and 1 in DAY. The lowercase "week" gives
		// an Integer 1 instead, the rounded-day form, because 25 hours rounds to 1 day.
		assertEquals(25L, run(PACKAGE + "TaskInstanceDuration", "instance:LV-1", "HOUR"));
		assertEquals(1L, run(PACKAGE + "TaskInstanceDuration", "instance:LV-1", "DAY"));
		assertEquals(1, run(PACKAGE + "TaskInstanceDuration", "instance:LV-1", "week"));
	}

	@Test
	void storedResourceIsReadThroughTheExpression() throws Exception {
		// The expression "previous" reads sys_Title from the stored resource. LV-2 gives an empty
		// string rather than null, the expression "days" is refused with SDKException, and a
		// "null" instance is refused with IllegalArgumentException.
		assertEquals("Holidays in March", run(PACKAGE + "ToResourceFunction", "instance:LV-1", "previous", "sys_Title"));
		assertEquals("", run(PACKAGE + "ToResourceFunction", "instance:LV-2", "previous", "sys_Title"));
		assertThrows(SDKException.class, () -> run(PACKAGE + "ToResourceFunction", "instance:LV-1", "days", "sys_Title"));
		assertThrows(IllegalArgumentException.class, () -> run(PACKAGE + "ToResourceFunction", "null", "previous", "sys_Title"));
	}

	@Test
	void storedResourcesAreReadUpToElevenThenCut() throws Exception {
		// LV-2's two entries come back whole.
		assertEquals(List.of("June", "July"), run(PACKAGE + "ToResourcesFunction", "instance:LV-2", "history", "sys_Title"));
		// LV-1 has more than eleven entries, so the first eleven are kept (index 10 is "November")
		// and a twelfth "..." marks the cut, giving 12 items in all.
		List<?> months = new ArrayList<>((java.util.Collection<?>) run(PACKAGE + "ToResourcesFunction", "instance:LV-1", "history", "sys_Title"));
		assertEquals(12, months.size());
		assertEquals("November", months.get(10));
		assertEquals("...", months.get(11));
	}

	@Test
	void viewColumnIsSummedOverTheRowsOfTheOpenDocument() throws Exception {
		// The result is a float sum of the column over the rows that belong to the document passed
		// as document=.
		assertEquals(60.0f, run(PACKAGE + "ViewColumnCount", "view:RequestLines", "amount", "document=instance:LV-1"));
		assertEquals(6.0f, run(PACKAGE + "ViewColumnCount", "view:OpenRequests", "days", "document=instance:LV-2"));
	}

	@Test
	void scriptSeesTheUserAndTheRowOfTheView() throws Exception {
		// row= selects the view row the script runs on. The script is given iUser, and
		// iStorageResource or iLinkedResource depending on the kind of row, so 20 doubled gives
		// 40.0.
		assertEquals("jdoe", run(PACKAGE + "ExtendedScriptFunction", "iUser.getLogin()", "row=instance:LV-2"));
		assertEquals(40.0, run(PACKAGE + "ExtendedScriptFunction", "iStorageResource.getValue('amount') * 2", "row=resource:LINE-2"));
		assertEquals("Agreed with the team", run(PACKAGE + "ExtendedScriptFunction", "iLinkedResource.getValue('text')", "row=resource:COMMENT-1"));
	}

	@Test
	void scriptGivesNothingOutsideAViewOrWhenItFails() throws Exception {
		// Without a row, and when the script calls a method that does not exist, the function
		// returns null instead of throwing.
		assertNull(run(PACKAGE + "ExtendedScriptFunction", "iUser.getLogin()"));
		assertNull(run(PACKAGE + "ExtendedScriptFunction", "iUser.noSuchMethod()", "row=instance:LV-2"));
	}
}
