package com.jallera.kit.agents;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IView;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Agent exports resources from a specific view to XML files inside a specific folder
 */
public class ExportResourceToXmlAgent extends ExtendedAgent {
	
	/**
	 * Every run reads five required child elements of the configuration. If one is missing, its
	 * text lookup fails before any export starts.
	 */
	@Override
	protected void execute() {
		Element configurationElement = getConfiguration();
		
		Node projectUriNode = XMLUtils.selectChildNode(configurationElement, "project-uri");
		Node viewUriNode = XMLUtils.selectChildNode(configurationElement, "view-uri");
		Node outputPathNode = XMLUtils.selectChildNode(configurationElement, "output-path");
		Node outputFilenameNode = XMLUtils.selectChildNode(configurationElement, "output-filename");
		Node languageNode = XMLUtils.selectChildNode(configurationElement, "language");
		
		ByteArrayInputStream bais = null;
		
		try {			
			IProject project = (IProject)getProjectModule().getElementByProtocolURI(projectUriNode.getTextContent());
			IView view = (IView)getWorkflowModule().getElementByProtocolURI(viewUriNode.getTextContent());
			String outputPath = outputPathNode.getTextContent();
			String outputFilename = outputFilenameNode.getTextContent();
			String language = languageNode.getTextContent();
			
			// We deal with a view not persisted in vDoc server,
			// so we use the SDK to instantiate an anonymous view controller
			bais = new ByteArrayInputStream(view.getXmlDefinition());
			IViewController viewController = getWorkflowModule().getViewController(getWorkflowModule().getSysadminContext(), project, bais);
						
			// makes paging of resources retrieved by the view controller
			ITransformer transformer = getWorkflowModule().getTransformer();
			// Paging example: with 23 matching resources and a page size of 10, pages start at 0,
			// 10 and 20 and hold 10, 10 and 3 resources, and the loop stops after the short page
			// with total 23. With exactly 20, a third evaluation returns 0 and ends the loop.
			int total = 0;
			int start = 0;		// start index
			int count = 10;		// size of page
			Collection<IResource> resources;
			do{
				viewController.setStart(start);
				viewController.setCount(count);    // Set the number of resources displayed in each page
				
				resources = viewController.evaluate();
				for (IResource resource : resources) {
					
					// the output path is evaluated anew for each resource
					exportResource(outputPath, outputFilename, language, transformer, resource);
				}
				start = start + count;
				total += resources.size();
			} while(!(resources.size() < count)); //repeat until number of resources in page is less than count
			printInfo(total + " resources exported ");
		  
		} catch (IOException | ModuleException e  ){
			throw new SDKException(e);
		} finally {
			// The definition stream is closed whether or not the export succeeded.
			StreamUtils.CloseSafe(bais);
		}
	}

	/**
	 * 
	 * @param outputPath
	 * @param outputFilename
	 * @param language
	 * @param transformer
	 * @param resource
	 * @return the output path evaluated for this resource
	 * @throws FileNotFoundException
	 */
	private String exportResource(String outputPath, String outputFilename, String language, ITransformer transformer,
			IResource resource) throws FileNotFoundException {
		
		// Expressions in the path are evaluated against the current resource, and directories are
		// created on demand.
		outputPath = evaluateExpressions(outputPath, getWorkflowModule().getSysadminContext(), resource,language);
		File outputFile = new File(outputPath);
		if (!outputFile.exists()) {
			outputFile.mkdirs();
		}
		
		String tempOutputFilename = evaluateExpressions(outputFilename, getWorkflowModule().getSysadminContext(), resource,language);
		// A directory named after the evaluated filename is created next to the XML file and
		// handed to the transformer. For example, out/R1/ goes with out/R1.xml.
		File attachmentsFile = new File(outputFile.getAbsolutePath() + File.separator +tempOutputFilename);		
		if (!attachmentsFile.exists()) {
			attachmentsFile.mkdirs();
		}
 
		FileOutputStream fileOutputStream = new FileOutputStream(outputFile.getAbsolutePath() + File.separator + tempOutputFilename +".xml");
		try {
			transformer.resourceToXML(resource, fileOutputStream, attachmentsFile, false);
		} catch (IOException e) {
			throw new SDKException(e);
		} finally {
			// Closed even when the transformation fails, so one failing resource leaves no open
			// handle.
			StreamUtils.CloseSafe(fileOutputStream);
		}
		return outputPath;
	}
	
}
