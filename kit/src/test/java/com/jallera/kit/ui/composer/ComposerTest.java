/*
 * Exercises the composer's favorites and links blocks, the link type editor, the events calendar
 * and the site builder agent against the components JSON. Blocks print their data models as marker
 * lines, so assertions compare whole lists in display order. Some tests first change the workflow
 * module's configuration or a stored event, and the output that follows depends on that change.
 */
package com.jallera.kit.ui.composer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.jallera.kit.KitTest;

import org.junit.jupiter.api.Test;

/** The site composer's blocks, component editor, events calendar and site builder, on the stand-in's site module. */
class ComposerTest extends KitTest {

	private static final String COMPOSER = "com.wellavan.composer.";

	@Override
	protected String data() {
		return "../example/components.json";
	}

	@Test
	void favoritesBlockListsTheUsersFavoritesOrAllForTheAdministrator() throws Exception {
		// A plain user sees two favorites, while sysadmin also sees a third that the plain user's
		// list lacks.
		run(COMPOSER + "ui.extensions.block.FavoritesBlockExtension");
		assertTrue(printed("marker favorites = [Mail (https://mail.example.org, new window, icon mail, blue), Wiki (https://wiki.example.org)]"));
		run(COMPOSER + "ui.extensions.block.FavoritesBlockExtension", "user=sysadmin");
		assertTrue(printed("marker favorites = [Mail (https://mail.example.org, new window, icon mail, blue), Wiki (https://wiki.example.org), Payroll (https://pay.example.org)]"));
	}

	@Test
	void favoritesBlockNeedsItsTable() {
		((Configuration) Modules.getWorkflowModule().getConfiguration()).putProperty("wellavan.composer.patterns.site.favorites.table.protocolUri", "");
		// An empty table protocol URI in the configuration makes the block throw instead of
		// rendering.
		SDKException error = assertThrows(SDKException.class, () -> run(COMPOSER + "ui.extensions.block.FavoritesBlockExtension"));
		assertTrue(error.getMessage().contains("wellavan.composer.patterns.site.favorites.table.protocolUri should be specified!"));
	}

	@Test
	void linksBlockKeepsTheLinksOfTheTypeItsComponentNames() throws Exception {
		// With a storage resource given, only that resource's links are listed. Without one, the
		// block lists links of more than one type, adding Helpdesk here.
		run(COMPOSER + "ui.extensions.block.LinksBlockExtension", "component=wellavan.composer.selectLinkStorageResource", "storageResource=@{resource:LT-HR}");
		assertTrue(printed("marker links = [Holidays (https://hr.example.org/holidays), Training (https://hr.example.org/training)]"));
		run(COMPOSER + "ui.extensions.block.LinksBlockExtension");
		assertTrue(printed("marker links = [Helpdesk (https://it.example.org, new window), Holidays (https://hr.example.org/holidays), Training (https://hr.example.org/training)]"));
	}

	@Test
	void linkTypeEditorPointsItsSelectorAtTheLinkTypesView() throws Exception {
		run(COMPOSER + "ui.extensions.component.SelectLinkStorageResourceEditorExtension", "fields=storageResource");
		assertTrue(printed("resource selector (view uril://vdoc/view/"));
	}

	@Test
	void eventsCalendarMarksTheDaysOfTheEventsOfOneType() throws Exception {
		// Only events of type EVT are marked, with a title that joins name and description by a
		// carriage return. With OTHER, exactly one cell is in range.
		run(COMPOSER + "ui.providers.navigation.EventsCalendarApp", "EventType=EVT");
		assertTrue(printed("in-range start-date\" title='Fair\rTrade fair'>"));
		assertFalse(printed("Safety course"));
		assertFalse(printed("Not shown"));
		run(COMPOSER + "ui.providers.navigation.EventsCalendarApp", "EventType=OTHER");
		assertEquals(1, host.getReport().stream().filter(line -> line.contains("in-range")).count());
	}

	@Test
	void siteBuilderCreatesApprovesAndFillsThePagesOfSitesXml() throws Exception {
		// The agent creates the home page from a template, fills its left and right zones with
		// blocks and components, then approves it. No news page is built.
		run(COMPOSER + "agents.SiteBuilderAgent");
		assertTrue(printed("change: created page home (Home) in topic custom from template TwoColumns"));
		assertTrue(printed("[left] block sys.layouts.columns .news\n      component sys.texts.text {text=Welcome}"));
		assertTrue(printed("[right] component sys.medias.image {href=https://example.org, source=null, linkTarget=_blank}"));
		assertTrue(printed("change: approved page home"));
		assertFalse(printed("page news"));
	}

	@Test
	void eventsCalendarShowsAnEventBegunBeforeTheGridAndMarksToday() throws Exception {
		// Moving the event's start 60 days back puts it before the first day shown. The grid then
		// marks it in-range without the start-date class, and the current day's cell gets the
		// today class.
		standin.Store.get().find(com.galtefen.vdoc.sdk.impl.ProcessResource.class, "EV-1").setValue("startDate", new java.util.Date(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
		run(COMPOSER + "ui.providers.navigation.EventsCalendarApp", "EventType=EVT");
		assertTrue(printed("in-range\" title='Fair\rTrade fair'>"));
		assertTrue(printed("<td class=\"available today"));
	}
}
