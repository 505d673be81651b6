package com.jallera.kit.connectors.services.valuation.helpers;

import com.aspose.cells.Picture;
import com.aspose.cells.PictureCollection;
import com.aspose.cells.Range;
import com.aspose.cells.Workbook;
import com.aspose.cells.WorkbookDesigner;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.aspose.bean.ModelDefinition;
import com.jallera.kit.aspose.utils.ModelUtils;
import com.jallera.kit.connectors.services.valuation.datatable.DataTableMap;
import com.jallera.kit.structs.PrintModelLink;
import com.jallera.kit.utils.storage.PrintModelLinkTableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * classe helper qui permet de dessiner le cellule dynamiques d'un excel en remplacement de l'ensemble des named ranges du workbook avec les
 * données de l'instance.
 *
 */
public class ValuationCellHelper {

	/**
	 * Création d'1 instance LOG.
	 */
	private static final Logger LOG = Logger.getLogger(ValuationCellHelper.class);

	/**
	 * Cell Valorization.
	 * 
	 * @param context
	 *            - contexte
	 * @param workBook
	 *            - workbook
	 * @param workflowModule
	 *            - workflow
	 * @param resource
	 *            - resource
	 * @param language
	 *            - langage
	 * @throws Exception
	 *             Exception
	 */
	public static void cellValorization(IContext context, Workbook workBook, IWorkflowModule workflowModule, IResource resource, String language) throws Exception {

		/* Recherche le modele associe a l'instance */
		PrintModelLink printModel = PrintModelLinkTableUtils.getPrintModelLinkResource(resource, language);
		// These stay null when no print model, model definition or extension is found, and the
		// rest of the method then runs without a model.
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

					// If the extension classes cannot be loaded, the error is only logged and the
					// extension list stays null, so every named range is still filled.
					modelDefinitionBookmarkExtensions = CollectionUtils.cast(SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[] { IResource.class, ModelDefinition.class }, new Object[] { resource, modelDefinition }), String.class);

				} catch (Exception e) {
					// en cas d'erreur, pas d'arret de la gestion du marker
					LOG.error("Error in ValuationCellHelper.cellValorization method : " + e.getClass() + " - " + e.getMessage());
				}
			}
		}

		/* init si evaluateValues == vraie */
		boolean evaluateValues = true;

		/* S'il y a une extension */
		if (CollectionUtils.isNotEmpty(modelDefinitionBookmarkExtensions)) {
			// A configured extension can veto filling altogether; when it returns false the
			// workbook is left untouched.
			evaluateValues = SDKExtensionHelper.fireBooleanEvent(modelDefinitionBookmarkExtensions, "evaluateValues", new Class[] { IResource.class }, new Object[] { resource });
		}

		/* Si evaluateValues est vrai */
		if (evaluateValues) {
			/* recherche les clefs */
			Range ranges[] = workBook.getWorksheets().getNamedRanges();

			// A workbook without named ranges is returned unchanged.
			if (ranges != null) {
				// Maps a linked property name to the child column names found in range names, in
				// range order.
				Map<String, Collection<String>> linkedResources = new HashMap<String, Collection<String>>();

				IResourceDefinition resourceDefinition = resource.getDefinition();

				for (int i = 0; i < ranges.length; i++) {

					Range range = ranges[i];
					String columnName = range.getName();

					if (StringUtils.isNotEmpty(columnName)) {
						// A name like "Lines__Amount" is not filled here; it is grouped as column
						// "Amount" under key "Lines" for the designer below.
						if (columnName.contains("__")) {
							String linkedPropertyName = columnName.split("__")[0];
							Collection<String> columns = linkedResources.get(linkedPropertyName);

							if (columns == null) {
								columns = new ArrayList<String>();
							}

							// Only the part between the first and second "__" is kept, so
							// "a__b__c" gives column "b", and a repeated name adds the same column
							// twice.
							String childColumnName = columnName.split("__")[1];

							columns.add(childColumnName);
							// The put is needed because a new list is created on the first
							// occurrence of each property.
							linkedResources.put(linkedPropertyName, columns);

						} // column name contains '__'
						else {

							/* Recupere la valeur pour la cle courante */
							Object resourceValue = ModelUtils.getValueExtension(workflowModule, context, modelDefinition, modelDefinitionBookmarkExtensions, resource, columnName);
							// Without a model, the range name itself is used as the field name for
							// conversion.
							String fieldName = columnName;

							/* Si un model */
							if (modelDefinition != null) {
								/* Recupere le nom du champs */
								fieldName = modelDefinition.getFieldName(columnName);
							}

							/* Definit sa valeur */
							if (resourceDefinition.getProperty(columnName) != null) {
								// The value is looked up for every simple range, but it is written
								// only when the resource definition has a property with exactly
								// the range name.
								setType(resource, resourceValue, range, fieldName, workflowModule, language);
							}
						}
					} // Column Not empty
				}

				// The designer is created only when at least one "__" range exists, and it runs
				// once after every data source is registered.
				if (!linkedResources.isEmpty()) {
					WorkbookDesigner designer = new WorkbookDesigner();
					designer.setWorkbook(workBook);

					for (Map.Entry<String, Collection<String>> entry : linkedResources.entrySet()) {
						String childPropertyName = entry.getKey();
						DataTableMap dataTable = new DataTableMap(workflowModule, context, resource, modelDefinition, childPropertyName, entry.getValue(), language);
						designer.setDataSource(childPropertyName, dataTable);
					}

					designer.process();
				}
			}
		}
	}

	/**
	 * Definit le type de valeur dans la range.
	 * 
	 * @param resource
	 *            - resource
	 * @param resourceValue
	 *            - valeur_ressource
	 * @param range
	 *            - range
	 * @param fieldName
	 *            - nom_champs
	 * @param workflowModule
	 *            - module_workflow
	 * @param locale
	 *            - locale
	 * @throws Exception
	 *             Exception
	 */
	public static void setType(IResource resource, Object resourceValue, final Range range, String fieldName, IWorkflowModule workflowModule, String locale) throws Exception {
		/* Si la valeur n'est pas nul */
		if (resourceValue != null) {
			// A single attachment becomes a picture or a hyperlink instead of text.
			if (resourceValue instanceof IAttachment) {
				setAttachmentType((IAttachment) resourceValue, range);
			} else if (resourceValue instanceof Collection) {
				/*
				 * recupere le separateur depuis un parametre si dispo ou definit a
				 * ","
				 */
				String separator = workflowModule.getConfiguration().getStringProperty("com.jallera.connector.aspose.collection.separator");
				// An unset or empty setting falls back to ",".
				if (StringUtils.isEmpty(separator)) {
					separator = ",";
				}

				StringBuilder textBuilder = new StringBuilder();

				@SuppressWarnings("unchecked")
				Collection<Object> values = (Collection<Object>) resourceValue;
				boolean isAttachment = false;

				for (Object value : values) {
					// Only the first attachment in a collection is placed; once one is placed, no
					// text is written to the range, even for later values.
					if (value instanceof IAttachment && !isAttachment) {
						isAttachment = true;
						setAttachmentType((IAttachment) value, range);
					} else {
						String sValue = ConverterHelper.convertToString(workflowModule, resource, value, fieldName, locale);
						if (sValue == null) {
							sValue = value != null ? value.toString() : "";
						}
						textBuilder.append(sValue);
						textBuilder.append(separator);
						textBuilder.append(" ");
					}
				}

				if (!isAttachment) {
					if (values.size() > 0) {
						// This removes the trailing separator and space: values "A" and "B" with
						// "," build "A, B, ", which becomes "A, B".
						range.setValue(textBuilder.substring(0, textBuilder.lastIndexOf(separator)));
					} else if (values.isEmpty()) {
						// An empty collection clears the cell.
						range.setValue("");
					}
				}

			} else {
				/* Le converti entant que chaine si besoin */
				String sValue = ConverterHelper.convertToString(workflowModule, resource, resourceValue, fieldName, locale);

				if (sValue != null) {
					range.setValue(sValue);
				} else {
					/* Definit la valeur comme etant la valeur de la ressource */
					range.setValue(resourceValue.toString());
				}
			}
		} else {
			// A null value clears the range instead of leaving the template text.
			range.setValue("");
		}
	}

	/**
	 * Definir le type de pièce jointe.
	 * 
	 * @param attachment
	 *            - piece_jointe
	 * @param range
	 *            - range
	 * @throws Exception
	 *             Exception
	 */
	public static void setAttachmentType(IAttachment attachment, Range range) throws Exception {
		/* Si la piece jointe est un DBFile */
		if (attachment instanceof DBFile) {
			/* Recupere les images de la worksheet */
			PictureCollection pictureCollection = range.getWorksheet().getPictures();

			/* Ajoute un element dessus */
			int pictureIndex = pictureCollection.add(range.getFirstRow(), range.getFirstColumn(), ((DBFile) attachment).getPhysicalPath());

			/* Recupere la picture qui vient d'etre ajouter */
			Picture picture = pictureCollection.get(pictureIndex);

			/* recupere le nombre d'image */
			int picturesCount = pictureCollection.getCount();

			/*
			 * Si des images sont deja placees a l'endroit de la cellule courante,
			 * elles sont supprimees au profit de la nouvelle
			 */
			if (picturesCount > 0) {
				/* Liste d'element a supprimer */
				List<Integer> picturesToRemove = new ArrayList<Integer>();
				// Tracks each picture's position in iteration order so it can be removed by index
				// afterwards.
				int index = 0;

				/* Recherche les elements a supprimer */
				for (Iterator<Picture> it = pictureCollection.iterator(); it.hasNext();) {
					Picture curs = it.next();

					/* Meme position que la nouvelle image, mais pas la nouvelle image elle-meme */
					if (curs.getX() == picture.getX() && curs.getY() == picture.getY() && curs.getId() != picture.getId()) {
						// Indexes are collected first and removed in a second loop, so the
						// collection is not changed while it is being iterated.
						picturesToRemove.add(index);
					}

					index = index + 1;
				}

				/* Suppression des elements */
				for (int i = picturesToRemove.size() - 1; i >= 0; i--) {
					Integer pictureToRemove = picturesToRemove.get(i);
					pictureCollection.removeAt(pictureToRemove);
				}
			}
		} else if (Navigator.getNavigator() != null) {

			// Attachments that are not DBFile become a hyperlink to the base URL plus the
			// attachment URI, labelled with its name. With no Navigator, nothing is written.
			String baseUrl = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
			range.getWorksheet().getHyperlinks().add(range.getName(), range.getName(), baseUrl + attachment.getURI(), attachment.getName(), "");
		}
	}

}
