/*
 * Reads user records from a REST user API page by page and creates or updates directory users from
 * them. execute reads the agent's XML configuration (base URL, token, group id, incremental flag,
 * fallback organization, attribute list), builds the first page URL and passes it to findUsers.
 * findUsers sends a GET with an SSWS authorization header, hands the body to createOrUpdateUsers,
 * then follows the "next" entry of the Link header by calling itself. getClient builds the HTTP
 * client once and forces TLS 1.2 only when the running Java version is in javaVersions, so execute
 * must fill that list before the first request.
 */
package com.jallera.kit.agents;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.agent.base.BaseAgent;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.TlsVersion;
import com.jallera.kit.utils.tls.Tls12SocketFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.Validate;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.lorlafen.common.beans.entities.directory.User;
import org.lorlafen.common.beans.entities.internal.JsonParser;
import org.lorlafen.common.beans.entities.utils.DirectoryUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OktaSynchroDirectoryAgent extends BaseAgent {

	/**
	 * Names the configuration property holding a semicolon-separated list of exact java.version
	 * values for which the client is limited to TLS 1.2.
	 */
	public static final String PROPERTY_FORCE_TLS_V2_JAVA_VERSIONS = "com.kit.force.tls.v2.java.versions";
	public static final String ATTRIBUTE_CONFIGURATION_OKTA_URL = "okta-url";
	public static final String ATTRIBUTE_CONFIGURATION_OKTA_GROUP_ID = "okta-group-id";
	public static final String ATTRIBUTE_CONFIGURATION_OKTA_AUTHORIZATION_API_KEY = "token-api-key";
	public static final String ATTRIBUTE_CONFIGURATION_SYNCHRO_FROM_LAST_EXECUTION = "synchro-from-last-execution";
	public static final String ATTRIBUTE_CONFIGURATION_ORGANIZATION_NAME = "organization-name";
	public static final String ATTRIBUTE_CONFIGURATION_USER_ATTRIBUTES = "user-attributes";
	private static final Logger LOG = Logger.getLogger(OktaSynchroDirectoryAgent.class);
	
	protected OkHttpClient client;
	protected List<String> javaVersions;

	protected void execute() {
		try {
		    // The list is rebuilt on every run; when the property is set, Arrays.asList gives a
		    // fixed-size list, e.g. "a;b" yields two entries compared as whole strings in
		    // getClient.
		    javaVersions = new ArrayList<>();
			String versions = ConfigurationHelper.getString(PROPERTY_FORCE_TLS_V2_JAVA_VERSIONS);
			if (StringUtils.isNotEmpty(versions)) {
			    javaVersions = Arrays.asList(versions.split(";"));
			}
			
			// configuration
			Element configurationElement = getConfiguration();
			// we get okta url
			Node urlNode = XMLUtils.selectChildNode(configurationElement, ATTRIBUTE_CONFIGURATION_OKTA_URL);

			// Stays empty when the element is absent or blank; the API path and query string are
			// appended to it further down.
			String url = "";
			if (urlNode != null) {
				if (StringUtils.isNotEmpty(urlNode.getTextContent())) {
					url = urlNode.getTextContent();
				}
			}
			Validate.notNull(url, "url is null");

			Node tokenNode = XMLUtils.selectChildNode(configurationElement,
					ATTRIBUTE_CONFIGURATION_OKTA_AUTHORIZATION_API_KEY);
			String token = "";
			if (tokenNode != null) {
				if (StringUtils.isNotEmpty(tokenNode.getTextContent())) {
					token = tokenNode.getTextContent();
				}
			}
			Validate.notNull(token, "token is null");

			Node synchroFormLastExecutionNode = XMLUtils.selectChildNode(configurationElement,
					ATTRIBUTE_CONFIGURATION_SYNCHRO_FROM_LAST_EXECUTION);
			// Only the text "true", in any letter case, turns on incremental mode; any other value
			// leaves a full listing.
			boolean bSynchroFormLastExecution = false;
			if (synchroFormLastExecutionNode != null) {
				if (StringUtils.isNotEmpty(synchroFormLastExecutionNode.getTextContent())) {
					if (StringUtils.equalsIgnoreCase("true", synchroFormLastExecutionNode.getTextContent())) {
						bSynchroFormLastExecution = true;
					}
				}
			}

			// Fallback organization for users whose profile names no organization or one that the
			// lookup does not return.
			String defaultOrganizationName = "DefaultOrganization";
			Node organizationNode = XMLUtils.selectChildNode(configurationElement,
					ATTRIBUTE_CONFIGURATION_ORGANIZATION_NAME);
			if (organizationNode != null) {
				if (StringUtils.isNotEmpty(organizationNode.getTextContent())) {
					defaultOrganizationName = organizationNode.getTextContent();
				}
			}
			IOrganization emptyOrganization = getDirectoryModule().getOrganization(
					getDirectoryModule().getSysadminContext(), defaultOrganizationName);

			Node userAttributesNode = XMLUtils.selectChildNode(configurationElement,
					ATTRIBUTE_CONFIGURATION_USER_ATTRIBUTES);
			String userAttributes = "";
			if (userAttributesNode != null) {
				if (StringUtils.isNotEmpty(userAttributesNode.getTextContent())) {
					userAttributes = userAttributesNode.getTextContent();
				}
			}

			// Attribute names are separated by ";", e.g. "firstName;lastName" gives two names
			// handed to DirectoryUtils.setUserAttributes for every user; when not configured the
			// list is empty.
			Collection<String> userAttributeList = new ArrayList<>();
			if (StringUtils.isNotEmpty(userAttributes)) {
				userAttributeList = Arrays.asList(userAttributes.split(";"));
			}

			Validate.notNull(emptyOrganization, "The organization is null");

			Node grouIdNode = XMLUtils.selectChildNode(configurationElement, ATTRIBUTE_CONFIGURATION_OKTA_GROUP_ID);
			String groupId = "";
			if (grouIdNode != null) {
				if (StringUtils.isNotEmpty(grouIdNode.getTextContent())) {
					groupId = grouIdNode.getTextContent();
				}
			}

			// Builds the query `lastUpdated gt "<instant>"`, URL-encoded, from the last successful
			// run, using Instant.toString for the ISO-8601 form; it is only appended when that
			// date exists.
			String filterLastUpdatedDate = "filter=" + URLEncoder.encode("lastUpdated gt \""
					+ (getAgent().getLastSuccessDate() == null ? null : getAgent().getLastSuccessDate().toInstant()) + "\"", "UTF-8");
			// Page size requested per call; further pages come back through the Link header.
			String filterLimit = "limit=200";
			String userList = "/api/v1/users?";

			// A configured group id narrows the listing to that group's members instead of all
			// users.
			if (StringUtils.isNotEmpty(groupId)) {
				userList = "/api/v1/groups/" + groupId + "/users?";
			}

			url += userList;

			// Resulting query, e.g. "/api/v1/groups/{id}/users?filter=...&limit=200" in
			// incremental mode with a previous success, otherwise only "...users?limit=200".
			if (bSynchroFormLastExecution) {
				if (getAgent().getLastSuccessDate() != null) {
					url += filterLastUpdatedDate + "&" + filterLimit;
				} else {
					url += filterLimit;
				}
			} else {
				url += filterLimit;
			}

			printInfo("url " + url);
			findUsers(token, emptyOrganization, userAttributeList, url);
		} catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/**
	 * Creates the client on first use and reuses it for every page of the run; it reads
	 * javaVersions, so it must not be called before execute has set that list.
	 */
	protected OkHttpClient getClient() throws Exception {
		if (client == null) {
			client = new OkHttpClient();

			// force TLS 1.2 for the configured java versions
			if (javaVersions.contains(System.getProperty("java.version"))) {
				// we give a tls 1.2 socketfactory
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				// Null arguments make JSSE use the default key managers, trust managers and random
				// source.
				sc.init(null, null, null);
				client.setSslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

				// enable only tls1.2 use
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2).build();
				// Replacing the connection specs with this single one leaves TLS 1.2 with the
				// modern cipher suites as the only allowed protocol.
				List<ConnectionSpec> immutableList = new ArrayList<ConnectionSpec>();
				immutableList.add(cs);
				client.setConnectionSpecs(immutableList);
			}
		}
		return client;
	}

	/**
	 * Handles one page and then recurses for the next, so pages are processed in server order and
	 * the call depth grows by one per page.
	 */
	protected void findUsers(String token, IOrganization emptyOrganization, Collection<String> userAttributeList,
			String url) throws Exception {

		Request request = new Request.Builder().url(url).get()
				.addHeader("Accept", "application/json")
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", "SSWS " + token).addHeader("Cache-Control", "no-cache")
				.build();

		Response response = getClient().newCall(request).execute();
		if (response != null) {
		    // The whole body is read into memory as one string and must be a JSON array for
		    // createOrUpdateUsers.
		    String jsonUsers = response.body().string();
            createOrUpdateUsers(jsonUsers, emptyOrganization, userAttributeList);

            // Parse HTTP Link header to get the next resource page
            String linkHeader = response.header("Link");
            if (StringUtils.isNotEmpty(linkHeader)) {
                // The header may carry several comma-separated entries such as `<url>;
                // rel="next"`; only the one tagged next is followed.
                Collection<String> links = Arrays.asList(linkHeader.split(","));

                for (String link : links) {
                    if (link.contains("rel=\"next\"")) {
                        if (link.contains("<") && link.contains(">")) {
                            // The text between the angle brackets is used as the complete next
                            // URL, query string included.
                            String newUrlUsers = link.substring(link.indexOf("<") + 1,
                                    link.indexOf(">"));
                            if (StringUtils.isNotEmpty(newUrlUsers)) {
                                findUsers(token, emptyOrganization, userAttributeList, newUrlUsers);
                            }
                        }
                    }
                }
            }
		}
	}

	/**
	 * Each user gets its own transaction. A failing user is rolled back, logged and skipped,
	 * and the loop goes on with the next one.
	 */
	protected void createOrUpdateUsers(String jsonUsers, IOrganization emptyOrganization,
			Collection<String> userAttributeList) throws JSONException {

		// Convert JSON string from server to JSONArray
		if (StringUtils.isNotEmpty(jsonUsers)) {
			// A body that is not a JSON array makes this constructor throw JSONException, which
			// leaves the method and ends the whole run through execute.
			JSONArray jsonArray = new JSONArray(jsonUsers);

			if (jsonArray.length() > 0) {
				int failedCount = 0;
				for (int index = 0; index < jsonArray.length(); index++) {
					try {
						getDirectoryModule().beginTransaction();

						JSONObject userJSONObject = jsonArray.getJSONObject(index);
						// convert to oktauser
						User oktaUser = JsonParser.parseUser(userJSONObject);

						// find the right organization
						IOrganization currentOrganization = null;
						// The organization is looked up by the name in the user's profile; an
						// empty name or a null result falls back to the configured organization
						// below.
						String currentOrganizationName = oktaUser.getProfile().getOrganization();
						if (StringUtils.isNotEmpty(currentOrganizationName)) {
							currentOrganization = getDirectoryModule().getOrganization(
									getDirectoryModule().getSysadminContext(), currentOrganizationName);
						}
						if (currentOrganization == null) {
							currentOrganization = emptyOrganization;
						}

						// find the right user, if not present, create a new
						// one
						IUser wellavanUser = getDirectoryModule().getUserByLogin(oktaUser.getProfile().getLogin());
						// Users are matched by login; no match means a new directory user is
						// created in the chosen organization.
						if (wellavanUser == null) {
							// The third argument is the login followed by a random UUID, so it
							// differs on every creation.
							wellavanUser = getDirectoryModule().createUser(getDirectoryModule().getSysadminContext(),
									oktaUser.getProfile().getLogin(),
									oktaUser.getProfile().getLogin() + UUID.randomUUID(), currentOrganization);

							printInfo("create user : " + oktaUser.getProfile().getLogin());
						}
						// Copies only the configured attribute names from the parsed record onto
						// the directory user, for new and existing users alike.
						DirectoryUtils.setUserAttributes(wellavanUser, oktaUser, userAttributeList);

						printInfo("udpate user : " + oktaUser.getProfile().getLogin());

						wellavanUser.save(getDirectoryModule().getSysadminContext());

						getDirectoryModule().commitTransaction();

					} catch (Exception e) {
						failedCount++;
						LOG.error("user entry " + index + " could not be created or updated", e);
						// A failure may happen before the transaction starts or after it commits,
						// so rollback is only attempted while one is still open.
						if (getDirectoryModule().isTransactionActive()) {
							getDirectoryModule().rollbackTransaction();
						}
					}

				}

				// Counts the entries in the page whose transaction was not rolled back.
				printInfo("users updated : " + (jsonArray.length() - failedCount));
			}

		}
	}
}
