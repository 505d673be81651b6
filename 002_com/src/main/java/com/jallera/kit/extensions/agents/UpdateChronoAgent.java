/*
 * Recomputes the project's counter rows in vdp_chrono from the references already stored in a
 * workflow container's data table. execute reads its configuration, finds the catalog's data table
 * through vdp_catalog, and then makes two passes. The first pass handles each radical already in
 * vdp_chrono and writes back the highest number found among the references that start with it. The
 * second pass derives radicals from the references that match none of those radicals, then inserts
 * or updates their rows. Simulation mode prints the same report through printInfo but writes
 * nothing.
 */
package com.jallera.kit.extensions.agents;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.agents.base.ExtendedAgent;
import com.jallera.kit.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * {@link UpdateChronoAgent} allows to update or renew the radical value depending on chronos already exists
 */
public class UpdateChronoAgent extends ExtendedAgent {
	
	/*
	 * Declare the logger
	 */
	private static final Logger LOG = Logger.getLogger(UpdateChronoAgent.class);
	
	/**
	 * All the action is done in this method
	 */
    protected void execute(){
		
		/* Retrieves XML elements */
		Element configurationElement = getCustomConfiguration();
		Node workflowContainerUriNode = XMLUtils.selectChildNode(configurationElement, "workflowContainer-uri");
		Node chronoPrefixNode = XMLUtils.selectChildNode(configurationElement, "chrono-prefix");
		// Only the prefix is checked before the try block; a missing node makes Validate throw
		// IllegalArgumentException, which the ModuleException catch does not handle.
		Validate.notNull(chronoPrefixNode, "chronoPrefixNode not found for configuration key 'chrono-prefix'");
		Node chronoSuffixNode = XMLUtils.selectChildNode(configurationElement, "chrono-suffix");
		Node simulationNode = XMLUtils.selectChildNode(configurationElement, "simulation");
		
		try {
			
			/* Retrieves worfkflow */
			IWorkflowContainer workflowContainer = (IWorkflowContainer) getWorkflowModule().getElementByProtocolURI(workflowContainerUriNode.getTextContent());
			Validate.notNull(workflowContainer, "Workflow container not found for configuration key 'workflowContainer-uri'");
			
			String chronoPrefix = chronoPrefixNode.getTextContent();
			String chronoSuffix = (chronoSuffixNode != null) ? chronoSuffixNode.getTextContent() : "";
			// A missing suffix gives "", which turns suffix handling off. Boolean.parseBoolean
			// yields true only for "true", ignoring case.
			String simulation = (simulationNode != null) ? simulationNode.getTextContent() : "false";
			
			boolean useSuffix = StringUtils.isNotEmpty(chronoSuffix);
			boolean simulationMode = Boolean.parseBoolean(simulation);
			
			ICatalog catalog = workflowContainer.getCatalog();
			IProject project = catalog.getProject();
			
			List<Object> catalogParameters = new ArrayList<Object>();
			catalogParameters.add(catalog.getName());
			String workflowInnerTableName = SqlUtils.getValue("select dataTableName from vdp_catalog where name = ?", String.class, catalogParameters);
			
			printInfo("--------------------------");
			printInfo("Known radicals");
			printInfo("--------------------------");
			printInfo("The following radicals will be updated in the database:");
			
			// The same radical list drives both passes, so the second query excludes exactly the
			// radicals handled in the first.
			Collection<String>radicals = SqlUtils.getValues("select name from vdp_chrono where project_id = " + project.getId().toInt(), String.class);
			for(String radical : radicals) {
				
				// Empty names, and names equal to the prefix or suffix themselves, are skipped in
				// both passes.
				if(!StringUtils.isEmpty(radical) && !radical.equals(chronoPrefix) && !radical.equals(chronoSuffix)) {
					
					String errorMessage = "";
					long max = 0;
					
					// Single quotes in the radical are doubled so that a radical such as "O'B"
					// stays a literal inside the quoted LIKE pattern.
					Collection<String> references = SqlUtils.getValues("select sysReference from " + workflowInnerTableName + " where sysReferencechrono <> -1 and sysReference like '" + radical.replace("'", "''") + "%' order by sysReferenceroot", String.class);
					for(String reference : references) {
						try {
							
							long value;
							String chrono;
							
							if(useSuffix) {
								// Example with prefix "-" and suffix "/X": "ABC-0042/X" becomes
								// "ABC-0042", then "0042", which parses to 42. The whole prefix
								// is skipped.
								chrono = reference.substring(0, reference.lastIndexOf(chronoSuffix));
								chrono = chrono.substring(chrono.lastIndexOf(chronoPrefix) + chronoPrefix.length());
							}
							else {
								// Without a suffix, the number is everything after the last
								// prefix: with prefix "-", "ABC-0042" gives "0042", which parses
								// to 42.
								chrono = reference.substring(reference.lastIndexOf(chronoPrefix) + chronoPrefix.length());
							}
							
							// Non-digit text such as "12a" throws NumberFormatException. A missing
							// suffix makes lastIndexOf return -1 and substring throw. The catch
							// below handles both.
							value = Long.parseLong(chrono);  
							if(value > max) {
								max = value;
							}
						}
						catch(Throwable e) {
							errorMessage = "unable to extract the 'chrono' from the following reference: " + reference;
							// The first unparseable reference ends the scan for this radical, and
							// nothing is written for it, even if earlier references parsed.
							break;
						}
					}
					
					if(StringUtils.isNotEmpty(errorMessage)) {
						printInfo(radical + ": " + errorMessage);
					}
					else if(CollectionUtils.isEmpty(references)) {
						// A radical with no matching reference keeps its stored counter and is
						// only reported.
						printInfo(radical + ": ignored!");
					}
					else {
						
						if(!simulationMode) {
							List<Object> parameters = new ArrayList<Object>();
							parameters.add(new Long(max));
							parameters.add(radical);
							parameters.add(project.getId().toLong());
							// The stored counter is replaced by max whether it was higher or
							// lower.
							SqlUtils.setValue("UPDATE vdp_chrono SET chrono = ? WHERE name = ? and project_id = ?", parameters);
						}
						printInfo(radical + ": " + max);
					}
				}
			}
			
			printInfo("----------------------------");
			printInfo("Unknown radicals");
			printInfo("----------------------------");
			printInfo("The following radicals will be created into the database:");
			
			// Look for unknown radicals
			String sqlOrder = "select sysReference from " + workflowInnerTableName + " where sysReferencechrono <> -1 ";
			
			for(String radical : radicals) {
				if(!StringUtils.isEmpty(radical) && !radical.equals(chronoPrefix) && !radical.equals(chronoSuffix)) {
					sqlOrder += "and sysReference not like '" + radical.replace("'", "''") + "%' ";
				}
			}
			// If no radical passes the filter, the query selects every reference with
			// sysReferencechrono <> -1.
			sqlOrder += "order by sysReferenceroot";
			
			Map<String, Long>newRadicals = new HashMap<String, Long>();
			Collection<String> references = SqlUtils.getValues(sqlOrder, String.class);
			for(String reference : references) {
				
				String radical = "";
				
				try {
					
					long value;
					String chrono;
					
					if(useSuffix) {
						
						chrono = reference.substring(0, reference.lastIndexOf(chronoSuffix));
						// The radical keeps the prefix. For example, "NEW-0007/X" gives
						// radical "NEW-" and chrono "0007".
						radical = chrono.substring(0, chrono.lastIndexOf(chronoPrefix) + chronoPrefix.length());
						chrono = chrono.substring(chrono.lastIndexOf(chronoPrefix) + chronoPrefix.length());
					}
					else {
						
						chrono = reference.substring(reference.lastIndexOf(chronoPrefix) + chronoPrefix.length());
						radical = reference.substring(0, reference.lastIndexOf(chronoPrefix) + chronoPrefix.length());
					}
					
					Long max = newRadicals.get(radical);
					if(max == null) {
						// The entry is seeded before parsing, so a radical whose references all
						// fail to parse still stays in the map with 0 and is written below.
						newRadicals.put(radical, 0L);
					}
					
					value = Long.parseLong(chrono);
					// The largest value parsed is kept, as for the known radicals.
					newRadicals.put(radical, Math.max(value, newRadicals.get(radical)));
				}
				catch(Throwable e) {
					// A reference that cannot be split or parsed is skipped without any report.
					;
				}
			}
			
			// HashMap iteration gives the new radicals in no particular order.
			for(Map.Entry<String, Long> entry : newRadicals.entrySet()) {
				
				if(!simulationMode) {
					
					List<Object> parameters = new ArrayList<Object>();
					parameters.add(entry.getKey());
					parameters.add(project.getId().toLong());
					// Looks up the existing row; if it is null the radical is inserted, otherwise
					// its counter is overwritten with the computed maximum.
					Long chrono = SqlUtils.getValue("select chrono from vdp_chrono where name = ? and project_id = ?", Long.class, parameters);
					
					parameters = new ArrayList<Object>();
					parameters.add(entry.getValue());
					parameters.add(entry.getKey());
					parameters.add(project.getId().toLong());
					
					if(chrono == null) {
						SqlUtils.setValue("INSERT INTO vdp_chrono (chrono, name, project_id) VALUES (?, ?, ?)", parameters);
					}
					else {
						SqlUtils.setValue("UPDATE vdp_chrono SET chrono = ? WHERE name = ? and project_id = ?", parameters);
					}
				}
				printInfo(entry.getKey() + ": " + entry.getValue());
			}
		}
		catch (ModuleException e) {
			printError(e.getMessage());
			LOGGER.error("Error in UpdateChronoAgentAgent.execute method : " + e.getMessage(), e);
		}
	}
}
