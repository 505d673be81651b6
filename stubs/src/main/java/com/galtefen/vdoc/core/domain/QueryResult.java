/* Stand-in for the host platform, which is not available here: a result of a query read page by page (first result, maximum number of results), with its size and its sort. */
package com.galtefen.vdoc.core.domain;

import java.util.ArrayList;
import java.util.List;

public class QueryResult<T> {

	/** The host's page size on a screen. */
	public static final int PAGE_SIZE = 20;

	protected String sortBy;
	protected boolean sortAscending = true;

	/** How a query is restricted to what the user may see. */
	public enum SecuredType {
		SECURED, UNSECURED
	}

	/** The query of the host's persistence, when the result runs one; its alias. */
	protected String query;
	protected String alias;

	protected QueryResult() {
	}

	/** The query's named parameters (:name). */
	protected final java.util.Map<String, Object> parameters = new java.util.HashMap<>();

	/**
	 * A result of a query of the host's persistence unit, run on the stand-in's directory (see
	 * standin.DirectoryQuery: users, groups and organizations); an empty query gives no item.
	 */
	public QueryResult(String persistenceUnit, String query, String alias) {
		this.query = query;
		this.alias = alias;
	}

	/** A result of a query restricted to what the context's user may see: the stand-in's directory is seen whole. */
	public QueryResult(String persistenceUnit, String query, com.galtefen.vdoc.sdk.interfaces.IContext context, SecuredType securedType, String alias, Object sort,
			Object scope) {
		this(persistenceUnit, query, alias);
	}

	public QueryResult(String persistenceUnit, String query, com.galtefen.vdoc.sdk.interfaces.IContext context, SecuredType securedType, String alias, Object sort,
			Object scope, DomainFieldToInitialize[] fields) {
		this(persistenceUnit, query, alias);
	}

	public QueryResult(String persistenceUnit, String query, String alias, BaseDomain scope) {
		this(persistenceUnit, query, alias);
	}

	/** The table of the objects the query selects, whose columns the filters name. */
	private String objectTable;

	/** The context of the user the query runs for, or null. */
	protected com.galtefen.vdoc.security.classes.SecurityContext context;

	/** A result of a query of the objects of a table (objectTable). */
	public QueryResult(String persistenceUnit, String query, String objectTable, BaseDomain scope, DomainFieldToInitialize... fields) {
		this(persistenceUnit, query, objectTable);
		this.objectTable = objectTable;
	}

	private com.galtefen.commons.filters.FilterGroup filterGroup;

	/** The filter of the screen the result fills, or null. */
	public com.galtefen.commons.filters.FilterGroup getFilterGroup() {
		return filterGroup;
	}

	/** The screen hands its filter on. */
	public void setFilterGroup(com.galtefen.commons.filters.FilterGroup filterGroup) {
		this.filterGroup = filterGroup;
	}

	public String getSortBy() {
		return sortBy;
	}

	/** The sort used while the screen sets none. */
	public void setDefaultSortBy(String sortBy, boolean sortAscending) {
		if (this.sortBy == null) {
			this.sortBy = sortBy;
			this.sortAscending = sortAscending;
		}
	}

	/** Forgets the items read (the stand-in keeps none: each page is read again). */
	public void clearCache() {
	}

	/** Whether every item is read at once: no, they are read page by page. */
	public boolean isAllItemsLoaded() {
		return false;
	}

	/** Binds a named parameter of the query. */
	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/** The items of the query, in the order of their ids. */
	@SuppressWarnings("unchecked")
	private List<T> evaluate() {
		return query == null || query.isEmpty() ? new ArrayList<>() : (List<T>) standin.DirectoryQuery.run(query, parameters);
	}

	/** The items of that page. */
	public List<T> getItems(int firstResult, int maxResults) {
		List<T> items = evaluate();
		return new ArrayList<>(items.subList(Math.min(firstResult, items.size()), Math.min(firstResult + maxResults, items.size())));
	}

	/** The number of items. */
	public int size() {
		return evaluate().size();
	}

	public void setSortBy(String orderBy) {
		this.sortBy = orderBy;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	/** The items a screen shows: its first page, then the next ones while the size says there are more. */
	public List<T> getAll() {
		List<T> all = new ArrayList<>();
		do {
			List<T> page = getItems(all.size(), PAGE_SIZE);
			if (page == null || page.isEmpty()) {
				break;
			}
			all.addAll(page);
		}
		while (all.size() < size());
		return all;
	}

	/** A result over a list already known (the directory's elements of a scope). */
	public static <T> QueryResult<T> of(List<T> items) {
		return new QueryResult<T>() {

			@Override
			public List<T> getItems(int firstResult, int maxResults) {
				return new ArrayList<>(items.subList(Math.min(firstResult, items.size()), Math.min(firstResult + maxResults, items.size())));
			}

			@Override
			public int size() {
				return items.size();
			}
		};
	}
}
