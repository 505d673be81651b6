/* Stand-in for the host platform, which is not available here: a catalog of a project: of processes (type 0) or of storage tables
 * (type 4), with its configuration properties and supported languages. */
package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdp.role.domain.OperatorRole;

import java.util.ArrayList;
import java.util.Collection;

import standin.Store;

public class Catalog extends BaseDomain implements ICatalog {

	private boolean confidential;

	public static final int TYPE_PROCESS = 0;
	public static final int TYPE_STORAGE = 4;

	private final Project project;
	private final int type;
	private final Configuration configuration;
	private String configSupportedLanguages = "en";

	public Catalog(String name, Project project, int type) {
		super("catalog", name);
		this.project = project;
		this.type = type;
		this.configuration = new Configuration(name);
	}

	@Override
	public Project getProject() {
		return project;
	}

	public int getType() {
		return type;
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	public byte[] getUserConfiguration() {
		return configuration.getUserData();
	}

	public String getConfigSupportedLanguages() {
		return configSupportedLanguages;
	}

	public void setConfigSupportedLanguages(String languages) {
		this.configSupportedLanguages = languages;
	}

	@Override
	public IOperatorRole getOperatorRole(String name) {
		return Store.get().first(OperatorRole.class, role -> role.getCatalog() == this && role.getName().equals(name));
	}

	@Override
	public Collection<IOperatorRole> getOperatorRoles() {
		return new ArrayList<>(Store.get().all(OperatorRole.class, role -> role.getCatalog() == this));
	}

	@Override
	public boolean isConfidential() {
		return confidential;
	}

	public void setConfidential(boolean confidential) {
		this.confidential = confidential;
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.IProperty getProperty(String name) {
		com.galtefen.vdp.resource.domain.ResourceDefinition definition = standin.Store.get().first(com.galtefen.vdp.resource.domain.ResourceDefinition.class,
				candidate -> candidate.getCatalog() == this && candidate.getProperty(name) != null);
		return definition == null ? null : definition.getProperty(name);
	}

	/** True for a catalog of storage tables. */
	public boolean isStorageCatalog() {
		return getType() == TYPE_STORAGE;
	}

	private byte[] configurationDefinitionXML;

	/** The definition of the catalog's configuration screen (its tabs), as XML bytes; null when it has none. */
	public byte[] getConfigurationDefinitionXML() {
		return configurationDefinitionXML;
	}

	public void setConfigurationDefinitionXML(byte[] configurationDefinitionXML) {
		this.configurationDefinitionXML = configurationDefinitionXML;
	}
}
