/*
 * Exercises the query storage form, the database selector's component editor, the SQL selector
 * provider and the database component init service, all on the queries example data. Editor tests
 * chain steps in one run: set a field, map or open a mapping parameter, type a formula, validate.
 * They then read the stored mapping back through mapping or check the printed provider trees. The
 * SQL selector tests pass an sql XML element whose request is filtered, sorted or paged, and they
 * compare the names or the count of the listed rows.
 */
package com.jallera.kit.ui.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.vdoc.component.mapping.xml.Expression;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.MappingHelper;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessResourceController;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.ui.core.providers.IQueryResultViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseComponent;
import com.jallera.kit.KitTest;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The query form, the mappings of the database selector's editor (their providers and formula editor), the SQL selector and the selector's prefill. */
class QueriesTest extends KitTest {

	/**
	 * Full class names handed to the launcher, for the query form extension and for the single
	 * database selector editor.
	 */
	private static final String QUERY_FORM = "com.jallera.kit.ui.extensions.storage.QueryStorageResourceExtension";
	private static final String EDITOR = "com.jallera.kit.ui.form.components.SingleDatabaseSelectorComponentEditor";

	@Override
	protected String data() {
		return "../example/queries.json";
	}

	/** The expressions of a mapping parameter of the editor, as left>right. */
	private static String mapping(Object editor, String name) {
		// The parameter's value is the marshalled mapping as bytes, which MappingHelper turns back
		// into a Mappingexpression. The left operands and the right operands are each joined with
		// commas around " <- ", for example "id,name <- java.lang.Long,java.lang.String".
		Mappingexpression mapping = (Mappingexpression) MappingHelper.unmarshall((byte[]) ((BaseFieldEditorExtension) editor).getDocument().getAbstractFieldByName(name).getValue());
		return mapping.getExpressions().getExpression().stream().map(Expression::getLeftOperandValue).collect(Collectors.joining(",")) + " <- "
				+ mapping.getExpressions().getExpression().stream().map(Expression::getRightOperandValue).collect(Collectors.joining(","));
	}

	@Test
	void queryFormRestrictsTheConnectionAndTypesTheColumnsOfTheQuery() throws Exception {
		ProcessResourceController screen = (ProcessResourceController) run(QUERY_FORM, "resource:Q1-3", "set:Query=SELECT code, label FROM t", "set:CommandID=Q9");
		// The ExternalConnection selector is restricted to database connection systems through its
		// connectionsystemsname parameter.
		assertEquals("database", ((SelectorField) screen.getDefaultWidget("ExternalConnection")).getParameters().get("connectionsystemsname"));
		// The output mapping target is printed twice, first with the columns of the stored query
		// and then with those of the newly set query, code and label.
		assertTrue(printed("target DatabaseOutputParametersMappingProvider [id (String), name (String), city (String)]"));
		assertTrue(printed("target DatabaseOutputParametersMappingProvider [code (String), label (String)]"));
		assertTrue(printed("java.lang.Long \"Number\" (String)"));
		// Setting CommandID to Q9 is expected to set the resource's title to the same value.
		assertEquals("Q9", screen.getResource().getValue("sys_Title"));
	}

	@Test
	void copyOfAQueryLocksItsIdAndTakesTheVersionAfterTheLastStored() throws Exception {
		ProcessResourceController screen = (ProcessResourceController) run(QUERY_FORM, "resource:Q1-1", "query=resourceuri=x");
		ProcessResource copy = screen.getResource();
		// Opening Q1-1 with a query word yields a copy, whose Version is 4 as a Long, after the
		// versions already stored.
		assertEquals(4L, copy.getValue("Version"));
		// The copy keeps its command id, and the field is shown as not editable.
		assertFalse(((BaseComponent) screen.getDefaultWidget("CommandID")).isEditable());
	}

	@Test
	void editorOffersTheDocumentFieldsAndTheQueryParametersAndColumns() throws Exception {
		// Opening both parameter mappings prints their source and target providers, with fields
		// indented six spaces and followed by their types.
		run(EDITOR, "instance:OR-1", "component=customer", "open:sqlInputParameters", "open:sqlOutputParameters");
		assertTrue(printed("source TableCreationMappingProvider:"));
		assertTrue(printed("      customerId (long)"));
		assertTrue(printed("target DatabaseInputParametersMappingProvider:"));
		assertTrue(printed("      city (String)"));
		assertTrue(printed("source DatabaseOutputParametersMappingProvider:"));
		assertTrue(printed("      name (String)"));
	}

	@Test
	void threeMappingsAreSetAndReadBackTypedByTheColumnTypes() throws Exception {
		// The steps run in order. Input parameters are mapped first, output types set,
		// affectValues opened and mapped, output parameters mapped, and validate comes last.
		Object editor = run(EDITOR, "instance:OR-1", "component=customer", "map:sqlInputParameters=city<city", "map:sqlOutputTypes=id<java.lang.Long;name<java.lang.String",
				"open:affectValues", "map:affectValues=customerId<id;customerName<name", "map:sqlOutputParameters=id<id;name<name", "validate");
		assertEquals("city <- city", mapping(editor, "sqlInputParameters"));
		assertEquals("id,name <- java.lang.Long,java.lang.String", mapping(editor, "sqlOutputTypes"));
		assertEquals("customerId,customerName <- id,name", mapping(editor, "affectValues"));
		// Once id is typed java.lang.Long in sqlOutputTypes, the tree lists it as Number.
		assertTrue(printed("      id (Number)"));
		assertTrue(printed("validate returned true"));
	}

	@Test
	void changedQueryRefreshesTheMappingsFromItsParametersAndColumns() throws Exception {
		Object editor = run(EDITOR, "instance:OR-1", "component=customer", "set:sqlOrder=SELECT id, name, city FROM customer");
		// Changing sqlOrder rebuilds the output mapping from the query's columns, each column
		// mapped to itself.
		assertEquals("id,name,city <- id,name,city", mapping(editor, "sqlOutputParameters"));
	}

	@Test
	void formulaEditorAcceptsADatabaseOutputExpressionWithoutItsCheck() throws Exception {
		Object editor = run(EDITOR, "instance:OR-1", "component=customer", "map:sqlOutputParameters=id<id;name<name", "formula:sqlOutputParameters=name<\"Customer \" + dbColumnValue");
		// In the output parameter mapping, dbColumnValue is accepted as is. The check button is
		// hidden and validate succeeds, and the formula is stored as the right operand.
		assertTrue(printed("on name: \"Customer \" + dbColumnValue, check button hidden, validate returned true"));
		assertEquals("id,name <- id,\"Customer \" + dbColumnValue", mapping(editor, "sqlOutputParameters"));
	}

	@Test
	void formulaEditorStillChecksTheFormulasOfOtherMappings() throws Exception {
		run(EDITOR, "instance:OR-1", "component=customer", "map:sqlOutputTypes=name<java.lang.String", "formula:affectValues=customerName<\"Customer \" + dbColumnValue");
		// The same formula in affectValues is still checked. It fails on the unknown
		// dbColumnValue, so validate returns false.
		assertTrue(printed("check button shown, validate returned false"));
		assertTrue(printed("formula error: unknown dbColumnValue"));
	}

	@Test
	void sqlSelectorListsTheRowsOfTheQueryAndFiltersThem() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
				"sql=<sql connection=\"crm\"><request>SELECT id, name FROM customer</request><inputs/></sql>", "columns=id,name", "filter:name=Ac");
		// The report still contains a row that the filter excludes, while the list after
		// filter:name=Ac keeps only the two names containing Ac.
		assertTrue(printed("genericResource generic: 3 | Globex"));
		assertEquals("[Acme, Acorn]", view.getListView().getItems().stream().map(item -> item.getViewModelItem().getValue("name")).collect(Collectors.toList()).toString());
	}

	@Test
	void sqlSelectorFiltersAnOrderedQueryBeforeItsOrder() throws Exception {
		// Both with and without a WHERE, the filter must be placed before ORDER BY, so the
		// descending order survives and Acorn comes before Acme.
		for (String where : new String[] { "", " WHERE id > 0" }) {
			CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
					"sql=<sql connection=\"crm\"><request>SELECT id, name FROM customer" + where + " ORDER BY name DESC</request><inputs/></sql>", "columns=id,name", "filter:name=Ac");
			assertEquals("[Acorn, Acme]", view.getListView().getItems().stream().map(item -> item.getViewModelItem().getValue("name")).collect(Collectors.toList()).toString());
		}
	}

	@Test
	void databaseSelectorIsPrefilledWhenItsQueryHasOneHitAndEmptiedOtherwise() throws Exception {
		run("com.jallera.kit.connectors.services.init.InitDatabaseComponentService", "instance:OR-1");
		// OR-1's query has one hit, so the customer component is written with that row's name.
		// OR-2's query does not have exactly one hit, so its component is emptied to null.
		assertTrue(new String((byte[]) Store.get().find(ProcessResource.class, "OR-1").getValue("customer"), StandardCharsets.UTF_8).contains("<field name=\"name\" type=\"string\">Acorn</field>"));
		run("com.jallera.kit.connectors.services.init.InitDatabaseComponentService", "instance:OR-2");
		assertNull(Store.get().find(ProcessResource.class, "OR-2").getValue("customer"));
	}

	@Test
	void editorRefusesAQueryWhoseParameterOrColumnIsNotMapped() throws Exception {
		// Validate runs twice and fails both times. First the city input parameter is still
		// unmapped; after mapping it, the name column is no longer mapped. That makes two false
		// lines.
		run(EDITOR, "instance:OR-1", "component=customer", "map:sqlOutputParameters=id<id;name<name", "validate", "map:sqlInputParameters=city<city", "map:sqlOutputParameters=id<id", "validate");
		assertEquals(2, host.getReport().stream().filter(line -> line.equals("validate returned false")).count());
	}

	@Test
	void sqlSelectorListsEveryRowOfItsFirstPage() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
				"sql=<sql connection=\"crm\"><request>SELECT a.id AS id, b.name AS name FROM customer a, customer b</request><inputs/></sql>", "columns=id,name");
		// The query joins the table with itself, giving 4 × 4 = 16 rows, and all of them must be
		// on the first page.
		assertEquals(16, view.getListView().getItems().size());
	}

	@Test
	void sqlSelectorListsRowsWithABinaryColumn() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
				"sql=<sql connection=\"crm\"><request>SELECT id, name, X'CAFE' AS code FROM customer</request><inputs/></sql>", "columns=id,name");
		// A binary column that is not among the listed columns must not stop the four rows from
		// being listed.
		assertEquals(4, view.getListView().getItems().size());
	}

	@Test
	void sqlSelectorSortsAnOrderedQueryOnTheChosenColumn() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
				"sql=<sql connection=\"crm\"><request>SELECT id, name FROM customer ORDER BY id</request><inputs/></sql>", "columns=id,name");
		QueryResult<?> result = ((IQueryResultViewProvider<?>) view.getProvider()).getQueryResult();
		// Sorting by name descending overrides the request's ORDER BY id, which reverses the
		// alphabetical order of the four names.
		result.setSortBy("name");
		result.setSortAscending(false);
		assertEquals("[Initech, Globex, Acorn, Acme]", result.getItems(0, 20).stream().map(row -> ((IResource) row).getValue("name")).collect(Collectors.toList()).toString());
	}

	@Test
	void sqlSelectorFiltersASubQueryWithTwoUppercaseWheres() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
				"sql=<sql connection=\"crm\"><request>SELECT id, name FROM (SELECT id, name FROM customer WHERE id IN (SELECT id FROM customer WHERE city &lt;&gt; 'Lille')) AS s</request><inputs/></sql>",
				"columns=id,name", "filter:name=Ac");
		assertEquals("[Acme, Acorn]", view.getListView().getItems().stream().map(item -> item.getViewModelItem().getValue("name")).collect(Collectors.toList()).toString());
	}

	@Test
	void sqlSelectorTakesASqlElementWithoutInputs() throws Exception {
		CtlAbstractView view = (CtlAbstractView) run("com.jallera.kit.ui.providers.selectors.ExtendedQuerySelectorProvider",
				"sql=<sql connection=\"crm\"><request>SELECT id, name FROM customer</request></sql>", "columns=id,name");
		assertEquals(4, view.getListView().getItems().size());
	}
}
