/*
 * Serves a JSON API over the directory, project and workflow modules. buildResponse reads the HTTP
 * method and URI from the incoming JSON and splits the path after the version tag into up to nine
 * positional segments. A chain of if/else branches, keyed on module, entity, id and nested
 * sub-resources, then appends either result objects or error objects (with "error" and "message"
 * keys) to the single "result" array it returns. Write operations read a "stream.body" array of
 * objects carrying "protocol-uri" and wrap their changes in directory-module transactions.
 * Dependent-list lookups run configured SQL through getExternalListValues, which binds request or
 * instance values and maps result columns to field ids through toJSONArray.
 */
package com.jallera.kit.controller.v1;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOptionList.IOption;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.lists.classes.BindNode;
import com.galtefen.vdp.lists.classes.SQLNode;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SqlValue;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.jallera.kit.controller.base.JSONExtendedController;
import com.jallera.kit.utils.SqlUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * REST-style JSON API controller. The command is read from the request URI
 * after the version tag (/v1/) and dispatched by module, entity and relations.
 */
public class ApiController extends JSONExtendedController {

    @Override
    protected void processCommand(String command, JSONObject req) throws IOException, JSONException {

    }

    /**
     * Builds the whole response from the request description placed in jRoot by the base
     * controller. Every branch appends to the same "result" array, so one response can mix success
     * entries and error entries. A path that matches no branch, or a method that a branch does not
     * handle, returns the array empty rather than raising an error.
     */
    @Override
    protected JSONObject buildResponse(JSONObject jRoot) throws JSONException {
        // Any of the three keys may be absent. The empty-string defaults let the later equals and
        // equalsIgnoreCase tests simply fail instead of throwing on null.
        String reqMethod = "", reqURL = "", reqURI = "";

        if(jRoot.has("requestMethod")) {
            reqMethod = jRoot.getString("requestMethod");
        }

        if(jRoot.has("requestUrl")) {
            reqURL = jRoot.getString("requestUrl");
        }

        if(jRoot.has("requestUri")) {
            reqURI = jRoot.getString("requestUri");
        }

        JSONObject jRet = new JSONObject();
        JSONArray array = new JSONArray();
        jRet.put("result", array);

        // Clean up the request URI - Get only the command sent
        String VERSION_TAG		= "v1/";
        // Keeps only what follows the first "v1/". For example,
        // "/controller/api/v1/directory/users/42/groups" becomes "directory/users/42/groups".
        String cmd = reqURI.substring(reqURI.indexOf(VERSION_TAG) + VERSION_TAG.length());
        // String.split drops trailing empty strings, so "directory/users/" gives two segments, the
        // same as "directory/users". An empty segment in the middle, as in "directory//42", stays
        // as "" and shifts nothing.
        String[] cmds = cmd.split("/");

        // A single segment such as "directory" cannot select an entity. The result then holds only
        // this one "Bad request" entry.
        if(cmds != null && cmds.length < 2) {
            JSONObject jsonExceptionObject = new JSONObject();
            jsonExceptionObject.put("error", "Bad request");
            jsonExceptionObject.put("message", "Unknown command.");
            array.put(jsonExceptionObject);
            return jRet;
        }

        // Segments are positional: module, entity, id, sub-resource, its id, a second
        // sub-resource, its id, a third sub-resource, its id. Segments beyond the ninth are
        // ignored. Missing ones stay "", so each branch can test them with isNotEmpty or equals
        // without bounds checks.
        String topLevelService	= cmds[0];
        String service			= cmds[1];
        String serviceId		= "";
        String subService		= "";
        String subServiceId		= "";
        String subServiceTwo	= "";
        String subServiceTwoId	= "";
        String subServiceThree	= "";
        String subServiceThreeId	= "";

        if(cmds.length >= 3) {
        	serviceId = cmds[2];
        }

        if(cmds.length >= 4) {
        	subService = cmds[3];
        }

        if(cmds.length >= 5) {
        	subServiceId = cmds[4];
        }
        
        if(cmds.length >= 6) {
        	subServiceTwo = cmds[5];
        }
        
        if(cmds.length >= 7) {
        	subServiceTwoId = cmds[6];
        }

        if(cmds.length >= 8) {
        	subServiceThree = cmds[7];
        }

        if(cmds.length >= 9) {
        	subServiceThreeId = cmds[8];
        }

        /**
         * GET http://localhost:8080/controller/api/v1/directory/users
         */
        if("directory".equals(topLevelService) && "users".equals(service)) {

        	// With an id the branch works on one user. The string id goes through the directory
        	// module's convertId before the lookup.
        	if(StringUtils.isNotEmpty(serviceId)) {

        		// Get user by ID
        		IUser user = getDirectoryModule().getUser(getDirectoryModule().convertId(serviceId));

        		// An unknown id ends the request with a single error entry whose "error" value
        		// echoes the requested path.
        		if(user == null) {
	                JSONObject jsonExceptionObject = new JSONObject();
	                jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId);
	                jsonExceptionObject.put("message", "Unable to retrieve a user by its ID (" + serviceId + ").");
	                array.put(jsonExceptionObject);
	                return jRet;
	        	}

        		// Get the groups a user belong to - GET (Get a list of the groups a user belongs to)
        		if (StringUtils.isNotEmpty(subService) && "groups".equals(subService)) {

        			// Add a user to a list of groups
        			if ("post".equalsIgnoreCase(reqMethod)) {
                        if(!jRoot.has("requestHeaderMethod")) {
                            addUserToGroups(jRoot, user, array);
                        } else {
                            Object requestHeaderMethod = jRoot.get("requestHeaderMethod");
                            // The header value is compared as an Object with case-sensitive
                            // equals, while reqMethod is compared case-insensitively. Only the
                            // exact String "DELETE" matches here.
                            if ("DELETE".equals(requestHeaderMethod)) {
                                removeUserFromGroups(jRoot, user, array);
                            }
                        }
        			}

        			// Get a list of the groups a user belongs to
        			else if ("get".equalsIgnoreCase(reqMethod)) {
        				getUserGroups(user, array);
        			}

        			// Remove a user from a list of groups
        			else if ("delete".equalsIgnoreCase(reqMethod)) {
        				removeUserFromGroups(jRoot, user, array);
        			}
        		}

        		else if ("get".equalsIgnoreCase(reqMethod)) {
        			array.put(toJSONObject(user));
        		}
        	}

        	else if ("get".equalsIgnoreCase(reqMethod)) {
        		getUsers(array);
        	}
        }

        /**
         * GET http://localhost:8080/controller/api/v1/directory/groups
         */
        else if ("directory".equals(topLevelService) && "groups".equals(service)) {
        	
        	// Only a request with a group id does anything here. Without an id this branch appends
        	// nothing.
        	if(StringUtils.isNotEmpty(serviceId)) {
        		
        		IGroup group;
        		
				// The try covers the lookup and every member operation below. Any exception
				// appends one entry with the serialized details and returns at once. The member
				// helpers catch their own exceptions, though, so those reach this catch only
				// through JSON errors such as a missing "stream".
				try {
					group = getDirectoryModule().getGroup(getDirectoryModule().convertId(serviceId));
	        		if(group != null) {
	        			// Add members to group
	        			if("members".equals(subService)) {
	        				// Add a user to a group
		        			if ("post".equalsIgnoreCase(reqMethod)) {
		                        if(!jRoot.has("requestHeaderMethod")) {
		                        	addMembersToGroup(jRoot, group, array);
		                        } else {
		                            Object requestHeaderMethod = jRoot.get("requestHeaderMethod");
		                            if ("DELETE".equals(requestHeaderMethod)) {
		                            	removeMembersFromGroup(jRoot, group, array);
		                            }
		                        }
		        			}
		        			// Get group members
		        			else if ("get".equalsIgnoreCase(reqMethod)) {
		        				getGroupMembers(group, array);
		        			}
		        			
		                    // Remove a user from a group
		        			else if ("delete".equalsIgnoreCase(reqMethod)) {
		        				removeMembersFromGroup(jRoot, group, array);
		        			}
	        			} else if("get".equalsIgnoreCase(reqMethod)) {
	        				array.put(toJSONObject(group));
	        			}
	        		}
	        		
	        		else {
	        			JSONObject jsonExceptionObject = new JSONObject();
	        			jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId);
	        			jsonExceptionObject.put("message", "Unable to retrieve a group by its ID (" + serviceId + ").");
	        			array.put(jsonExceptionObject);
	        			return jRet;
	        		}
				} catch (Exception e) {
	                JSONObject jsonExceptionObject = new JSONObject();
	                jsonExceptionObject.put("error", "addMembersToGroup");
	                jsonExceptionObject.put("message", "Unable to retrieve a group by its ID (" + serviceId + ").");
	                jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
	                array.put(jsonExceptionObject);
	                return jRet;
				}
        	}
        }

        /**
         * GET http://localhost:8080/controller/api/v1/directory/organizations
         */
        else if ("directory".equals(topLevelService) && "organizations".equals(service)) {
        	
        	// Get one organization
        	if(StringUtils.isNotEmpty(serviceId)) {
        		
        		IOrganization organization;
        		
				try {
					organization = getDirectoryModule().getOrganization(getDirectoryModule().convertId(serviceId));
	        		if(organization != null) {
	        			// Organizations support only adding members through POST and listing them
	        			// through GET. Removal is not routed here, and "requestHeaderMethod" is
	        			// not consulted.
	        			if("members".equals(subService)) {
		        			if ("post".equalsIgnoreCase(reqMethod)) {
		        				addMembersToOrganization(jRoot, organization, array);
		        			} else if ("get".equalsIgnoreCase(reqMethod)) {
		        				getOrganizationMembers(organization, array);
		        			}
	        			} else if("get".equalsIgnoreCase(reqMethod)) {
	        				array.put(toJSONObject(organization));
	        			}
	        		}
	        		
	        		else {
	        			JSONObject jsonExceptionObject = new JSONObject();
	        			jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId);
	        			jsonExceptionObject.put("message", "Unable to retrieve an organization by its ID (" + serviceId + ").");
	        			array.put(jsonExceptionObject);
	        			return jRet;
	        		}
				} catch (Exception e) {
	                JSONObject jsonExceptionObject = new JSONObject();
	                jsonExceptionObject.put("error", "addMembersToOrganization");
	                jsonExceptionObject.put("message", "Unable to retrieve an organization by its ID (" + serviceId + ").");
	                jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
	                array.put(jsonExceptionObject);
	                return jRet;
				}
        	}
        	
        	else if ("get".equalsIgnoreCase(reqMethod)) {
        		// When no id is given, a GET lists every organization. getOrganizations rethrows
        		// failures as JSONException, which has no catch in this branch and so propagates
        		// out of buildResponse.
        		getOrganizations(array);
        	}
        }

        /**
         * GET http://localhost:8080/controller/api/v1/directory/localizations
         */
        else if ("directory".equals(topLevelService) && "localizations".equals(service)) {
        	
        	// Get one localization
        	if(StringUtils.isNotEmpty(serviceId)) {
        		
        		ILocalization localization;
        		
				try {
					localization = getDirectoryModule().getLocalization(getDirectoryModule().convertId(serviceId));
	        		if(localization != null) {
	        			// Same routing as organizations: POST adds the body's users to this
	        			// localization and GET lists its members.
	        			if("members".equals(subService)) {
		        			if ("post".equalsIgnoreCase(reqMethod)) {
		        				addMembersToLocalization(jRoot, localization, array);
		        			} else if ("get".equalsIgnoreCase(reqMethod)) {
		        				getLocalizationMembers(localization, array);
		        			}
	        			} else if("get".equalsIgnoreCase(reqMethod)) {
	        				array.put(toJSONObject(localization));
	        			}
	        		}
	        		
	        		else {
	        			JSONObject jsonExceptionObject = new JSONObject();
	        			jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId);
	        			jsonExceptionObject.put("message", "Unable to retrieve a localization by its ID (" + serviceId + ").");
	        			array.put(jsonExceptionObject);
	        			return jRet;
	        		}
				} catch (Exception e) {
	                JSONObject jsonExceptionObject = new JSONObject();
	                jsonExceptionObject.put("error", "addMembersToLocalization");
	                jsonExceptionObject.put("message", "Unable to retrieve a localization by its ID (" + serviceId + ").");
	                jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
	                array.put(jsonExceptionObject);
	                return jRet;
				}
        	}
        	
        	else if ("get".equalsIgnoreCase(reqMethod)) {
        		// Listing all localizations fails the same way as listing organizations, with a
        		// JSONException thrown out of buildResponse.
        		getLocalizations(array);
        	}
        }
        
        /**
         * GET http://localhost:8080/controller/api/v1/workflow/projects
         */
        else if("workflow".equals(topLevelService) && "projects".equals(service)) {

        	// Projects are looked up through the project module, but their catalogs, lists and
        	// workflows come from the workflow module, always with the sysadmin context.
        	if(StringUtils.isNotEmpty(serviceId)) {

        		try {
	        		IProject project = getProjectModule().getProject(getProjectModule().convertId(serviceId));
	
	        		if(project == null) {
		                JSONObject jsonExceptionObject = new JSONObject();
		                jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId);
		                jsonExceptionObject.put("message", "Unable to retrieve a project by its ID (" + serviceId + ").");
		                array.put(jsonExceptionObject);
		                return jRet;
	        		}
	
	        		// Under a project only "catalogs" is routed. Any other sub-resource falls to
	        		// the else-if at the end of this block, which returns the project itself for a
	        		// GET.
	        		if ("catalogs".equals(subService)) {
	        			if("get".equalsIgnoreCase(reqMethod)) {
	        				if(StringUtils.isNotEmpty(subServiceId)) {
	        					// The catalog id is the fourth segment, as in
	        					// "workflow/projects/3/catalogs/12". It is resolved globally with
	        					// convertId and is not checked against the project in the path.
	        					ICatalog catalog = getWorkflowModule().getCatalog(getWorkflowModule().convertId(subServiceId));
	        					if(catalog == null) {
	        						JSONObject jsonExceptionObject = new JSONObject();
	        						jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId + "/" + subService + "/" + subServiceId);
	        						jsonExceptionObject.put("message", "Unable to retrieve a catalog by its ID (" + subServiceId + ").");
	        						array.put(jsonExceptionObject);
	        						return jRet;
	        					}
	        					
	        					// The fifth segment picks what to read under the catalog: "lists",
	        					// "workflows" or nothing. An unknown name falls to the final else
	        					// and returns the catalog summary.
	        					if ("lists".equals(subServiceTwo)) {
	        						
	    		        			if("get".equalsIgnoreCase(reqMethod)) {
	    		        				if(StringUtils.isNotEmpty(subServiceTwoId)) {
	    		        					// The list identifier is passed as the raw path
	    		        					// segment together with the catalog. The other lookups
	    		        					// in this branch convert their ids with convertId
	    		        					// first.
	    		        					IList list = getWorkflowModule().getList(getWorkflowModule().getSysadminContext(), catalog, subServiceTwoId);
	    		        					if(list == null) {
	    		        						JSONObject jsonExceptionObject = new JSONObject();
	    		        						jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId + "/" + subService + "/" + subServiceId + "/" + subServiceTwo + "/" + subServiceTwoId);
	    		        						jsonExceptionObject.put("message", "Unable to retrieve a list by its ID (" + subServiceTwoId + ").");
	    		        						array.put(jsonExceptionObject);
	    		        						return jRet;
	    		        					}

	    		        					// Get values of a list
	    		        					else if ("list-options".equals(subServiceThree)) {
	    		        						// The cast to the domain List class exposes
	    		        						// getOptions and the external SQL configuration,
	    		        						// which the IList interface does not offer.
	    		        						List aList = (List) list;

												// Internal List
												if (list.getType() == 800) {
													// Options are read in the language given by the
													// request's "language" key, with "fr" as the
													// default. Each option becomes a {"key", "value"}
													// object.
													Collection<IOption> col = CollectionUtils.cast(aList.getOptions(jRoot.has("language") ? jRoot.getString(
															"language") : "fr"), IOption.class);
													for (IOption option : col) {
														array.put(toJSONObject(option));
													}

													return jRet;
												}
												
												// External List
												else if (list.getType() == 802) {
													
													// The external configuration names a connection
													// through getReference and holds the SQL text and
													// its bind list.
													SQLNode extSQLNode = aList.getExternalListConfig();
													if (extSQLNode == null)
														return null;
													
													java.util.List<SqlValue> binds = new ArrayList<SqlValue>();
													// the binds MUST be set in the same order than they are specified in the node
													for (Object bind : extSQLNode.getBinds()) {
														// Each bind's field id is resolved to a Property
														// through its protocol URI. The value comes from the
														// request JSON under that property's name, or stays
														// null when the key is absent, and is always bound
														// as VARCHAR. A bind whose property does not resolve
														// is skipped, so later binds move up one position.
														BindNode aBind = (BindNode) bind;
														Property p = (Property) ProtocolURIHelper.getResource(aBind.getFieldId());
														if (p != null) {
															Object value = null;
															if(jRoot.has(p.getName())) {
																value = jRoot.getString(p.getName());
															}
															SqlValue aSqlValue = new SqlValue(Types.VARCHAR, value);
															binds.add(aSqlValue);
														}
													}
													
													String qs = extSQLNode.getReference();
													
													// The values come back through ViewHelper with
													// exceptions hidden (true), and each row is cast to
													// IOption and written as key/value pairs.
													Collection<IOption> col = CollectionUtils.cast(ViewHelper.getExternalListValues(qs, extSQLNode.getSQLOrder(), binds, true), IOption.class);
													for (IOption option : col) {
														array.put(toJSONObject(option));
													}
												}
	    		        						
	    		        						// A list type matched by neither branch above still
	    		        						// returns here with an empty result. The list
	    		        						// summary below is therefore reached only when no
	    		        						// "list-options" segment was given, or a different
	    		        						// one was.
	    		        						return jRet;
	    		        					}
	    		        					
	    		        					array.put(toJSONObject(list));
	    		        				}
	    		        				
	    		        				else {
	    		        					// Without a list id the catalog's lists are
	    		        					// enumerated. Each entry carries its numeric type, not
	    		        					// a protocol URI.
	    		        					getCatalogLists(catalog, array);
	    		        				}
	    		        			}
	        					}
	        					
	        					else if("workflows".equals(subServiceTwo)) {
	        						
	    		        			if("get".equalsIgnoreCase(reqMethod)) {
	    		        				if(StringUtils.isNotEmpty(subServiceTwoId)) {
	    		        					// The workflow is resolved globally by its converted
	    		        					// id and is not checked against the catalog in the
	    		        					// path.
	    		        					IWorkflow workflow = getWorkflowModule().getWorkflow(getWorkflowModule().convertId(subServiceTwoId));
	    		        					if(workflow == null) {
	    		        						JSONObject jsonExceptionObject = new JSONObject();
	    		        						jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId + "/" + subService + "/" + subServiceId + "/" + subServiceTwo + "/" + subServiceTwoId);
	    		        						jsonExceptionObject.put("message", "Unable to retrieve a workflow by its ID (" + subServiceTwoId + ").");
	    		        						array.put(jsonExceptionObject);
	    		        						return jRet;
	    		        					} else if("list-values".equals(subServiceThree)) {
	    		        						
	    		        						// The seventh segment names the field whose
	    		        						// dependent values are requested, as in
	    		        						// ".../workflows/7/list-values/city". Without it
	    		        						// nothing is appended.
	    		        						if(StringUtils.isNotEmpty(subServiceThreeId)) {
	    		        							
	    		        							ResourceDefinition definition = ((Workflow) workflow).getResourceDefinition();
	    		        							// The definition's subscriptions are an XML string.
	    		        							// It is parsed into a DOM so the
	    		        							// fields-mapping/subscriptions/subscription elements
	    		        							// can be walked.
	    		        							Document w3doc = DomReader.stdRead(definition.getSubscriptions());

	    		        							java.util.List<Element> subscriptionElements = XMLUtil.selectChildNodes(w3doc, new String[] {"fields-mapping", "subscriptions", "subscription"});
	    		        							if(subscriptionElements.size() > 0) {
	    		        								Iterator<Element> it = subscriptionElements.iterator();
	    		        								while(it.hasNext()) {
	    		        									Element subscriptionElement = it.next();
	    		        									// Only the first onChange subscription of the requested field is used
	    		        									if("onChange".equals(subscriptionElement.getAttribute("name")) && subscriptionElement.getAttribute("field-id").equals(subServiceThreeId)) {
	    		        										try {
	    		        											// The "sql" child of the matching subscription
	    		        											// becomes an SQLNode. This gives the connection
	    		        											// reference, the SQL text and the ordered binds used
	    		        											// below.
	    		        											SQLNode extSQLNode = new SQLNode(XMLUtil.selectChildElement(subscriptionElement, new String[] {"sql"}));
	    		        											if (extSQLNode == null)
	    		        												return null;

	    		        											java.util.List<SqlValue> binds = new ArrayList<SqlValue>();
	    		        											// the binds MUST be set in the same order than they are specified in the node
	    		        											for (Object bind : extSQLNode.getBinds()) {
	    		        												BindNode aBind = (BindNode) bind;
	    		        												// The bind values come from the request JSON, looked
	    		        												// up under the names of the workflow definition's
	    		        												// properties. The bind order follows the node, as
	    		        												// the existing note requires.
	    		        												IProperty p = definition.getProperty(aBind.getFieldId());
	    		        												if (p != null) {
	    		        													String fieldName = p.getName();
	    		        													Object value = null;
	    		        													if(jRoot.has(fieldName)) {
	    		        														value = jRoot.getString(fieldName);
	    		        													}
	    		        													SqlValue aSqlValue = new SqlValue(Types.VARCHAR, value);
	    		        													binds.add(aSqlValue);
	    		        												}
	    		        											}

	    		        											// alCols maps each action's result column
	    		        											// (field-value) to the field it fills (field-id).
	    		        											// The map is case-insensitive because JDBC drivers
	    		        											// may report column names in another case. For
	    		        											// example, an action with field-value "city_name"
	    		        											// and field-id "city" still matches a column
	    		        											// reported as "CITY_NAME".
	    		        											Map<String, String> alCols = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	    		        											java.util.List<Element> actionElements = XMLUtil.selectChildNodes(subscriptionElement, "action");
	    		        											for (Element actionElement : actionElements) {
	    		        												String column = actionElement.getAttribute("field-value");
	    		        												String alias = actionElement.getAttribute("field-id");
	    		        												alCols.put(column, alias);
	    		        											}
	    		        											
	    		        											// Rows are appended straight into the shared result
	    		        											// array, so the returned array is not needed here.
	    		        											// Because exceptions are hidden, a failed query
	    		        											// simply adds no rows.
	    		        											getExternalListValues(array, extSQLNode.getReference(), extSQLNode.getSQLOrder(), binds, true, alCols);
	    		        											
	    		        										} catch(Exception ex) {
	    		        											// errors are ignored, the values collected so far are returned
	    		        										}
	    		        										// The break stops at the first matching
	    		        										// subscription, even when its SQL could not be
	    		        										// processed.
	    		        										break;
	    		        									}
	    		        								}
	    		        							}
	    		        						}
	    		        					} else {
	    		        						array.put(toJSONObject(workflow));
	    		        					}
	    		        				}

	    		        				else {
	    		        					// Without a workflow id every workflow of every
	    		        					// container in the catalog is listed as one flat
	    		        					// array. Container boundaries are not kept in the
	    		        					// output.
	    		        					for (IWorkflowContainer aWorkflowContainer : CollectionUtils.cast(getWorkflowModule().getWorkflowContainers(getWorkflowModule().getSysadminContext(), catalog), IWorkflowContainer.class)) {
	    		        						for (IWorkflow aWorkflow : CollectionUtils.cast(getWorkflowModule().getWorkflows(getWorkflowModule().getSysadminContext(), aWorkflowContainer), IWorkflow.class)) {
	    		        							array.put(toJSONObject(aWorkflow));
	    		        						}
	    		        					}
	    		        				}
	    		        			}
	        					}
	        					
	        					else {
	        						array.put(toJSONObject(catalog));
	        					}
	        				}

	        				else {
	        					// With "catalogs" but no catalog id, all catalogs of the project
	        					// are listed. getProjectCatalogs rethrows failures, which the
	        					// surrounding catch turns into an error entry.
	        					getProjectCatalogs(project, array);
	        				}
	        			}
	        		}
	
	        		else if("get".equalsIgnoreCase(reqMethod))	array.put(toJSONObject(project));
        		} catch (Exception e) {
	                // Every exception thrown in the project subtree, including those from the list
	                // and workflow lookups, ends up as this single error entry and stops the
	                // request.
	                JSONObject jsonExceptionObject = new JSONObject();
	                jsonExceptionObject.put("error", "getProject(s)");
	                jsonExceptionObject.put("message", "Unable to retrieve a project by its ID (" + serviceId + ").");
	                jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
	                array.put(jsonExceptionObject);
	                return jRet;
				}
        	}
        	
        	else if("get".equalsIgnoreCase(reqMethod)) {
        		// Listing all projects is reached only for a GET without an id. Its JSONException
        		// is not caught here and propagates out of buildResponse.
        		getProjects(array);
        	}
        }

        else if("workflow".equals(topLevelService) && "workflow-instances".equals(service)) {
        	// Workflow instances are reachable only by id. Their sub-resources compute dependent
        	// values ("list-values") or list options ("list-options"), and there is no plain GET
        	// returning the instance itself.
        	if(StringUtils.isNotEmpty(serviceId)) {

        		IWorkflowInstance workflowInstance;

        		try {
					workflowInstance = getWorkflowModule().getWorkflowInstance(getWorkflowModule().convertId(serviceId));
	        		if(workflowInstance == null) {
                        JSONObject jsonExceptionObject = new JSONObject();
                        jsonExceptionObject.put("error", topLevelService + "/" + service + "/" + serviceId);
                        jsonExceptionObject.put("message", "Unable to retrieve a workflow instance by its ID (" + serviceId + ").");
                        array.put(jsonExceptionObject);
                        return jRet;
	        		}

	        		// subService defaults to "", never null, so calling equals on it directly
	        		// cannot throw when the path stops at the instance id.
	        		if(subService.equals("list-values")) {
	        			if("get".equalsIgnoreCase(reqMethod)) {
	        				if(StringUtils.isNotEmpty(subServiceId)) {
	        					
	        					// The definition comes from the instance, so the subscriptions
	        					// read are those of the workflow the instance belongs to.
	        					ResourceDefinition definition = (ResourceDefinition) workflowInstance.getDefinition();
	        					Document w3doc = DomReader.stdRead(definition.getSubscriptions());

	        					java.util.List<Element> subscriptionElements = XMLUtil.selectChildNodes(w3doc, new String[] {"fields-mapping", "subscriptions", "subscription"});
	        					if(subscriptionElements.size() > 0) {
	        						Iterator<Element> it = subscriptionElements.iterator();
	        						while(it.hasNext()) {
	        							Element subscriptionElement = it.next();
	        							// Only the first onChange subscription of the requested field is used
	        							if("onChange".equals(subscriptionElement.getAttribute("name")) && subscriptionElement.getAttribute("field-id").equals(subServiceId)) {
	        								try {
	        									SQLNode extSQLNode = new SQLNode(XMLUtil.selectChildElement(subscriptionElement, new String[] {"sql"}));
	        									if (extSQLNode == null)
	        										return null;

	        									java.util.List<SqlValue> binds = new ArrayList<SqlValue>();
	        									// the binds MUST be set in the same order than they are specified in the node
	        									for (Object bind : extSQLNode.getBinds()) {
	        										BindNode aBind = (BindNode) bind;
	        										IProperty p = definition.getProperty(aBind.getFieldId());
	        										if (p != null) {
	        											String fieldName = p.getName();
	        											Object value = null;
	        											if(jRoot.has(fieldName)) {
		        											value = jRoot.getString(fieldName);
	        											} else {
	        												// A field missing from the request falls back to the
	        												// value stored on the instance. A client can
	        												// therefore send only the fields it changed and
	        												// still get values that depend on the others.
	        												value = workflowInstance.getValue(fieldName);
	        											}
	        											SqlValue aSqlValue = new SqlValue(Types.VARCHAR, value);
	        											binds.add(aSqlValue);
	        										}
	        									}
	        									
	        									Map<String, String> alCols = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	        									java.util.List<Element> actionElements = XMLUtil.selectChildNodes(subscriptionElement, "action");
	        									for (Element actionElement : actionElements) {
	        										String column = actionElement.getAttribute("field-value");
	        										String alias = actionElement.getAttribute("field-id");
	        										alCols.put(column, alias);
	        									}
	        									
	        									getExternalListValues(array, extSQLNode.getReference(), extSQLNode.getSQLOrder(), binds, true, alCols);
	        									
	        								} catch(Exception ex) {
	        									// errors are ignored, the values collected so far are returned
	        								}
	        								break;
	        							}
	        						}
	        					}
	        				}
	        			}
	        		} else if("list-options".equals(subService)) {
	        			if("get".equalsIgnoreCase(reqMethod)) {
	        				if(StringUtils.isNotEmpty(subServiceId)) {
	        					// The list is looked up in the instance's own catalog, so the path
	        					// needs only the instance id and the list name.
	        					IList list = getWorkflowModule().getList(getWorkflowModule().getSysadminContext(), workflowInstance.getCatalog(), subServiceId);
	        					List aList = (List) list;

								// Internal List
								if (list.getType() == 800) {
									Collection<IOption> col = CollectionUtils.cast(aList.getOptions(jRoot.has("language") ? jRoot.getString(
											"language") : "fr"), IOption.class);
									for (IOption option : col) {
										array.put(toJSONObject(option));
									}

									return jRet;
								}
								
								// External List
								else if (list.getType() == 802) {
									
									SQLNode extSQLNode = aList.getExternalListConfig();
									if (extSQLNode == null)
										return null;
									
									java.util.List<SqlValue> binds = new ArrayList<SqlValue>();
									// the binds MUST be set in the same order than they are specified in the node
									for (Object bind : extSQLNode.getBinds()) {
										BindNode aBind = (BindNode) bind;
										
										Property p = (Property) ProtocolURIHelper.getResource(aBind.getFieldId());
										if (p != null) {
											Object value = null;
											if(jRoot.has(p.getName())) {
												value = jRoot.getString(p.getName());
											} else {
												// As with list-values, the instance's stored value
												// fills any bind the request leaves out. A bind with
												// a non-resolving property is skipped, which shifts
												// later positions.
												value = workflowInstance.getValue(p.getName());
											}
											
											SqlValue aSqlValue = new SqlValue(Types.VARCHAR, value);
											binds.add(aSqlValue);
										}
									}
									
									String qs = extSQLNode.getReference();
									
									Collection<IOption> col = CollectionUtils.cast(ViewHelper.getExternalListValues(qs, extSQLNode.getSQLOrder(), binds, true), IOption.class);
									for (IOption option : col) {
										array.put(toJSONObject(option));
									}
								}	        					
	        				}
	        			}
	        		}
        		} catch (Exception e) {
	                JSONObject jsonExceptionObject = new JSONObject();
	                jsonExceptionObject.put("error", "getWorkflowInstance");
	                jsonExceptionObject.put("message", "Unable to retrieve a workflow instance by its ID (" + serviceId + ").");
	                jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
	                array.put(jsonExceptionObject);
	                return jRet;
				}
        	}
        }

        else if("system".equals(topLevelService) && "information".equals(service)) {
        	// Returns a fixed name and version string built into the code. Nothing is read from
        	// the server.
        	JSONObject jsonInformationObject = new JSONObject();
        	jsonInformationObject.put("project", "wellavan-kit-api");
        	jsonInformationObject.put("version", "1.1.0");
        	array.put(jsonInformationObject);
        }

        return jRet;
    }

    /**
     * Add the user to a list of groups.
     * @param jRoot
     * @param user
     * @param array
     * @throws JSONException
     */
    private void addUserToGroups(JSONObject jRoot, IUser user, JSONArray array) throws JSONException {
        // Each body entry is handled in its own transaction. A failure for one group is rolled
        // back and reported, and the loop carries on with the next group. Entries without
        // "protocol-uri" are ignored. A group that already contains the user is skipped without
        // any entry in the result.
        JSONObject stream = jRoot.getJSONObject("stream");
        JSONArray groups = stream.getJSONArray("body");
        for(int i = 0; i < groups.length(); i++) {
            JSONObject data = groups.getJSONObject(i);
            if(data.has("protocol-uri")) {
                String groupURI = data.getString("protocol-uri");
                try {
                    getDirectoryModule().beginTransaction();
                    // The URI is cast to IGroup. A URI naming another kind of element throws here,
                    // and the catch rolls back this group's transaction and reports it.
                    IGroup group = (IGroup) getDirectoryModule().getElementByProtocolURI(groupURI);
                    if(group != null && !user.isMemberOf(group, false)) {
                        group.addMember(user);
                        group.save(getDirectoryModule().getSysadminContext());

                        JSONObject jsonResultObject = new JSONObject();
                        jsonResultObject.put("success", "addUserToGroups");
                        jsonResultObject.put("message", user.getFullName() + " was successfully added to '" + group.getLabel() + "' group.");
                        array.put(jsonResultObject);
                    }

                    // The commit also runs when nothing changed, which closes every transaction
                    // this loop begins.
                    getDirectoryModule().commitTransaction();
                } catch(Exception e) {
                    getDirectoryModule().rollbackTransaction();
                    JSONObject jsonExceptionObject = new JSONObject();
                    jsonExceptionObject.put("error", "addUserToGroups");
                    jsonExceptionObject.put("message", "Unable to add " + user.getFullName() + " to '" + groupURI + "' group.");
                    jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
                    array.put(jsonExceptionObject);
                }
            }
        }
    }

    /**
     * Remove the user from a list of groups.
     * @param jRoot
     * @param user
     * @param array
     * @throws JSONException
     */
    private void removeUserFromGroups(JSONObject jRoot, IUser user, JSONArray array) throws JSONException {
        // Mirrors addUserToGroups with one transaction per group. Groups the user does not belong
        // to are skipped silently, and a failure is reported without stopping the other groups.
        JSONObject stream = jRoot.getJSONObject("stream");
        JSONArray groups = stream.getJSONArray("body");
        for(int i = 0; i < groups.length(); i++) {
            JSONObject data = groups.getJSONObject(i);
            if(data.has("protocol-uri")) {
                String groupURI = data.getString("protocol-uri");
                try {
                    getDirectoryModule().beginTransaction();
                    IGroup group = (IGroup) getDirectoryModule().getElementByProtocolURI(groupURI);
                    if(group != null && user.isMemberOf(group, false)) {
                        group.removeMember(user);
                        group.save(getDirectoryModule().getSysadminContext());

                        JSONObject jsonResultObject = new JSONObject();
                        jsonResultObject.put("success", "removeUserFromGroups");
                        jsonResultObject.put("message", user.getFullName() + " was successfully removed from '" + group.getLabel() + "' group.");
                        array.put(jsonResultObject);
                    }

                    getDirectoryModule().commitTransaction();
                } catch(Exception e) {
                    getDirectoryModule().rollbackTransaction();
                    JSONObject jsonExceptionObject = new JSONObject();
                    jsonExceptionObject.put("error", "removeUserFromGroups");
                    jsonExceptionObject.put("message", "Unable to remove " + user.getFullName() + " from '" + groupURI + "' group.");
                    jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
                    array.put(jsonExceptionObject);
                }
            }
        }
    }

    /**
     * Get the list of groups for the given user.
     * @param user
     * @param array
     * @throws JSONException
     */
    private void getUserGroups(IUser user, JSONArray array) throws JSONException {
        // A user's groups are taken from getParents and cast to IGroup. Each group is written in
        // the short id/protocol-uri/name/label form.
        Collection<IGroup> groups = CollectionUtils.cast(user.getParents(), IGroup.class);
        for(IGroup group : groups) {
            array.put(toJSONObject(group));
        }
    }

    /**
     * Get the full list of users.
     * @param array
     * @throws JSONException
     */
    private void getUsers(JSONArray array) throws JSONException {
        // All users are read with the sysadmin context and written with their relations. Each user
        // therefore also embeds its organization, localization, managers and assistant.
        Collection<IUser> users = CollectionUtils.cast(getDirectoryModule().getUsers(getDirectoryModule().getSysadminContext()),
        		IUser.class);
        for(IUser user : users) {
            array.put(toJSONObject(user));
        }
    }

    /**
     * Get the list of organizations.
     * @param array
     * @throws JSONException
     */
    private void getOrganizations(JSONArray array) throws JSONException {

    	// Exceptions of any kind are rethrown as JSONException. The organization listing branch
    	// has no catch, so they leave buildResponse.
    	try {
	        Collection<IOrganization> organizations = CollectionUtils.cast(getDirectoryModule().getOrganizations(getDirectoryModule().getSysadminContext()),
	        		IOrganization.class);
	        for(IOrganization organization : organizations) {
	            array.put(toJSONObject(organization));
	        }
    	} catch(Exception e) {
    		throw new JSONException(e);
    	}
    }

    /**
     * Get the list of localizations.
     * @param array
     * @throws JSONException
     */
    private void getLocalizations(JSONArray array) throws JSONException {
    	try {
	        Collection<ILocalization> localizations = CollectionUtils.cast(getDirectoryModule().getLocalizations(getDirectoryModule().getSysadminContext()),
	        		ILocalization.class);
	        for(ILocalization localization : localizations) {
	            array.put(toJSONObject(localization));
	        }
    	} catch(Exception e) {
    		throw new JSONException(e);
    	}
    }

    /**
     * Add the members of a Json array to the given group of the request.
     * @param jRoot
     * @param group
     * @param array
     * @throws JSONException
     */
    private void addMembersToGroup(JSONObject jRoot, IGroup group, JSONArray array) throws JSONException {
    	// Unlike addUserToGroups, the whole body runs in one transaction and the group is saved
    	// once at the end. A failure on any entry rolls back every addition, but success entries
    	// already appended stay in the array ahead of the error entry.
    	JSONObject stream = jRoot.getJSONObject("stream");
    	JSONArray users = stream.getJSONArray("body");
    	
		try {
			getDirectoryModule().beginTransaction();
			for(int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if(user.has("protocol-uri")) {
					String userURI = user.getString("protocol-uri");
					IUser guser = (IUser) getDirectoryModule().getElementByProtocolURI(userURI);
					// Users already in the group, URIs that resolve to null and entries without
					// "protocol-uri" produce no entry. Only real additions are reported.
					if(guser != null && !guser.isMemberOf(group, false)) {
						group.addMember(guser);
						JSONObject jsonResultObject = new JSONObject();
						jsonResultObject.put("success", "addMembersToGroup");
						jsonResultObject.put("message", guser.getFullName() + " was successfully added to '" + group.getLabel() + "' group.");
						array.put(jsonResultObject);
					}
				}
			}
			group.save(getDirectoryModule().getSysadminContext());
			getDirectoryModule().commitTransaction();
		} catch (Exception e) {
			getDirectoryModule().rollbackTransaction();
			JSONObject jsonExceptionObject = new JSONObject();
			jsonExceptionObject.put("error", "addMembersToGroup");
			jsonExceptionObject.put("message", "Error while adding members to the following group: '" + group.getLabel() + "'.");
			jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
			array.put(jsonExceptionObject);
		}
    }
    
    /**
     * Remove the members of a Json array to the given group of the request.
     * @param jRoot
     * @param group
     * @param array
     * @throws JSONException
     */
    private void removeMembersFromGroup(JSONObject jRoot, IGroup group, JSONArray array) throws JSONException {
    	// Same batch pattern as addMembersToGroup: one transaction and one save, and any failure
    	// rolls back all removals while keeping the success entries already written.
    	JSONObject stream = jRoot.getJSONObject("stream");
    	JSONArray users = stream.getJSONArray("body");
    	
		try {
			getDirectoryModule().beginTransaction();
			for(int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if(user.has("protocol-uri")) {
					String userURI = user.getString("protocol-uri");
					IUser guser = (IUser) getDirectoryModule().getElementByProtocolURI(userURI);
					if(guser != null && guser.isMemberOf(group, false)) {
						group.removeMember(guser);
						JSONObject jsonResultObject = new JSONObject();
						jsonResultObject.put("success", "removeMembersFromGroup");
						jsonResultObject.put("message", guser.getFullName() + " was successfully removed from '" + group.getLabel() + "' group.");
						array.put(jsonResultObject);
					}
				}
			}
			group.save(getDirectoryModule().getSysadminContext());
			getDirectoryModule().commitTransaction();
		} catch (Exception e) {
			getDirectoryModule().rollbackTransaction();
			JSONObject jsonExceptionObject = new JSONObject();
			jsonExceptionObject.put("error", "removeMembersFromGroup");
			jsonExceptionObject.put("message", "Error while removing members from the following group: '" + group.getLabel() + "'.");
			jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
			array.put(jsonExceptionObject);
		}
    }
    
    /**
     * Add the members of a Json array to the given localization of the request.
     * @param jRoot
     * @param localization
     * @param array
     * @throws JSONException
     */
    private void addMembersToLocalization(JSONObject jRoot, ILocalization localization, JSONArray array) throws JSONException {
    	// Same batch pattern for a localization. Each body entry must resolve to a user, and a
    	// user already attached to the localization is skipped without an entry.
    	JSONObject stream = jRoot.getJSONObject("stream");
    	JSONArray users = stream.getJSONArray("body");
    	
		try {
			getDirectoryModule().beginTransaction();
			for(int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if(user.has("protocol-uri")) {
					String userURI = user.getString("protocol-uri");
					IUser loc = (IUser) getDirectoryModule().getElementByProtocolURI(userURI);
					if(loc != null && !loc.isMemberOf(localization, false)) {
						localization.addMember(loc);
						JSONObject jsonResultObject = new JSONObject();
						jsonResultObject.put("success", "addMembersToLocalization");
						jsonResultObject.put("message", loc.getFullName() + " was successfully added to '" + localization.getLabel() + "' localization.");
						array.put(jsonResultObject);
					}
				}
			}
			localization.save(getDirectoryModule().getSysadminContext());
			getDirectoryModule().commitTransaction();
		} catch (Exception e) {
			getDirectoryModule().rollbackTransaction();
			JSONObject jsonExceptionObject = new JSONObject();
			jsonExceptionObject.put("error", "addMembersToLocalization");
			jsonExceptionObject.put("message", "Error while adding members to the following localization: '" + localization.getLabel() + "'.");
			jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
			array.put(jsonExceptionObject);
		}
    }
    
    /**
     * Add the members of a Json array to the given organization of the request.
     * @param jRoot
     * @param organization
     * @param array
     * @throws JSONException
     */
    private void addMembersToOrganization(JSONObject jRoot, IOrganization organization, JSONArray array) throws JSONException {
    	// Runs as one transaction with a single save at the end. arrUsers is rebuilt for each body
    	// entry, so addMembers receives at most one user per call, and one success entry is
    	// appended for each user actually added.
    	JSONObject stream = jRoot.getJSONObject("stream");
    	JSONArray users = stream.getJSONArray("body");
    	
		try {
			getDirectoryModule().beginTransaction();
			for(int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if(user.has("protocol-uri")) {
					String userURI = user.getString("protocol-uri");
					IUser iuser = (IUser) getDirectoryModule().getElementByProtocolURI(userURI);
					Collection<IUser> arrUsers = new ArrayList<IUser>();
					if(iuser != null && !iuser.isMemberOf(organization, false)) {
						arrUsers.add(iuser);
					}
					
					
					if(!arrUsers.isEmpty()) {
						organization.addMembers(arrUsers);
						JSONObject jsonResultObject = new JSONObject();
						jsonResultObject.put("success", "addMembersToOrganization");
						jsonResultObject.put("message", "All users were successfully added to '" + organization.getLabel() + "' organization.");
						array.put(jsonResultObject);
					}
				}
			}
			organization.save(getDirectoryModule().getSysadminContext());
			getDirectoryModule().commitTransaction();
		} catch (Exception e) {
			getDirectoryModule().rollbackTransaction();
			JSONObject jsonExceptionObject = new JSONObject();
			jsonExceptionObject.put("error", "addMembersToOrganization");
			jsonExceptionObject.put("message", "Error while adding members to the following organization: '" + organization.getLabel() + "'.");
			jsonExceptionObject.put("details", ExceptionUtils.serializeException(e));
			array.put(jsonExceptionObject);
		}
    }

    /**
     * Get the list of users from a given group.
     * @param group
     * @param array
     * @throws JSONException
     */
    private void getGroupMembers(IGroup group, JSONArray array) throws JSONException {
        // Members are cast to IUser and written with their relations. Each member therefore embeds
        // its organization, localization and related users.
        Collection<IUser> users = CollectionUtils.cast(group.getMembers(), IUser.class);
        for(IUser user : users) {
        	array.put(toJSONObject(user));
        }
    }

    /**
     * Get the list of users from a given organization.
     * @param organization
     * @param array
     * @throws JSONException
     */
    private void getOrganizationMembers(IOrganization organization, JSONArray array) throws JSONException {
        Collection<IUser> users = CollectionUtils.cast(organization.getMembers(), IUser.class);
        for(IUser user : users) {
        	array.put(toJSONObject(user));
        }
    }
    
    /**
     * Get the list of users from a given localization.
     * @param localization
     * @param array
     * @throws JSONException
     */
    private void getLocalizationMembers(ILocalization localization, JSONArray array) throws JSONException {
        Collection<IUser> users = CollectionUtils.cast(localization.getMembers(), IUser.class);
        for(IUser user : users) {
        	array.put(toJSONObject(user));
        }
    }

    /**
     * Get the list of catalogs from a given project.
     * @param project
     * @param array
     * @throws JSONException
     */
    private void getProjectCatalogs(IProject project, JSONArray array) throws JSONException {
    	// Failures are wrapped in JSONException. The surrounding try in the project branch turns
    	// them into an error entry.
    	Collection<ICatalog> catalogs;
		try {
			catalogs = CollectionUtils.cast(getWorkflowModule().getCatalogs(getWorkflowModule().getSysadminContext(), project), ICatalog.class);
	        for(ICatalog catalog : catalogs) {
	        	array.put(toJSONObject(catalog));
	        }
		} catch (Exception e) {
			throw new JSONException(e);
		}
    }

    /**
     * Get the list of projects.
     * @param array
     * @throws JSONException
     */
    private void getProjects(JSONArray array) throws JSONException {
    	try {
	        // Projects are read from the project module but with the portal module's sysadmin
	        // context. Each project is written in the short id/protocol-uri/name/label form.
	        Collection<IProject> projects = CollectionUtils.cast(getProjectModule().getProjects(getPortalModule().getSysadminContext()), IProject.class);
	        for(IProject project : projects) {
	        	array.put(toJSONObject(project));
	        }
    	} catch(Exception e) {
    		throw new JSONException(e);
    	}
    }

    /**
     * Get the list of lists from a given catalog.
     * @param catalog
     * @param array
     * @throws JSONException
     */
    private void getCatalogLists(ICatalog catalog, JSONArray array) throws JSONException {
    	Collection<IList> lists;
		try {
			// The catalog's lists are read with the sysadmin context, and any failure is rethrown
			// as JSONException.
			lists = CollectionUtils.cast(getWorkflowModule().getLists(getWorkflowModule().getSysadminContext(), catalog), IList.class);
	        for(IList list : lists) {
	        	array.put(toJSONObject(list));
	        }
		} catch (Exception e) {
			throw new JSONException(e);
		}
    }

    /**
     * Convert an IUser element to a JSON Object.
     * @param user
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IUser user) throws JSONException {
    	// Defaults to the full form with relations, which is what every listing and single-user
    	// GET in this class returns.
    	return toJSONObject(user, true);
    }

    /**
     * Convert an IUser element to a JSON Object.
     * @param user
     * @param withRelations
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IUser user, boolean withRelations) throws JSONException {
        // withRelations controls one level of embedding. Related users are written with false, so
        // their own managers are not expanded. If A's manager is B and B's manager is A, A's JSON
        // embeds B once, and B's entry stops there instead of recursing.
        JSONObject jsonObject = new JSONObject();
        // The id is written as a long, not as an id object. Clients then pass this number back as
        // the path id that convertId reads.
        jsonObject.put("id", user.getId().toLong());
        jsonObject.put("protocol-uri", user.getProtocolURI(true));
        jsonObject.put("login", user.getLogin());
        jsonObject.put("firstName", user.getFirstName());
        jsonObject.put("lastName", user.getLastName());
        jsonObject.put("title", user.getTitle());
        jsonObject.put("email", user.getEmail());
        jsonObject.put("phoneNumber", user.getPhoneNumber());
        jsonObject.put("mobilePhoneNumber", user.getMobilePhoneNumber());
        if(withRelations) {
            if(user.getOrganization() != null) {
               // The organization and localization use the short form, which never has nested
               // relations.
               jsonObject.put("organization", toJSONObject(user.getOrganization()));
            }
            if(user.getLocalization() != null) {
               jsonObject.put("localization", toJSONObject(user.getLocalization()));
            }
            if(user.getManager() != null) {
               jsonObject.put("manager", toJSONObject(user.getManager(), false));
            }
            if(user.getHierarchicalManager() != null) {
               jsonObject.put("hierarchicalManager", toJSONObject(user.getHierarchicalManager(), false));
            }
            if(user.getAssistant() != null) {
               jsonObject.put("assistant", toJSONObject(user.getAssistant(), false));
            }
        }

        return jsonObject;
    }

    /**
     * Convert an IOrganization element to a JSON Object.
     * @param organization
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IOrganization organization) throws JSONException {
    	// Organizations, localizations, groups, projects, catalogs and workflows all share this
    	// four-key shape. The "protocol-uri" is the value the POST helpers expect in each body
    	// entry.
    	JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", organization.getId().toLong());
        jsonObject.put("protocol-uri", organization.getProtocolURI(true));
        jsonObject.put("name", organization.getName());
        jsonObject.put("label", organization.getLabel());
        return jsonObject;
    }

    /**
     * Convert an ILocalization element to a JSON Object.
     * @param localization
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(ILocalization localization) throws JSONException {
    	JSONObject jsonObject = new JSONObject();
    	jsonObject.put("id", localization.getId().toLong());
    	jsonObject.put("protocol-uri", localization.getProtocolURI(true));
    	jsonObject.put("name", localization.getName());
    	jsonObject.put("label", localization.getLabel());
    	return jsonObject;
    }

    /**
     * Convert an IGroup element to a JSON Object.
     * @param group
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IGroup group) throws JSONException {
        JSONObject jsonObject = new JSONObject();
    	jsonObject.put("id", group.getId().toLong());
    	jsonObject.put("protocol-uri", group.getProtocolURI(true));
    	jsonObject.put("name", group.getName());
    	jsonObject.put("label", group.getLabel());
    	return jsonObject;
    }

    /**
     * Convert an IProject element to a JSON Object.
     * @param project
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IProject project) throws JSONException {
        JSONObject jsonObject = new JSONObject();
    	jsonObject.put("id", project.getId().toLong());
    	jsonObject.put("protocol-uri", project.getProtocolURI(true));
    	jsonObject.put("name", project.getName());
    	jsonObject.put("label", project.getLabel());
    	return jsonObject;
    }

    /**
     * Convert an ICatalog element to a JSON Object.
     * @param catalog
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(ICatalog catalog) throws JSONException {
        JSONObject jsonObject = new JSONObject();
    	jsonObject.put("id", catalog.getId().toLong());
    	jsonObject.put("protocol-uri", catalog.getProtocolURI(true));
    	jsonObject.put("name", catalog.getName());
    	jsonObject.put("label", catalog.getLabel());
    	return jsonObject;
    }

    /**
     * Convert an IList element to a JSON Object.
     * @param list
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IList list) throws JSONException {
        // Lists carry their numeric "type" instead of a protocol URI. That type decides which
        // option path buildResponse takes.
        JSONObject jsonObject = new JSONObject();
    	jsonObject.put("id", list.getId().toLong());
    	jsonObject.put("type", list.getType());
    	jsonObject.put("name", list.getName());
    	jsonObject.put("label", list.getLabel());
    	return jsonObject;
    }

    /**
     * Convert an IWorkflow element to a JSON Object.
     * @param workflow
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IWorkflow workflow) throws JSONException {
        JSONObject jsonObject = new JSONObject();
    	jsonObject.put("id", workflow.getId().toLong());
    	jsonObject.put("protocol-uri", workflow.getProtocolURI(true));
        jsonObject.put("name", workflow.getName());
    	jsonObject.put("label", workflow.getLabel());
    	return jsonObject;
    }
    
    /**
     * Convert an IOption element to a JSON Object.
     * @param option
     * @return
     * @throws JSONException
     */
    private JSONObject toJSONObject(IOption option) throws JSONException {
    	JSONObject jsonObject = new JSONObject();
    	// An option's "key" is its stored code and "value" is its displayed text, in the language
    	// chosen by the caller.
    	jsonObject.put("key", option.getKey());
    	jsonObject.put("value", option.getText());
    	return jsonObject;
    }

    /**
     * Return the values of a query executed against a Database View.
     * @param json
     * @param externalReference
     * @param sqlOrder
     * @param binds
     * @param hideExceptions
     * @param alCols
     * @return
     */
	public static JSONArray getExternalListValues(JSONArray json, String externalReference, String sqlOrder, Collection<SqlValue> binds, boolean hideExceptions, Map<String, String> alCols) {
		ModulesFactory.getWorkflowModule();
		// The connection is looked up by the name given in the SQL configuration. An unknown name
		// throws before the try, so hideExceptions does not suppress this error.
		ConnectionDefinition jdbcConnection = VDocManagers.getConnectorManager().getConnectionDefinitionByName(externalReference);
		if (jdbcConnection == null)
			throw new RuntimeException("External Reference '" + externalReference + "' does not exist");
		Connection connection = null;
		ResultSet resultset = null;
		PreparedStatement statement = null;
		try {
			connection = (Connection) jdbcConnection.getConnectionWrapper().getConnection();
			statement = connection.prepareStatement(sqlOrder);
			// Values are bound in collection order from parameter position 1. With no binds, no
			// parameter is set.
			if (binds != null && !binds.isEmpty()) {
				int i = 1;
				SqlValue aSqlValue2 = null;
				for (SqlValue aSqlValue : binds) {
					SQL.setObject(statement, i++, aSqlValue);
					aSqlValue2 = aSqlValue;
				}
				// Remaining parameters get the last bound value
				ParameterMetaData md = statement.getParameterMetaData();
				// Worked case: SQL with three "?" placeholders and one bind "FR" sets position 1
				// from the loop. This loop then sets positions 2 and 3 to "FR" as well, so a query
				// may reuse one value without repeating its bind.
				if (md != null && md.getParameterCount() != binds.size()) {
					for (; i <= md.getParameterCount(); i++) {
						SQL.setObject(statement, i, aSqlValue2);
					}
				}
			}
			resultset = statement.executeQuery();
			if (resultset == null)
				return null;
			
			// Rows are appended to the array the caller passed in, and that same array is
			// returned.
			return toJSONArray(json, resultset, alCols);
		} catch (Exception e) {
			// With hideExceptions true, any failure in connecting, binding, executing or reading
			// rows yields null. Rows appended before the failure stay in the caller's array. With
			// false, the failure is wrapped in a VDocException.
			if (hideExceptions)
				return null;
			else
				throw new VDocException("Cannot execute query", e, new String[0]);
		} finally {
			// The finally block closes the result set, statement and connection on every path,
			// including the early null returns.
			SQL.closeResultSet(resultset);
			SQL.closeStatement(statement);
			SQL.closeConnection(connection);
		}
	}
	
	/**
	 * Turns each row into one JSON object keyed by field id. Each value is fetched as the Java
	 * class that SqlUtils maps from the column's JDBC type.
	 */
	public static JSONArray toJSONArray(JSONArray json, ResultSet resultSet, Map<String, String> alCols) throws SQLException, JSONException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		while(resultSet.next()) {
			int nbcolumns = metaData.getColumnCount();
		    JSONObject obj = new JSONObject();
		    // JDBC column indexes are 1-based, so the loop runs from 1 through the column count
		    // inclusive.
		    for (int col = 1; col < nbcolumns + 1; col++) {
		        String colname = metaData.getColumnName(col);
		        int type = metaData.getColumnType(col);
		        Class<?> clazz = SqlUtils.toJavaClass(type);
		        Object value = SqlUtils.getValue(resultSet, col, clazz);
		        // The key is the alias mapped from the column name, not the column name itself.
		        // putOpt skips the pair when the key or the value is null, so columns without an
		        // action mapping and SQL NULL values are left out. For example, a row
		        // (CITY_NAME="Lyon", ZIP=NULL) with only city_name mapped to "city" gives
		        // {"city":"Lyon"}.
		        obj.putOpt(alCols.get(colname), value);
		    }
		    json.put(obj);
		}
		return json;
	}
}
