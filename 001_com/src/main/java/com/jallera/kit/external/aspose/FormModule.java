package com.jallera.kit.external.aspose;

import com.aspose.words.Document;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.jallera.kit.external.aspose.forms.Form;

import java.io.InputStream;

import org.apache.commons.lang.Validate;

/**
 * Static entry points that open a Word document with Aspose.Words, from a file name, a stream or
 * an attachment, and wrap it in a Form whose content controls can then be filled by tag name.
 */
public class FormModule {

	/**
	 * Charge un formulaire vierge au moyen du fichier contenu dans le fichier spécifié.
	 * 
	 * @param fileName le nom du fichier
	 * @return le formulaire
	 * @throws Exception si une erreur se produit
	 */
	public static Form loadForm(String fileName) throws Exception {

		// Validate.notNull throws IllegalArgumentException with this message, so a null name fails
		// before Aspose tries to open anything.
		Validate.notNull(fileName, "The 'fileName' parameter should not be null!");

		Document document = loadDocument(fileName);

		return new Form(document);
	}

	/**
	 * Charge un formulaire vierge au moyen du fichier contenu dans le stream.
	 * 
	 * @param inputStream le stream
	 * @return le formulaire
	 * @throws Exception si une erreur se produit
	 */
	public static Form loadForm(InputStream inputStream) throws Exception {

		Validate.notNull(inputStream, "The 'inputStream' parameter should not be null!");

		Document document = loadDocument(inputStream);

		return new Form(document);
	}

	/**
	 * Charge un formulaire vierge au moyen du stream de l'attachment.
	 * 
	 * @param attachment l'attachment
	 * @return le formulaire
	 * @throws Exception si une erreur se produit
	 */
	public static Form loadForm(IAttachment attachment) throws Exception {

		Validate.notNull(attachment, "The 'attachment' parameter should not be null!");

		// The attachment's stream goes through the stream overload, so a null stream is rejected
		// there with IllegalArgumentException.
		try (InputStream inputStream = attachment.getInputStream()) {
			return loadForm(inputStream);
		}
	}

	/**
	 * Charge un formulaire vierge au moyen du stream de l'attachment du resource contenu la field.
	 * 
	 * @param resource le resource
	 * @param fieldName le nom de la field
	 * @return le formulaire ou null si la field ne contient pas d'attachment
	 * @throws Exception si une erreur se produit
	 */
	public static Form loadFormFromField(IResource resource, String fieldName) throws Exception {

		Validate.notNull(resource, "The 'resource' parameter should not be null!");
		Validate.notEmpty(fieldName, "The 'fieldName' parameter should not be empty or null!");

		// The field value is cast without a check, so a field holding anything other than an
		// IAttachment throws ClassCastException.
		IAttachment attachment = (IAttachment) resource.getValue(fieldName);

		// An empty field gives null instead of an exception, so callers must test the result.
		if (attachment == null) {

			return null;
		}

		try (InputStream inputStream = attachment.getInputStream()) {
			return loadForm(inputStream);
		}
	}

	private static Document loadDocument(String fileName) throws Exception {

		return new Document(fileName);
	}

	private static Document loadDocument(InputStream inputStream) throws Exception {

		return new Document(inputStream);
	}
}
