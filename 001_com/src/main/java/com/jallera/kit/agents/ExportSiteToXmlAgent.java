/*
 * Exports one site's pages as XML files into a folder tree that mirrors the site's topic tree.
 * execute reads output-path and site-name from the agent configuration, looks the site up with the
 * sysadmin context and creates the folder named after the site under the output path. It writes
 * the site's own page containers there, then walks each topic depth-first, creating one subfolder
 * per topic. Each page container becomes one file named after it with an .xml suffix. A failure
 * while walking the site or its topics ends the run as an SDKException, while a failure on a
 * single page is only logged and the walk goes on.
 */
package com.jallera.kit.agents;

import com.galtefen.dao.exceptions.DataAccessException;
import com.galtefen.easysite.dao.domain.impl.ContentVersionImpl;
import com.galtefen.easysite.dao.domain.impl.PageImpl;
import com.galtefen.easysite.dao.domain.impl.SiteImpl;
import com.galtefen.easysite.services.EasySiteServiceAccess;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IPageContainer;
import com.galtefen.vdoc.sdk.interfaces.ISite;
import com.galtefen.vdoc.sdk.interfaces.ITopic;
import com.galtefen.vdoc.sdk.modules.ISiteModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.jallera.kit.agents.base.ExtendedAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExportSiteToXmlAgent extends ExtendedAgent {
	/**
	 * Used only by exportPage to record pages that could not be written.
	 */
	private static final Logger LOG = Logger.getLogger(ExportSiteToXmlAgent.class);

	@Override
	protected void execute() {
		Element configurationElement = getConfiguration();

		Node outputPathNode = XMLUtils.selectChildNode(configurationElement, "output-path");
		Node siteNameNode = XMLUtils.selectChildNode(configurationElement, "site-name");

		String siteName = siteNameNode.getTextContent();
		String outputPath = outputPathNode.getTextContent();
		ISiteModule siteModule = Modules.getSiteModule();

		try {
			// This single sysadmin context is passed down to every topic and page container lookup
			// in the recursion.
			IContext sysadminContext = siteModule.getSysadminContext();
			ISite site = siteModule.getSiteByName(sysadminContext, siteName);
			// The two-argument constructor joins the path parts, so output-path "/data/export" and
			// site-name "intranet" give the folder /data/export/intranet.
			File rootTopicFile = new File(outputPath, siteName);

			if (!rootTopicFile.exists())
				rootTopicFile.mkdirs();

			// Pages attached directly to the site go into the root folder before any topic folder
			// is made.
			exportPages(rootTopicFile, siteModule, sysadminContext, site);

			Collection<ITopic> topics = siteModule.getTopics(sysadminContext, site);
			// Only the top-level topics are listed here; exportTopic reaches the deeper levels
			// through recursion.
			for (ITopic topic : topics) {
				exportTopic(rootTopicFile, siteModule, sysadminContext, topic);
			}

		} catch (Exception e) {
			// This catches every exception, including runtime ones from the site lookup, and
			// rethrows it wrapped.
			throw new SDKException(e);
		} finally {
			// The site module taken from Modules is released whether the export succeeds or fails.
			Modules.releaseModule(siteModule);
		}
	}

	/**
	 * Depth-first recursion: a topic "news" holding a topic "events" is written to
	 * intranet/news/events, with each topic's pages written before its child topics are visited.
	 */
	private void exportTopic(File parentTopicFile, ISiteModule siteModule, IContext sysadminContext, ITopic topic)
			throws Exception {
		File topicFile = new File(parentTopicFile.getAbsolutePath() + File.separator + topic.getName());
		if (!topicFile.exists())
			topicFile.mkdirs();

		Collection<IPageContainer> childPageContainers = siteModule.getPageContainers(sysadminContext, topic);
		for (IPageContainer childPageContainer : childPageContainers) {
			exportPage(topicFile, childPageContainer);
		}

		Collection<ITopic> childTopics = siteModule.getTopics(sysadminContext, topic);
		for (ITopic childTopic : childTopics) {
			exportTopic(topicFile, siteModule, sysadminContext, childTopic);
		}

	}

	private void exportPages(File topicFile, ISiteModule siteModule, IContext sysadminContext, ISite site)
			throws Exception {
		Collection<IPageContainer> pageContainers = siteModule.getPageContainers(sysadminContext, site);
		for (IPageContainer pageContainer : pageContainers) {
			exportPage(topicFile, pageContainer);
		}
	}

	/**
	 * The native object of the container is cast to PageImpl. If the object is of another type,
	 * the cast fails inside the try and that page is skipped with a log entry.
	 */
	private void exportPage(File topicFile, IPageContainer pageContainer) {
		FileOutputStream fileOutputStream = null;

		try {
			ContentVersionImpl version = EasySiteServiceAccess.getContentVersion(
					(PageImpl) pageContainer.getNativeObject(), 3, true);

			Properties props = new Properties();
			props.put("MARSHALL_IDS", "true");
			fileOutputStream = new FileOutputStream(
					topicFile.getAbsolutePath() + File.separator + pageContainer.getName() + ".xml");

			EasySiteServiceAccess.getXmlService().marshallContentVersion(version, fileOutputStream, props);

		} catch (Exception e) {
			// The target file path is logged with the exception; the exception is not rethrown.
			LOG.error(topicFile.getAbsolutePath() + File.separator + pageContainer.getName() + ".xml", e);
		} finally {
			// If the exception happened before the stream was opened, fileOutputStream is still
			// null when it reaches this call.
			StreamUtils.CloseSafe(fileOutputStream);
		}

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getAllPages() {
		Element configurationElement = getConfiguration();

		Node outputPathNode = XMLUtils.selectChildNode(configurationElement, "output-path");
		Node siteNameNode = XMLUtils.selectChildNode(configurationElement, "site-name");

		try {
			String siteName = siteNameNode.getTextContent();
			String outputPath = outputPathNode.getTextContent();
			File outputFile = new File(outputPath);
			if (!outputFile.exists()) {
				outputFile.mkdirs();
			}

			EasySiteServiceAccess.getDaoManager().beginTransaction();
			EasySiteServiceAccess.getDaoManager()
					.beginSecureMode(
							JaasSecurityHandler.getSubject(VDocManagers.getDirectoryManager().getSysadmin()));

			SiteImpl site = EasySiteServiceAccess.getSiteByName(siteName);

			Iterator<PageImpl> it = EasySiteServiceAccess.getDaoManager().executeQuery(PageImpl.class,
					"ListAllPages", site.getId(), null);

			while (it.hasNext()) {
				PageImpl page = it.next();
				ContentVersionImpl version = EasySiteServiceAccess.getContentVersion(page, 3,
						true);
				version.getRootBlock();

				Properties props = new Properties();
				props.put("MARSHALL_IDS", "true");

				FileOutputStream fileOutputStream = new FileOutputStream(
						outputFile.getAbsolutePath() + File.separator + page.getName() + ".xml");
				try {
					EasySiteServiceAccess.getXmlService().marshallContentVersion(version, fileOutputStream, props);
				} finally {
					StreamUtils.CloseSafe(fileOutputStream);
				}
			}
			EasySiteServiceAccess.getDaoManager().commitTransaction();

		} catch (Exception e) {
			try {
				EasySiteServiceAccess.getDaoManager().rollbackTransaction();
			} catch (DataAccessException dae) {
				throw new SDKException(dae);
			}

			throw new SDKException(e);
		}
	}

}
