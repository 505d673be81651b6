/* Stand-in for the host platform, which is not available here: a property (field) of a resource definition. Its type codes: 3 text
 * (additional type 1: an element's URI), 1 long or, by element type, 2 user, 3 group,
 * 4 localization, 5 organization, 6 storage resource, 7 workflow instance, 8 text in several
 * languages; 2 float, 4 date, 6 period, 7 external element, 12 boolean, 13 double, 14 integer,
 * 15 external elements, 16 big decimal; 100 a collection of the element type (1 attachments, 2
 * users, 3 groups, 4 localizations, 5 organizations, 6 storage resources, 7 with additional type 2
 * linked workflow instances, 0 texts, or with additional type 2 the rows of a table field). */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IOperatorRole;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.Map;

public class Property extends BaseDomain implements IProperty {

	/** The type codes of the data file's type names: type, element type, additional type. */
	public static final Map<String, int[]> TYPES = Map.ofEntries(
			Map.entry("string", new int[] { 3, 0, 0 }), Map.entry("uri", new int[] { 3, 0, 1 }),
			Map.entry("long", new int[] { 1, 0, 0 }), Map.entry("user", new int[] { 1, 2, 0 }),
			Map.entry("group", new int[] { 1, 3, 0 }), Map.entry("localization", new int[] { 1, 4, 0 }),
			Map.entry("organization", new int[] { 1, 5, 0 }), Map.entry("storageResource", new int[] { 1, 6, 0 }),
			Map.entry("workflowInstance", new int[] { 1, 7, 0 }), Map.entry("i18n", new int[] { 1, 8, 0 }),
			Map.entry("float", new int[] { 2, 0, 0 }), Map.entry("date", new int[] { 4, 0, 0 }),
			Map.entry("period", new int[] { 6, 0, 0 }), Map.entry("external", new int[] { 7, 0, 0 }),
			Map.entry("boolean", new int[] { 12, 0, 0 }), Map.entry("double", new int[] { 13, 0, 0 }),
			Map.entry("integer", new int[] { 14, 0, 0 }), Map.entry("externals", new int[] { 15, 0, 0 }),
			Map.entry("bigdecimal", new int[] { 16, 0, 0 }), Map.entry("attachments", new int[] { 100, 1, 0 }),
			Map.entry("users", new int[] { 100, 2, 0 }), Map.entry("groups", new int[] { 100, 3, 0 }),
			Map.entry("localizations", new int[] { 100, 4, 0 }), Map.entry("organizations", new int[] { 100, 5, 0 }),
			Map.entry("storageResources", new int[] { 100, 6, 0 }), Map.entry("linkedWorkflowInstances", new int[] { 100, 7, 2 }),
			Map.entry("strings", new int[] { 100, 0, 0 }), Map.entry("table", new int[] { 100, 0, 2 }));

	private final ResourceDefinition owner;
	private final int type;
	private final int elementType;
	private final int additionalType;
	private ResourceDefinition foreignResourceDefinition;

	public Property(String name, ResourceDefinition owner, String typeName) {
		super("property", name);
		int[] codes = TYPES.get(typeName);
		if (codes == null) {
			throw new IllegalArgumentException("Unknown property type " + typeName + " of " + name);
		}
		this.owner = owner;
		this.type = codes[0];
		this.elementType = codes[1];
		this.additionalType = codes[2];
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getElementType() {
		return elementType;
	}

	@Override
	public int getAdditionalType() {
		return additionalType;
	}

	/** The definition that holds the values: the rows' definition for a table field, else the owner. */
	@Override
	public ResourceDefinition getDefinition() {
		return foreignResourceDefinition instanceof TableResourceDefinition ? foreignResourceDefinition : owner;
	}

	/** The definition of the resources the values are: the rows of a table field, or a storage table. */
	@Override
	public ResourceDefinition getForeignResourceDefinition() {
		return foreignResourceDefinition;
	}

	public void setForeignResourceDefinition(ResourceDefinition foreignResourceDefinition) {
		this.foreignResourceDefinition = foreignResourceDefinition;
	}

	/** The other definition the property belongs to: its owner here. */
	public ResourceDefinition getAlternateParent() {
		return owner;
	}

	@Override
	public com.galtefen.vdoc.sdk.supports.IProtocolSupport getParentContext() {
		return owner;
	}

	@Override
	public boolean isCollection() {
		return type == 100;
	}

	/** The role whose members fill the property: none here. */
	public IOperatorRole getOperatorRole() {
		return null;
	}

	/** The column of the property in its definition's data table: c_NAME (see standin.HostDatabase). */
	public String getDataColumnName() {
		return "c_" + getName();
	}

	/** The host's own properties are named sys_... */
	public boolean isSystem() {
		return getName().startsWith("sys_");
	}

	public Catalog getCatalog() {
		return owner.getCatalog();
	}

	/** The kind of element the property points at (its element type), or null for a plain value. */
	public String getForeignClassName() {
		String[] classes = { null, null, "User", "Group", "Localization", "Organization", "StorageResource", "WorkflowInstance" };
		return elementType < classes.length ? classes[elementType] : null;
	}

	public boolean isForeignKey() {
		return getForeignClassName() != null;
	}

	private com.galtefen.vdp.lists.domain.List list;

	@Override
	public com.galtefen.vdp.lists.domain.List getList() {
		return list;
	}

	/** The option list of the catalog the values come from. */
	public void setList(com.galtefen.vdp.lists.domain.List list) {
		this.list = list;
	}
}
