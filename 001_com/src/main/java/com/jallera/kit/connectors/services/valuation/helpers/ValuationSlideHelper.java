package com.jallera.kit.connectors.services.valuation.helpers;

import com.aspose.slides.Collections.Generic.IGenericEnumerator;
import com.aspose.slides.IAutoShape;
import com.aspose.slides.IShape;
import com.aspose.slides.ISlide;
import com.aspose.slides.ITextFrame;
import com.aspose.slides.Presentation;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Classe de remplacement des ${...} par des valeurs provenant de l'instance.
 *
 */
public class ValuationSlideHelper {

	/**
	 * Création d'1 instance LOG.
	 */
	private static final Logger LOG = Logger.getLogger(ValuationSlideHelper.class);

	/**
	 * Slide Valorization.
	 * 
	 * @param context
	 *            - contexte
	 * @param presentation
	 *            - presentation
	 * @param workflowModule
	 *            - workflow
	 * @param resource
	 *            - resource
	 * @param language
	 *            - lagnage
	 * @throws Exception
	 *             Exception
	 */
	public static void slideValorization(IContext context, Presentation presentation, IWorkflowModule workflowModule, IResource resource, String language) throws Exception {
		/* Recherche le modele associe a l'instance */
		PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);

		// These stay null when no print model, model definition or extension is found, and the
		// slides are then filled without a model.
		String modelDefinitionBaseBookMarkExtension = null;
		Collection<String> modelDefinitionBookmarkExtensions = null;

		ModelDefinition modelDefinition = null;

		if (printModel != null) {
			modelDefinition = printModel.getModelDefinition();

			if (modelDefinition != null) {
				modelDefinitionBaseBookMarkExtension = modelDefinition.getExtension();
			}

			if (StringUtils.isNotEmpty(modelDefinitionBaseBookMarkExtension)) {
				try {
					Collection<String> extensionNames = new ArrayList<String>();
					extensionNames.add(modelDefinitionBaseBookMarkExtension);

					// If the extension classes cannot be loaded, the error is only logged and
					// every placeholder is still replaced.
					modelDefinitionBookmarkExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[] { IResource.class, ModelDefinition.class }, new Object[] { resource, modelDefinition }), String.class);

				} catch (Exception e) {
					// en cas d'erreur, pas d'arret de la gestion du marker
					LOG.error("Error in ValuationSlideHelper.slideValorization method : " + e.getClass() + " - " + e.getMessage());
				}
			}

		}

		/* init si evaluateValues == vraie */
		boolean evaluateValues = true;

		/* S'il y a une extension */
		if (CollectionUtils.isNotEmpty(modelDefinitionBookmarkExtensions)) {
			// A configured extension can veto filling altogether; when it returns false the
			// presentation is left untouched.
			evaluateValues = SDKExtensionHelper.fireBooleanEvent(modelDefinitionBookmarkExtensions, "evaluateValues", new Class[] { IResource.class }, new Object[] { resource });
		}

		/* Si evaluateValues est vrai */
		if (evaluateValues) {
			/* PATTERN "${ ... }" */
			int nbSlide = presentation.getSlides().size();
			if (nbSlide > 0) {
				for (int index = 0; index < nbSlide; index++) {

					/* Recupere la slide en cours */
					ISlide currentSlide = presentation.getSlides().get_Item(index);

					/* Bouclera l'ensemble des shapes de la slide pour y trouver des BM */
					IGenericEnumerator enumerator = currentSlide.getShapes().iterator();

					// Each shape is looked up first by its alternative text, then by its text
					// frame.
					while (enumerator.hasNext()) {

						/* Recupere l'objet en cours d'etude */
						IShape shp = (IShape) enumerator.next();

						/* Verifie qu'il s'agit bien d'un shape PowerPoint */
						if (shp instanceof IShape) {

							/* Recupere le texte alternatif du shape */
							String alternativeText = shp.getAlternativeText();

							/* Si le texte possede un bookmark specifique aux slides */
							if (isBookMark(alternativeText) && shp instanceof IAutoShape) {
								// A placeholder in the alternative text takes precedence over the
								// frame text. addValue casts the shape to IAutoShape, so only
								// auto shapes are filled.
								addValue(context, workflowModule, resource, language, alternativeText.trim(), modelDefinition, modelDefinitionBookmarkExtensions, shp);

							} // textAlternatif
							else {
								// Only auto shapes with a text frame are scanned for a placeholder
								// in their text.
								if (shp instanceof IAutoShape) {
									if (((IAutoShape) shp).getTextFrame() != null) {
										String textFrameText = ((IAutoShape) shp).getTextFrame().getText();

										/* Si le texte possede un bookmark specifique aux slides */
										if (isBookMark(textFrameText)) {

											/*
											 * Si le texte ne possede pas de texte alternatif : ajoute le
											 */
											if (alternativeText == null || StringUtils.isEmpty(alternativeText.trim())) {
												// Copying the placeholder into an empty alternative
												// text keeps it on the shape after addValue
												// overwrites the frame text with the value.
												shp.setAlternativeText(textFrameText.trim());
											}
											addValue(context, workflowModule, resource, language, textFrameText.trim(), modelDefinition, modelDefinitionBookmarkExtensions, shp);

										} // textFrameText
									} // getTextFrame != null
								} // shp instanceof IAutoShape
							}// textAlternatif
						} // shape == Ishape
					} // foreach shape
				}
			}
		}
	}

	/**
	 * Definit le type de valeur dans le cadre de texte.
	 * 
	 * @param resource
	 *            - resource
	 * @param resourceValue
	 *            - valeur_ressource
	 * @param textFrame
	 *            - frame_text
	 * @param fieldName
	 *            - nom_champs
	 * @param workflowModule
	 *            - module_workflow
	 * @param locale
	 *            - locale
	 * @throws Exception
	 *             Exception
	 */
	public static void setType(IResource resource, Object resourceValue, ITextFrame textFrame, String fieldName, IWorkflowModule workflowModule, String locale) throws Exception {
		/* Si la valeur n'est pas nul */
		if (resourceValue != null) {
			/* Si la valeur est une collection */
			if (resourceValue instanceof Collection) {
				/*
				 * recupere le separateur depuis un parametre si dispo ou definit a ","
				 */
				String separator = workflowModule.getConfiguration().getStringProperty("com.jallera.connector.aspose.collection.separator");
				// An unset or empty setting falls back to ",".
				if (StringUtils.isEmpty(separator)) {
					separator = ",";
				}

				StringBuilder textBuilder = new StringBuilder();

				@SuppressWarnings("unchecked")
				Collection<Object> values = (Collection<Object>) resourceValue;

				for (Object value : values) {
					String sValue = ConverterHelper.convertToString(workflowModule, resource, value, fieldName, locale);
					if (sValue == null) {
						sValue = value != null ? value.toString() : "";
					}
					textBuilder.append(sValue);
					textBuilder.append(separator);
					textBuilder.append(" ");
				}
				// Every value is followed by the separator and a space, so "A" and "B" give "A, B,
				// ". An empty collection gives empty text.
				textFrame.setText(textBuilder.toString());
			} else {
				/* Le converti entant que chaine si besoin */
				String sValue = ConverterHelper.convertToString(workflowModule, resource, resourceValue, fieldName, locale);

				if (sValue != null) {
					textFrame.setText(sValue);
				} else {
					/* Definit la valeur comme etant la valeur de la ressource */
					textFrame.setText(resourceValue.toString());
				}
			}
		} else {
			// A null value empties the frame so the placeholder text does not remain.
			textFrame.setText("");
		}
	}

	/**
	 * Verifie si la valeur est un bookmark.
	 * 
	 * @param textValue
	 *            - valeur txt
	 * @return bool - vrai ? faux
	 */
	public static boolean isBookMark(String textValue) {
		/* Si le texte est non null, ni empty et respectant les regles de BookMark */
		if (StringUtils.isNotEmpty(textValue) && textValue.trim().startsWith("${") && textValue.trim().endsWith("}")) {
			/* Retourne vraie */
			return true;
		}

		/* Retourne faux */
		return false;
	}

	/**
	 * Definit la valeur du text textValue dans la forme courante exemple : ${Client.Contact.FirstName} -> Robert.
	 * 
	 * @param context
	 *            - contexte
	 * @param workflowModule
	 *            - module_workflow
	 * @param resource
	 *            - resource
	 * @param language
	 *            - langage
	 * @param textValue
	 *            - valeur txt
	 * @param modelDefinition
	 *            - définition du modele
	 * @param modelDefinitionBookmarkExtensions
	 *            - extensions de marque de livre de définition de modèle
	 * @param shp
	 *            - shp
	 * @throws Exception
	 *             Exception
	 */
	public static void addValue(IContext context, IWorkflowModule workflowModule, IResource resource, String language, String textValue, ModelDefinition modelDefinition, Collection<String> modelDefinitionBookmarkExtensions, IShape shp) throws Exception {
		/* Retire le "${" et le "}" */
		String formulaValue = textValue.substring("${".length(), textValue.length() - 1);

		/* recupere la valeur de l'extension pour la cle courante */
		Object resourceValue = ModelUtils.getValueExtension(workflowModule, context, modelDefinition, modelDefinitionBookmarkExtensions, resource, formulaValue);

		/* Definit le champs si besoin (model)pour traduction */
		String fieldName = formulaValue;
		// Without a model, the placeholder key itself is used as the field name for conversion.
		if (modelDefinition != null) {
			/* Recupere le nom du champs */
			fieldName = modelDefinition.getFieldName(fieldName);
		}

		/* Ajoute le texte a traduire suivant son type si besoin */
		setType(resource, resourceValue, ((IAutoShape) shp).getTextFrame(), fieldName, workflowModule, language);
	}
}
