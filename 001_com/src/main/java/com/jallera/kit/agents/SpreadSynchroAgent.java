/*
 * Pushes every directory user that has an email address to a remote customer API. init loads the
 * endpoints, the key pair, the date format, the name of the extended attribute holding the remote
 * id, the debug flag and the field mappings, then fetches the remote custom-field list to map
 * names to ids, so it must run before synchronizeUser. synchronizeUser builds a {"customer":
 * {...}} body through fillParameters and evaluate, POSTs it for users with no stored remote id and
 * PUTs it to the id URL otherwise, then stores the id returned for new users. A failing user is
 * reported and the loop goes on.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.HttpUtils;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.tools.ConverterService;
import com.jallera.kit.agents.base.ExtendedAgent;
import com.jallera.kit.utils.ExpressionUtils;

import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

public class SpreadSynchroAgent extends ExtendedAgent {

	private static final Logger LOG = Logger.getLogger(SpreadSynchroAgent.class);

	/**
	 * Both keys are joined as "public:private" and Base64-encoded into a Basic authorization
	 * header for every request.
	 */
	protected String spreadPublicKey = null;
	protected String spreadPrivateKey = null;
	protected String spreadCustomerUrl = null;
	protected String spreadCustomFieldsUrl = null;
	protected DateFormat defaultFormatDate;
	/**
	 * Name of the user extended attribute that holds the remote customer id; an empty value means
	 * the user has not been created remotely yet.
	 */
	protected String spreadIdFieldName;

	/**
	 * Keyed by remote field name; each entry holds the expression evaluated on the user, an
	 * optional date format and the value to send when the result is empty.
	 */
	protected Map<String, FieldElement> spreadCustomFields = new HashMap<String, FieldElement>();
	protected Map<String, FieldElement> spreadFields = new HashMap<String, FieldElement>();
	/**
	 * Maps a remote custom-field name to its remote id, filled by fillCustomFieldIds during init.
	 */
	protected Map<String, String> spreadCustomFieldsFromName = new HashMap<String, String>();

	protected boolean debugMode = false;

	/**
	 * init variables, get users and for each users, synchronize with Spread
	 *
	 */
	protected void execute() {

		// init variables
		init();
		// Users are listed in the sysadmin context so the whole directory is scanned.
		IContext context = getDirectoryModule().getContextByLogin("sysadmin");
		Collection<? extends IUser> users = getDirectoryModule().getUsers(context);

		for (IUser user : users) {
			// Users with no email are skipped without any report entry.
			if (StringUtils.isNotEmpty(user.getEmail())) {
				try {
					synchronizeUser(user);
				} catch (Exception e) {
					// The error goes into the agent report and the loop continues with the next
					// user.
					getReport().addError(
							"failed to synchronize user : " + user.getLogin() + " (" + e.getMessage() + ")");
				}
			}
		}
	}

	/**
	 * Init the class variables from the agent configuration parameters
	 */
	protected void init() {
		Element configuration = getConfiguration();

		// we get spread url of customers
		Element element = XMLUtils.selectChildElement(configuration, new String[] { "spread-customer-url" });
		// Each required element throws SDKException when missing, and Validate.notEmpty throws
		// IllegalArgumentException when it is present but blank.
		if (element == null) {
			throw new SDKException("unable to find spread-customer-url configuration");
		}
		spreadCustomerUrl = element.getTextContent();
		Validate.notEmpty(spreadCustomerUrl, "The property spread-customer-url is empty");

		// we get spread url of customfields
		element = XMLUtils.selectChildElement(configuration, new String[] { "spread-customFields-url" });
		if (element == null) {
			throw new SDKException("unable to find spread-customFields-url configuration");
		}
		spreadCustomFieldsUrl = element.getTextContent();
		Validate.notEmpty(spreadCustomFieldsUrl, "The property spread-customFields-url is empty");

		// we get spread public key
		element = XMLUtils.selectChildElement(configuration, new String[] { "spread-public-key" });
		if (element == null) {
			throw new SDKException("unable to find spread-public-key configuration");
		}
		spreadPublicKey = element.getTextContent();
		Validate.notEmpty(spreadPublicKey, "The property spread-public-key is empty");

		// we get spread private key
		element = XMLUtils.selectChildElement(configuration, new String[] { "spread-private-key" });
		if (element == null) {
			throw new SDKException("unable to find spread-private-key configuration");
		}
		spreadPrivateKey = element.getTextContent();
		Validate.notEmpty(spreadPrivateKey, "The property spread-private-key is empty");

		// we get default format date
		element = XMLUtils.selectChildElement(configuration, new String[] { "default-format-date" });
		if (element != null && StringUtils.isNotEmpty(element.getTextContent())) {
			// The pattern is used for date values whose field mapping has no format of its own.
			defaultFormatDate = new SimpleDateFormat(element.getTextContent());
		} else {
			defaultFormatDate = new SimpleDateFormat("yyyy-MM-dd");
		}

		// we get wellavan field name for spread id
		element = XMLUtils.selectChildElement(configuration, new String[] { "wellavan-field-name-user-spread-id" });
		if (element == null) {
			throw new SDKException("unable to find wellavan-field-name-user-spread-id configuration");
		}
		spreadIdFieldName = element.getTextContent();
		Validate.notEmpty(spreadIdFieldName, "The property wellavan-field-name-user-spread-id is empty");

		// we get mode debug
		element = XMLUtils.selectChildElement(configuration, new String[] { "debug" });
		// Debug output is only enabled by the text "true", in any letter case.
		if (element != null && StringUtils.isNotEmpty(element.getTextContent())
				&& StringUtils.equalsIgnoreCase("true", element.getTextContent())) {
			debugMode = true;
		}

		// init fields field
		List<Element> fields = XMLUtils.selectChildNodes(configuration, "fields", "field");
		// Reads <fields><field name=... wellavan-field=... format=... emptyValue=.../></fields>
		// into spreadFields.
		fillMap(fields, spreadFields);

		// we get all custom-fields to set and fill spreadCustomFields
		List<Element> customFields = XMLUtils.selectChildNodes(configuration, "custom-fields", "custom-field");
		// Custom fields use the same attributes under <custom-fields>; their names are later
		// translated to remote ids.
		fillMap(customFields, spreadCustomFields);

		// we fill customFieldsIds
		fillCustomFieldIds();
	}

	/**
	 * 
	 * @param user
	 * @throws SDKException
	 */
	protected void synchronizeUser(IUser user) throws SDKException {

		// Every failure below, including the SDKExceptions thrown here, is rethrown as a new
		// SDKException carrying only the message.
		try {

			JsonObject jsonObject = null;
			URL url = new URL(spreadCustomerUrl);

			// if form wellavan, a spread id is present, then, it's an update
			// else, it's a create
			String spreadUserId = (String) user.getExtendedAttributes().getValue(spreadIdFieldName);
			// A stored remote id means update: e.g. id "42" sends to spreadCustomerUrl + "/42" and
			// also puts "id":"42" in the body.
			if (StringUtils.isNotEmpty(spreadUserId)) {
				url = new URL(spreadCustomerUrl + "/" + spreadUserId);
			}

			// define info log
			if (StringUtils.isNotEmpty(spreadUserId)) {
				getReport().addInfo("Synchronizing updated user :  " + user.getLogin());
			} else {
				getReport().addInfo("Synchronizing created user :  " + user.getLogin());
			}

			// Authorization field in HTTP header
			Map<String, String> headers = new HashMap<String, String>();
			// Base64 of "public:private" encoded as UTF-8, as HTTP Basic authentication expects.
			byte[] message = Base64.encodeBase64((spreadPublicKey + ":" + spreadPrivateKey).getBytes("UTF-8"));
			headers.put("Authorization", "Basic " + new String(message));

			// set params
			JsonObjectBuilder fieldsBuilder = Json.createObjectBuilder();
			if (StringUtils.isNotEmpty(spreadUserId)) {
				fieldsBuilder.add("id", spreadUserId);
			}
			this.fillParameters(user, fieldsBuilder, spreadFields, false);

			// if customFields exist, we fill
			if (!spreadCustomFields.isEmpty()) {

				JsonObjectBuilder customFieldsBuilder = Json.createObjectBuilder();
				this.fillParameters(user, customFieldsBuilder, spreadCustomFields, true);
				// Custom fields are nested under "custom_fields", keyed by remote id where one is
				// known.
				fieldsBuilder.add("custom_fields", customFieldsBuilder);
			}

			JsonObject fieldsJsonObject = fieldsBuilder.build();
			JsonObjectBuilder customerBuilder = Json.createObjectBuilder();
			customerBuilder.add("customer", fieldsJsonObject);

			String sJson = "";
			// POST returns a parsed object. The PUT answer is a string and is parsed here, and
			// both paths fill sJson with the body sent.
			if (StringUtils.isEmpty(spreadUserId)) {
				JsonObject customerJson = customerBuilder.build();
				sJson = customerJson.toString();
				jsonObject = HttpUtils.postJSON(url, headers, customerJson);
			} else {
				Reader reader = null;
				try {
					sJson = customerBuilder.build().toString();
					// putJSON returns the response text, which is parsed into a JsonObject so both
					// paths check the same structure below.
					reader = new StringReader(HttpUtils.putJSON(url, headers, sJson));

					jsonObject = Json.createReader(reader).readObject();
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			}

			if (debugMode) {
				printInfo("post url : " + url.toString());
				// only header names, the values hold the credentials
				printInfo("post headers : " + headers.keySet().toString());
				printInfo("post json : " + sJson);
				printInfo("response : " + jsonObject);
			}

			// A valid answer must contain "customer"; a "response" key is treated as the server's
			// error text.
			if (jsonObject == null) {
				throw new SDKException("server didn't return data");
			} else {
				if (!jsonObject.containsKey("customer")) {
					if (jsonObject.containsKey("response")) {
						throw new SDKException(
								"server returned an error message  : " + jsonObject.get("response").toString());
					}
					throw new SDKException("server didn't return data " + jsonObject);
				}
			}

			// save user id on new user
			if (StringUtils.isEmpty(spreadUserId)) {
				// Only new users get the id written back; getString requires "id" to be a JSON
				// string and throws otherwise.
				String spreadId = jsonObject.getJsonObject("customer").getString("id");
				try {
					// The id is saved in its own transaction; on failure it is rolled back and an
					// SDKException is thrown, while the remote customer already exists at that
					// point.
					getDirectoryModule().beginTransaction();
					user.getExtendedAttributes().setValue(spreadIdFieldName, spreadId);
					user.save(getDirectoryModule().getSysadminContext());
					getDirectoryModule().commitTransaction();
				} catch (Exception e) {
					getDirectoryModule().rollbackTransaction();
					throw new SDKException("error saving spreadId in user " + user.getLogin());
				}
			}
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Fill the field setup into the given map
	 * 
	 * @param customFields
	 * @param spreadMap
	 */
	protected void fillMap(List<Element> customFields, Map<String, FieldElement> spreadMap) {

		if (customFields != null) {
			for (Element elt : customFields) {
				// DOM getAttribute returns an empty string for a missing attribute, so an absent
				// format or emptyValue becomes "" here.
				String name = elt.getAttribute("name");
				String formula = elt.getAttribute("wellavan-field");
				String format = elt.getAttribute("format");
				String emptyValue = elt.getAttribute("emptyValue");

				FieldElement fieldElement = new FieldElement(formula, format, emptyValue);
				if (name != null && formula != null) {
					// A repeated name replaces the earlier mapping.
					spreadMap.put(name, fieldElement);
				}
			}
		}
	}

	/**
	 * Fill spreadCustomFieldsFromName
	 */
	protected void fillCustomFieldIds() {
		JsonObject jsonObject = null;
		try {
			URL url = new URL(spreadCustomFieldsUrl);
			Map<String, String> headers = new HashMap<String, String>();

			byte[] message = Base64.encodeBase64((spreadPublicKey + ":" + spreadPrivateKey).getBytes("UTF-8"));
			headers.put("Authorization", "Basic " + new String(message));

			Reader reader = null;
			try {
				// The GET answer is read as text and parsed as one JSON object.
				reader = new StringReader(HttpUtils.get(url, headers));
				jsonObject = Json.createReader(reader).readObject();
				if (debugMode) {
					printInfo("get url : " + url.toString());
					// only header names, the values hold the credentials
					printInfo("get headers : " + headers.keySet().toString());
					printInfo("response get : " + jsonObject);
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}

		// we visit all json nodes to fill SpreadCustomFieldsFromName
		if (jsonObject != null && jsonObject.containsKey("customfields")) {
			for (int index = 0; index < jsonObject.getJsonArray("customfields").size(); index++) {
				JsonObject customField = jsonObject.getJsonArray("customfields").getJsonObject(index);
				String name = customField.getString("name");
				String id = customField.getString("id");
				spreadCustomFieldsFromName.put(name, id);
			}
		}
	}

	/**
	 * Fill the fields (to call spread) from user and spreadMap
	 * 
	 * @param user
	 * @param builder
	 * @param spreadMap
	 * @param customFields
	 */
	protected void fillParameters(IUser user, JsonObjectBuilder builder, Map<String, FieldElement> spreadMap,
			boolean customFields) {

		// HashMap order is unspecified, so fields are added in no fixed order.
		for (String spreadField : spreadMap.keySet()) {
			FieldElement fieldElement = spreadMap.get(spreadField);

			// evaluate the value in the wellavan user
			String value = this.evaluate(user, spreadField, fieldElement);

			String spreadFieldName = spreadField;
			// if it is a custom field, we have to find its ID
			if (customFields && spreadCustomFieldsFromName.get(spreadField) != null) {
				spreadFieldName = spreadCustomFieldsFromName.get(spreadField);
			}

			if (builder instanceof JsonObjectBuilder) {
				// Null values are left out because JsonObjectBuilder.add rejects a null String.
				if (value != null) {
					builder.add(spreadFieldName, value);
				}
			}
		}
	}

	/**
	 * Evaluates the field expression in the user's own context and turns the result into the text
	 * to send.
	 */
	protected String evaluate(IUser user, String spreadField, FieldElement fieldElement) {

		IContext currentContext = getDirectoryModule().getContext(user);
		String value = "";

		Object oValue = ExpressionUtils.getValue(fieldElement.getFormula(), currentContext, null);

		// Null and empty strings both give the configured emptyValue, which is "" when the
		// attribute was not set.
		if (oValue == null) {
			value = fieldElement.getEmptyValue();
		} else if (oValue instanceof Date) {
			// A field format such as "dd/MM/yyyy" takes precedence; otherwise the agent-wide
			// default pattern is used. An invalid pattern makes SimpleDateFormat throw
			// IllegalArgumentException.
			if (StringUtils.isNotEmpty(fieldElement.getFormat())) {
				SimpleDateFormat sdf = new SimpleDateFormat(fieldElement.getFormat());
				value = sdf.format(oValue);
			} else {
				value = defaultFormatDate.format(oValue);
			}
		} else if (oValue instanceof Timestamp) {
			if (StringUtils.isNotEmpty(fieldElement.getFormat())) {
				SimpleDateFormat sdf = new SimpleDateFormat(fieldElement.getFormat());
				value = sdf.format(oValue);
			} else {
				value = defaultFormatDate.format(oValue);
			}
		} else if (oValue instanceof Boolean) {
			// Booleans are sent as "1" for true and "0" for false.
			if ((Boolean) oValue) {
				value = "1";
			} else {
				value = "0";
			}
		} else if (oValue instanceof String) {
			if (StringUtils.isEmpty((String) oValue)) {
				value = fieldElement.getEmptyValue();
			} else {
				value = (String) oValue;
			}
		} else {
			// Any other type, e.g. a number, is turned into text with the default format service.
			value = ConverterService.convert(oValue, DefaultFormatService.defaultFormat());
		}
		return value;
	}

	/**
	 * class to save the spread field information
	 *
	 */
	public class FieldElement {
		public String format;
		public String formula;
		public String emptyValue;

		/**
		 * The argument order (formula, format, emptyValue) differs from the field order, and
		 * fillMap passes them in that order.
		 */
		public FieldElement(String formula, String format, String emptyValue) {
			this.format = format;
			this.formula = formula;
			this.emptyValue = emptyValue;
		}

		public String getFormat() {
			return format;
		}

		public String getFormula() {
			return formula;
		}

		public String getEmptyValue() {
			return emptyValue;
		}
	}
}
