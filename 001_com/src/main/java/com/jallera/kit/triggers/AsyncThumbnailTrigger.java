/*
 * Builds a thumbnail in the background for a stored file. AttachmentTrigger queues an event that
 * names this trigger and its fireCreateThumbnail method, and AttachmentThumbnailHelper does the
 * rendering.
 */
package com.jallera.kit.triggers;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.triggers.base.BaseEventTrigger;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

public class AsyncThumbnailTrigger extends  BaseEventTrigger{

	
		/** The trigger name. */
		public static final String TRIGGER_NAME = "attachmentThumbnailBackground";
		
		/** The trigger type. */
		public static final String TRIGGER_TYPE = "attachmentThumbnailBackground";
		
		public static final String TRIGGER_METHOD_FIRE_CREATE_THUMBNAIL = "fireCreateThumbnail";
		
		/** The Constant LOG. */
		private static final Logger LOG = Logger.getLogger(AsyncThumbnailTrigger.class);
		
		
		public void onFireCreateThumbnail(DBFile dbFile) {
			
			// A null file does nothing. Names containing the thumbnail URI prefix are skipped, so
			// a stored thumbnail is not thumbnailed again.
			if ((null != dbFile)&&(!StringUtils.contains(dbFile.getName(), AttachmentThumbnailHelper.PREFIX_THUMBNAIL_NAME))) {
				AttachmentThumbnailHelper.createThumbnail(dbFile);
			}
	
		}

}
