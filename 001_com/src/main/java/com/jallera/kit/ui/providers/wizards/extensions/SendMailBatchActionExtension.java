package com.jallera.kit.ui.providers.wizards.extensions;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMailForm;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.ui.providers.wizards.base.BaseBatchActionExtension;
import com.jallera.kit.utils.ExpressionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.Validate;

public class SendMailBatchActionExtension extends BaseBatchActionExtension {

	public SendMailBatchActionExtension(IConfiguration configuration, IResource resource,
			Map<String, String> parameters, String configurationPrefix, int reportLevel) {
		super(configuration, resource, parameters, configurationPrefix, reportLevel);
	}

	@Override
	public int onExecute(final IContext context, Map<String, Object> fields) {

		/* 1. Extracting provided parameters */
		String workflowUri	 		= getParameters().get("workflowUri");
		String emailPropertyName    = getParameters().get("emailPropertyName");
		String emailSubjectKey 		= getParameters().get("emailSubject");
		String emailFormName 		= getParameters().get("emailFormName");
		String emailComment 		= getParameters().get("emailComment");
		String emailLastMailingDate = getParameters().get("emailLastMailingDate");

		// These checks run outside the try below, so a missing parameter fails with
		// IllegalArgumentException rather than SDKException.
		Validate.notEmpty(workflowUri, "The workflowUri parameter should not be null or empty!");
		Validate.notEmpty(emailPropertyName, "The emailPropertyName parameter should not be null or empty!");
		Validate.notEmpty(emailSubjectKey, "The emailSubjectKey parameter should not be null or empty!");
		Validate.notEmpty(emailFormName, "The emailFormName parameter should not be null or empty!");
		Validate.notEmpty(emailComment, "The emailComment parameter should not be null or empty!");
		Validate.notEmpty(emailLastMailingDate, "The emailLastMailingDate parameter should not be null or empty!");
		
		/* 2. Checking that the property exists */
		if (!getResource().exists(emailPropertyName)) {
			throw new SDKException("Unable to find the following property: '" + emailPropertyName
					+ "'. Please, check the value of the 'emailPropertyName' parameter.", new String[] {});
		}

		/* 3. Load the definition of the e-mail property */
		IResourceDefinition resourceDefinition = getResource().getDefinition();
		IProperty property = resourceDefinition.getProperty(emailPropertyName);

		// Every failure from here on, including the Validate on the workflow and address encoding
		// errors, is rethrown wrapped in an SDKException.
		try {
			/* 4. Gather the needed values */
			IWorkflow workflow = (IWorkflow) getWorkflowModule().getElementByProtocolURI(workflowUri);

			Validate.notNull(workflow, "Unable to retrieve the workflow from '" + workflowUri
					+ "' ! Please, check the value of the 'workflowUri' parameter.");

			// The subject parameter is first evaluated as an expression against the context and
			// resource in the user's language, then resolved as a static string.
			String mailSubject = getWorkflowModule().getStaticString(ExpressionUtils
					.evaluate(emailSubjectKey, context, getResource(),
					context.getLanguage()));

			IMailForm mailForm = getWorkflowModule().getMailForm(context, workflow, emailFormName);
			String mailContent = getWorkflowModule().buildMailMessage(getResource(), mailForm, null);

			/* 5. Build and configure the e-mail message */
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties(), null));
			message.setSubject(mailSubject);
			message.setContent(mailContent, "text/html");

			// Build the sender address from the current user
			String fromEmail = context.getUser().getEmail();
			String fromLabel = context.getUser().getFullName();
			InternetAddress senderAddress = new InternetAddress(fromEmail, fromLabel);
			
			message.setFrom(senderAddress);

			/* 6. Now let's build the recipients list using the provided property */
			List<InternetAddress> internetAddresses = new ArrayList<InternetAddress>();
			extractInternetAddresses(emailPropertyName, property, internetAddresses);

			// If the property yields no addresses, the message is sent with an empty recipient
			// array.
			InternetAddress[] addressArray = new InternetAddress[internetAddresses.size()];
			internetAddresses.toArray(addressArray);

			// All the recipients are added as BCC
			message.setRecipients(Message.RecipientType.BCC, addressArray);
			message.setSentDate(new Date());

			/* 7. Send the message to the intended recipients */
			getPortalModule().send(message);

			/* 8. Configure the 'last mailing' field resource */
			if (getResource().exists(emailLastMailingDate)) {
				getResource().setValue(emailLastMailingDate, new Date());
			}

			/* 9. Create an history event */
			if (!(getResource() instanceof IWorkflowInstance)) {
				return getReportLevel();
			}

			buildHistoryEvent(context, emailComment, internetAddresses);

		} catch (Exception e) {
			throw new SDKException(e);
		}

		return getReportLevel();
	}

	/**
	 * Creates the content to be added as an history event for the workflow
	 * 
	 * @param context The current context
	 * @param emailComment The comment associated with this history event
	 * @param internetAddresses The list of mailing recipients.
	 */
	public void buildHistoryEvent(final IContext context, String emailComment, 
			List<InternetAddress> internetAddresses) throws WorkflowModuleException {
		// onExecute only calls this for workflow instances; any other resource makes this cast
		// throw ClassCastException.
		IWorkflowInstance workflowInstance = (IWorkflowInstance) getResource();

		// Fetch the action label key from the configuration
		String labelKey = getConfiguration().getStringUserProperty(getConfigurationPrefix() + ".label");
		String actionLabel  = getWorkflowModule().getStaticString(labelKey);
		StringBuffer sb = new StringBuffer();
		// Two addresses a@x and b@y produce "\n\ta@x\n\tb@y\n", which is passed as the argument of
		// the emailComment static string.
		int index = 0, size = internetAddresses.size();
		for (InternetAddress internetAddress : internetAddresses) {
			sb.append(index == 0 ? "\n\t" : "\t");
			sb.append(internetAddress.getAddress());
			sb.append(index++ == size ? "" : "\n");
		}
		String commentLabel = getWorkflowModule().getStaticString(emailComment, sb.toString());

		// Extract the current task instances and fetch the available history label
		Collection<ITaskInstance> taskInstances = CollectionUtils.cast(getWorkflowModule().getStartedTaskInstances(context, workflowInstance), ITaskInstance.class);
		StringBuffer sbTaskLabel = new StringBuffer();
		StringBuffer sbRoleLabel = new StringBuffer();
		index = 0;
		size = taskInstances.size();
		for (ITaskInstance taskInstance : taskInstances) {
			ITask task = taskInstance.getTask();
			// When started task instances exist, the configured label is replaced by the label of
			// the first action of the last task iterated.
			actionLabel = ((IAction) task.getActions().iterator().next()).getLabel();
			IOperatorRole operatorRole = task.getOperatorRole();

			sbTaskLabel.append(task.getName());
			sbTaskLabel.append(++index == size ? "" : "\n");
			// Tasks without an operator role add nothing to the role label.
			if (operatorRole != null) {
				sbRoleLabel.append(operatorRole.getLabel());
				sbRoleLabel.append(index == size ? "" : "\n");
			}
		}

		// Create Entry in the history
		getResource().getHistory().addEvent(actionLabel, sbTaskLabel.toString(),
				context.getUser(), context.getUser(), commentLabel, sbRoleLabel.toString());
	}

	/**
	 * Fills the list of recipients from the value of the given property.
	 * 
	 * @param emailPropertyName
	 * @param property
	 * @param internetAddresses
	 * @throws UnsupportedEncodingException
	 */
	public void extractInternetAddresses(String emailPropertyName,
			IProperty property, List<InternetAddress> internetAddresses)
					throws UnsupportedEncodingException {
		// Checking the property type and other criterias here...
		switch (property.getType()) {
		// A value "a@x;b@y" gives two addresses, each using the address as its display name.
		// String.split drops trailing empty parts, so "a@x;" gives one. A null value fails here.
		case 3: { // string
			// Fetching the property that contains the recipients information and building the addressing list 
			String emails = (String) getResource().getValue(emailPropertyName);

			// Fetch the e-mails from the resource. If more than one e-mail address, a separator is used (like ';')
			List<String> emailsList = Arrays.asList(emails.split(";"));
			for (String emailItem : emailsList) {
				internetAddresses.add(new InternetAddress(emailItem, emailItem)); // We don't have any defined name here. We use the e-mail address instead
			}
		} break;
		// Multiple values of any element type other than user add no recipients.
		case 100: { // multiple
			// Fetching the property that contains the recipients information and building the addressing list 
			switch (property.getElementType()) {
			case 2: { // user
				@SuppressWarnings("unchecked")
				Collection<IUser> users = (Collection<IUser>) getResource().getValue(emailPropertyName);
				for (IUser user : users) {
					internetAddresses.add(new InternetAddress(user.getEmail(), user.getFullName()));
				}
			} break;
			default: break;
			}
		} break;
		case 1: { // single element
			switch (property.getElementType()) {
			case 2: { // user
				IUser user = (IUser) getResource().getValue(emailPropertyName);
				internetAddresses.add(new InternetAddress(user.getEmail(), user.getFullName()));
			} break;
			default: break;
			}
		} break;
		default: break;
		}
	}

}
