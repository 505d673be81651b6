/*
 * Fires AttachmentTrigger with the events afterSave and beforeDelete for an attachment, then
 * checks the rows of the OfficeLinks storage table, which holds a thumbnail for each file. A save
 * with the preview behaviour left on creates a row whose thumbnail is a 120 by 160 image. With the
 * portal preview property set to "false", no row appears. A delete removes the row that already
 * existed for the file.
 */
package com.jallera.kit.triggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.jallera.kit.KitTest;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import standin.Store;

class TriggersTest extends KitTest {

	/**
	 * Fully qualified name of the trigger, with the event name and the attachment passed as the
	 * next arguments.
	 */
	private static final String TRIGGER = "com.jallera.kit.triggers.AttachmentTrigger";

	@Override
	protected String data() {
		return "../example/agents.json";
	}

	private static ProcessStorageResource link(String file) {
		// Returns the first OfficeLinks row named after the file, or null when there is none,
		// which is what the absence checks rely on.
		return Store.get().first(ProcessStorageResource.class, row -> row.getDefinition().getName().equals("OfficeLinks") && row.getName().equals(file));
	}

	@Test
	void savedAttachmentGetsAThumbnailOfTheCatalogSize() throws Exception {
		run(TRIGGER, "afterSave", "attachment:figures.xlsx");
		// The thumbnail field holds a list of attachments, and the image is the first one.
		IAttachment thumbnail = (IAttachment) ((List<?>) link("figures.xlsx").getValue("thumbnail")).get(0);
		BufferedImage image = ImageIO.read(thumbnail.getInputStream());
		// The expected size is the thumbnail size configured for the catalog.
		assertEquals(120, image.getWidth());
		assertEquals(160, image.getHeight());
	}

	@Test
	void noThumbnailWithoutThePreviewBehaviour() throws Exception {
		// Turning the preview behaviour off in the portal configuration before the save stops any
		// row from being created.
		Store.get().find(Configuration.class, Configuration.PORTAL_CONFIGURATION).putProperty("vdoc.kit.behaviors.attachments.display.preview", "false");
		run(TRIGGER, "afterSave", "attachment:figures.xlsx");
		assertNull(link("figures.xlsx"));
	}

	@Test
	void deletedAttachmentLosesItsThumbnail() throws Exception {
		// report.docx already has a row in the data, so the delete is seen removing an existing
		// row.
		assertNotNull(link("report.docx"));
		run(TRIGGER, "beforeDelete", "attachment:report.docx");
		assertNull(link("report.docx"));
	}
}
