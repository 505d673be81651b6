/* Stand-in for the host platform, which is not available here: the site module's services: sites, content versions, their XML form
 * (<contentVersion page=".." state=".." id=".."><content>..</content></contentVersion>) and the
 * data access of pages. */
package com.galtefen.easysite.services;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.dao.exceptions.DataAccessException;
import com.galtefen.easysite.dao.domain.impl.ContentVersionImpl;
import com.galtefen.easysite.dao.domain.impl.PageImpl;
import com.galtefen.easysite.dao.domain.impl.SiteImpl;
import com.galtefen.vdoc.core.domain.BaseDomain;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.Store;

public class EasySiteServiceAccess {

	public static SiteImpl getSiteByName(String name) {
		return Store.get().find(SiteImpl.class, name);
	}

	public static ContentVersionImpl getContentVersion(PageImpl page, int state, boolean withBlocks) {
		return new ContentVersionImpl(page, state);
	}

	public static XmlService getXmlService() {
		return new XmlService();
	}

	public static DaoManager getDaoManager() {
		return new DaoManager();
	}

	/** Writes content versions as XML. */
	public static class XmlService {

		/** With MARSHALL_IDS "true", the page's id is written too. */
		public void marshallContentVersion(ContentVersionImpl version, OutputStream output, Properties properties) throws IOException {
			try {
				Document document = DomHelper.newDocument();
				Element root = DomHelper.addElement(document, "contentVersion");
				root.setAttribute("page", version.getPage().getName());
				root.setAttribute("state", String.valueOf(version.getState()));
				if ("true".equals(properties.getProperty("MARSHALL_IDS"))) {
					root.setAttribute("id", version.getPage().getId().toString());
				}
				DomHelper.addElement(root, "content").setTextContent(version.getRootBlock());
				output.write(DomHelper.getBytes(document));
			}
			catch (IOException e) {
				throw e;
			}
			catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	/** The data access of the site module: its transactions and queries of pages. */
	public static class DaoManager {

		public void beginTransaction() {
			Store.get().beginTransaction();
		}

		public void commitTransaction() {
			Store.get().commitTransaction();
		}

		public void rollbackTransaction() throws DataAccessException {
			Store.get().rollbackTransaction();
		}

		public void beginSecureMode(Subject subject) {
			// the stand-in keeps no security state
		}

		/** The query ListAllPages gives the pages of the site of that id, in its topics too. */
		public Iterator<PageImpl> executeQuery(Class<PageImpl> type, String query, Object siteId, Object parameters) throws DataAccessException {
			if (!"ListAllPages".equals(query)) {
				throw new DataAccessException("Unknown query " + query);
			}
			return Store.get().all(PageImpl.class, page -> siteOf(page.getParent()).getId().equals(siteId)).iterator();
		}

		private static BaseDomain siteOf(BaseDomain element) {
			return element instanceof com.galtefen.easysite.dao.domain.impl.TopicImpl
					? siteOf(((com.galtefen.easysite.dao.domain.impl.TopicImpl) element).getParent()) : element;
		}
	}
}
