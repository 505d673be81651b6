/*
 * Turns a field value into merge text for an Aspose Words document. For linked resources, workflow
 * instances and attachments it also writes into the document through the DocumentBuilder, at the
 * merge field named by fieldName. getValue dispatches on the value's type and recurses into
 * collection elements, while the private helpers either format a value or insert a styled
 * hyperlink or image. The workflow module is taken from Modules only where configuration or static
 * strings are needed, and it is released in a finally block each time.
 */
package com.jallera.kit.connectors.services.valuation.helpers;

import com.aspose.words.DocumentBuilder;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.utils.AsposeUtils;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * Class containing mailMerge values
 * 
 */
public class MailMergeValues {
	/**
	 * Property read for the title appended to linked resource and workflow instance names.
	 */
	private static final String SYS_TITLE = "sys_Title";

	private MailMergeValues() {

	}

	/**
	 * Retrieve an object and return its value. If needed, it will create a link to retrieve the resource.
	 * 
	 * @param resource
	 * @param documentBuilder
	 * @param value
	 * @param fieldName
	 * @param locale
	 * @return the value.
	 * @throws Exception
	 */
	public static Object getValue(final IResource resource, final DocumentBuilder documentBuilder, Object value,
			final String fieldName, final String locale) throws Exception {
		// Null stays null. Each branch replaces value with its text, with two exceptions: an
		// attachment object is returned unchanged after being written into the document, and a
		// collection of attachments or workflow instances returns the collection itself.
		if (value == null) {
			return null;
		} else if (value instanceof BigDecimal) {
			value = ((BigDecimal) value).toPlainString();
		} else if (value instanceof Period) {
			value = getPeriodValue((Period) value);
		} else if ((value instanceof IUser) || value instanceof IOrganization || value instanceof ILocalization
				|| value instanceof IGroup) {
			value = getDirectoryValue(value);
		} else if (value instanceof ILinkedResource) {
			value = getLinkedResourceValue(documentBuilder, (ILinkedResource) value, fieldName);
		} else if (value instanceof IWorkflowInstance) {
			value = getWorkflowInstanceValue(documentBuilder, (IWorkflowInstance) value, fieldName);
		} else if (value instanceof IAttachment) {
			getAttachmentValue(documentBuilder, (IAttachment) value, fieldName);
		} else if (value instanceof Collection) {
			if (((Collection) value).isEmpty()) {
				return null;
			}
			// The first element decides how the whole collection is handled, so a mixed collection
			// is treated by its first element's type.
			final Object object = ((Collection) value).iterator().next();
			if ((object instanceof IAttachment) || (object instanceof IWorkflowInstance)) {
				final Iterator iterator = ((Collection) value).iterator();
				while (iterator.hasNext()) {
					final Object object2 = iterator.next();
					// Each element is processed only for what it writes into the document. The
					// returned values are discarded.
					getValue(resource, documentBuilder, object2, fieldName, locale);
				}
			} else {
				IWorkflowModule workflowModule = null;
				String separator = "";
				try {
					workflowModule = Modules.getWorkflowModule();
					// Here elements are joined with the bare separator and no space. The separator
					// defaults to a comma.
					separator = workflowModule.getConfiguration().getStringProperty(
							"com.jallera.connector.aspose.collection.separator");
					if (StringUtils.isEmpty(separator)) {
						separator = ",";
					}
				} finally {
					Modules.releaseModule(workflowModule);
				}
				final StringBuilder textBuilder = new StringBuilder();
				final Iterator iterator = CollectionUtils.cast(value, Object.class).iterator();
				while (iterator.hasNext()) {
					final Object object2 = iterator.next();
					textBuilder.append(getValue(resource, documentBuilder, object2, fieldName, locale)).append(
							separator);
				}
				if (!CollectionUtils.cast(value, Object.class).isEmpty()) {
					// Drops the final separator by its length. For a and b with a semicolon, the
					// builder holds a;b; and is cut back to a;b.
					textBuilder.setLength(textBuilder.length() - separator.length());
					value = textBuilder.toString();
				}
			}
		} else if (value instanceof String) {
			// If the field has a list whose native type is 800, the stored value is replaced by
			// its label for the locale. Any exception leaves the raw value in place.
			try {
				final IList list = resource.getDefinition().getProperty(fieldName).getList();
				if ((list != null) && (((List) list.getNativeObject()).getType() == 800)) {
					value = ((List) list).getValueLabel((String) value, locale, true);
				}
			} catch (Exception localException) { /* nothing to do */
			}
			// Every string result, whether it came from a list or not, is passed through
			// AsposeUtils.fixStringValue.
			value = AsposeUtils.fixStringValue((String) value);
		}
		return value;
	}

	/**
	 * Retrieve the value of a linkedResource. A link to the resource is inserted at the merge field.
	 * 
	 * @param builder
	 * @param value
	 * @param fieldName
	 * @return the value
	 * @throws Exception
	 */
	private static String getLinkedResourceValue(final DocumentBuilder builder, final ILinkedResource value,
			final String fieldName) throws Exception {
		// The title is the name alone when sys_Title is null, otherwise the name, a colon and the
		// title.
		final String title = value.getValue(SYS_TITLE) == null ? value.getName() : value.getName() + " : "
				+ (String) value.getValue(SYS_TITLE);
		// The hyperlink is inserted only for catalogs of type 4. For other catalogs nothing is
		// written, but the model name is still returned.
		if (value.getCatalog().getType() == 4) {
			final String baseUrl = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl()
					+ "/navigation?class=resource&method=edit&object=";
			builder.moveToMergeField(fieldName);
			// The current font style is saved and restored around the insertion, so style 85
			// applies only to the hyperlink text.
			final int previousStyleIdentifier = builder.getFont().getStyleIdentifier();
			builder.getFont().setStyleIdentifier(85);
			// The link targets the resource edit page: the request's base URL plus the resource's
			// protocol URI.
			builder.insertHyperlink(title, baseUrl + value.getProtocolURI(), false);
			builder.getFont().setStyleIdentifier(previousStyleIdentifier);
		}
		return value.getDefinition().getName();
	}

	/**
	 * Retrieve the value of a IWorkflowInstance. A link to the instance is inserted at the merge field.
	 * 
	 * @param builder
	 * @param value
	 * @param fieldName
	 * @return the value
	 * @throws Exception
	 */
	private static String getWorkflowInstanceValue(final DocumentBuilder builder, final IWorkflowInstance value,
			final String fieldName) throws Exception {
		// Same title rule as for linked resources, but the treatment edit link is always inserted
		// and the model name returned.
		final String title = value.getValue(SYS_TITLE) == null ? value.getName() : value.getName() + " : "
				+ (String) value.getValue(SYS_TITLE);

		final String baseUrl = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl()
				+ "/navigation?class=treatment&method=edit&object=";
		builder.moveToMergeField(fieldName);
		final int previousStyleIdentifier = builder.getFont().getStyleIdentifier();
		builder.getFont().setStyleIdentifier(85);
		builder.insertHyperlink(title, baseUrl + value.getProtocolURI(), false);
		builder.getFont().setStyleIdentifier(previousStyleIdentifier);
		return value.getDefinition().getName();
	}

	/**
	 * Get the value of a directory object
	 * 
	 * @param value
	 * @return the value
	 */
	private static String getDirectoryValue(final Object value) {
		// Unrecognised types fall through to an empty string.
		String returnValue = "";
		if (value instanceof IUser) {
			returnValue = ((IUser) value).getFullName();
		} else if (value instanceof IGroup) {
			returnValue = ((IGroup) value).getLabel();
		} else if (value instanceof IOrganization) {
			returnValue = ((IOrganization) value).getLabel();
		} else if (value instanceof ILocalization) {
			returnValue = ((ILocalization) value).getLabel();
		}
		return returnValue;
	}

	/**
	 * Get the value of a period
	 * 
	 * @param period
	 * @return the value
	 */
	private static String getPeriodValue(final Period period) {
		final Date startDate = period.getStartDate();
		final Date endDate = period.getEndDate();
		String returnValue = "";
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			// Both dates are required. If either is missing, the result stays an empty string and
			// no configuration is read.
			if ((startDate != null) && (endDate != null)) {
				final String format = workflowModule.getConfiguration().getStringProperty(
						"com.jallera.connector.aspose.period.format");
				// An empty period.format property falls back to the platform's short date format.
				final DateFormat dateFormatter = StringUtils.isEmpty(format) ? DefaultFormatService.defaultFormat().getShortDateFormat()
						: new SimpleDateFormat(format);
				final String formattedStartDate = dateFormatter.format(startDate);
				final String formattedEndDate = dateFormatter.format(endDate);
				// The result is the FROM label, the start date, the TO label and the end date,
				// separated by single spaces.
				returnValue = workflowModule.getStaticString("LG_DATE_PERIOD_FROM") + " " + formattedStartDate + " "
						+ workflowModule.getStaticString("LG_DATE_PERIOD_TO") + " " + formattedEndDate;

			}
		} finally {
			Modules.releaseModule(workflowModule);
		}

		return returnValue;
	}

	/**
	 * Insert an attachment at the merge field, as an image or as a link
	 * 
	 * @param builder
	 * @param attachment
	 * @param fieldName
	 * @throws Exception
	 */
	private static void getAttachmentValue(final DocumentBuilder builder, final IAttachment attachment,
			final String fieldName) throws Exception {
		// A null stream means nothing is written to the document.
		final InputStream inputStream = attachment.getInputStream();
		if (inputStream != null) {
			try {

			BufferedImage img = null;

			// ImageIO.read returns null when no registered reader recognises the data, which sends
			// non-image files to the link branch.
			img = ImageIO.read(inputStream);

			// If img not null, then it's an image. Otherwise it's a file.
			if (img == null) {
				final String baseUrl = Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl();
				builder.moveToMergeField(fieldName);
				final int previousStyleIdentifier = builder.getFont().getStyleIdentifier();
				builder.getFont().setStyleIdentifier(85);

				final String attachmentUri = attachment.getURI();
				// AllowAnonymous is appended as a new query string, or as an extra parameter when
				// the URI already contains a question mark.
				final String allowAnonymousParameter = attachmentUri.contains("?") ? "&AllowAnonymous=true"
						: "?AllowAnonymous=true";

				builder.insertHyperlink(attachment.getName(), baseUrl + attachment.getURI() + allowAnonymousParameter,
						false);
				builder.getFont().setStyleIdentifier(previousStyleIdentifier);
			} else {
				builder.moveToMergeField(fieldName);
				builder.insertImage(img);
			}
			// A non-breaking space follows both the link and the image.
			builder.insertHtml("&nbsp;");
			} finally {
				// The stream is closed even if reading or insertion throws.
				inputStream.close();
			}
		}
	}
}
