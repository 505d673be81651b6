/*
 * Tests three name validators by running each through the inherited run helper, naming the
 * validator by its class name, with one value that passes and others that fail. The file-centre
 * case also checks the third entry of the host's report after the refused value, and asks the
 * validator directly for its French message.
 */
package com.jallera.kit.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jallera.kit.KitTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class ValidatorsTest extends KitTest {

	@Test
	void fileCenterNameRefusesForbiddenCharactersWithAMessageInTheLanguage() throws Exception {
		assertEquals(true, run("com.jallera.kit.validators.FileCenterNodeNameValidator", "report.pdf"));
		assertEquals(false, run("com.jallera.kit.validators.FileCenterNodeNameValidator", "a:b"));
		// The refused "a:b" is expected to leave its message in the host's report at index 2, so
		// the expected text lists every forbidden character.
		assertEquals("error message: A name may not hold any of \\ / : * < > | \" ?", host.getReport().get(2));
		// The message is picked by the language code given with an empty list, and the French text
		// names the same characters as the English one.
		assertEquals("Un nom ne peut contenir aucun de \\ / : * < > | \" ?", new FileCenterNodeNameValidator().getErrorMessage(List.of(), "fr"));
	}

	@Test
	void firstNameStartsWithACapitalAndGoesOn() throws Exception {
		assertEquals(true, run("com.jallera.kit.validators.FirstNameValidator", "Jo"));
		assertEquals(false, run("com.jallera.kit.validators.FirstNameValidator", "jo"));
		// A lone capital is refused, so a first name needs at least one character after its
		// capital.
		assertEquals(false, run("com.jallera.kit.validators.FirstNameValidator", "J"));
	}

	@Test
	void lastNameIsInCapitals() throws Exception {
		assertEquals(true, run("com.jallera.kit.validators.LastNameValidator", "DUPONT"));
		// A name with lowercase letters after its capital is refused, so every letter must be a
		// capital.
		assertEquals(false, run("com.jallera.kit.validators.LastNameValidator", "Dupont"));
		assertEquals(false, run("com.jallera.kit.validators.LastNameValidator", "text:"));
	}
}
