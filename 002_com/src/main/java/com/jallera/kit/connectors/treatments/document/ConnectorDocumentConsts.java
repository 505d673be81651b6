/*
 * Holds the string and number constants shared by the text-stamp and image-stamp treatment
 * connectors and their editors. They are grouped by stamp kind into field names, message keys and
 * page options. The connectors read treatment settings by the Fields names and turn failures into
 * messages by passing the Messages keys to getStaticString. The editors fill the pages list with
 * the Options keys and labels.
 */
package com.jallera.kit.connectors.treatments.document;

public class ConnectorDocumentConsts {
	/**
	 * The connectors match this suffix with endsWithIgnoreCase against both the source and target
	 * attachment names, so a name such as report.PDF passes too.
	 */
	interface FileExtensions {	
		String PDF ="." + "pdf";
	}
		/**
		 * Names of the treatment-definition fields read through getTreatmentDefinition().getValue.
		 * The two stamp kinds reuse the same string for their shared settings, such as
		 * fldSourceAttachment and fldRotation, so one definition field serves either kind.
		 */
		interface Fields {
			
			interface TextStamp {
					public static final String SOURCE_ATTACHMENT = "fldSourceAttachment";
					public static final String TARGET_ATTACHMENT = "fldTargetAttachment";
					public static final String TEXT = "fldText";  
					public static final String COLOR = "fldColor";
					public static final String FONT_TYPE = "fldFontType";
					public static final String SIZE = "fldSize";					 
					public static final String ORIGIN_X = "fldOriginX";
					public static final String ORIGIN_Y = "fldOriginY";
					public static final String OPACITY = "fldOpacity";
					public static final String PAGES = "fldPages";
					public static final String ROTATION = "fldRotation";
					public static final String ENCODING_TYPE = "fldEncodingType";
				}

			interface ImageStamp {
					public static final String SOURCE_ATTACHMENT = "fldSourceAttachment";
					public static final String TARGET_ATTACHMENT = "fldTargetAttachment";
					public static final String IMAGE = "fldImage";
					public static final String ORIGIN_X = "fldOriginX";
					public static final String ORIGIN_Y = "fldOriginY";
					public static final String OPACITY = "fldOpacity";
					public static final String PAGES = "fldPages";
					public static final String IMAGE_WIDTH = "fldImageWidth";
					public static final String IMAGE_HEIGHT = "fldImageHeight";
					public static final String ROTATION = "fldRotation";
					
				}
		}

		/**
		 * These are resource keys, not display text: getStaticString turns each into the message
		 * of the thrown SDKException.
		 */
		interface Messages {
			
			interface TextStamp {
					public static final String SOURCE_FILE_NOT_FOUND = "treatment.process.textStamp.sourceAttachment.error.notFound" ;
					public static final String SOURCE_FILE_NOT_SUPPORTED = "treatment.process.textStamp.sourceAttachment.error.notSupported" ;
					public static final String TARGET_FILE_NOT_FOUND = "treatment.process.textStamp.targetAttachment.error.notFound" ;
					public static final String TARGET_FILE_NOT_SUPPORTED = "treatment.process.textStamp.targetAttachment.error.notSupported" ;
				}

			interface ImageStamp {
					public static final String SOURCE_FILE_NOT_FOUND = "treatment.process.imageStamp.sourceAttachment.error.notFound" ;
					public static final String SOURCE_FILE_NOT_SUPPORTED = "treatment.process.imageStamp.sourceAttachment.error.notSupported" ;
					public static final String TARGET_FILE_NOT_FOUND = "treatment.process.imageStamp.targetAttachment.error.notFound" ;
					public static final String TARGET_FILE_NOT_SUPPORTED = "treatment.process.imageStamp.targetAttachment.error.notSupported" ;
					
				}
		}
		
		/**
		 * The key of each option is the value stored in the pages field and passed unchanged as
		 * the first argument to the AsposeUtils stamp call. The editors show it with the label
		 * resolved from the matching key, so 1 means the first page only and -1 all pages.
		 */
		interface Options {
			interface TextStamp {
					public static final int ONLY_FIST_PAGE_KEY=1;
					public static final String ONLY_FIRST_PAGE_LABEL="treatment.process.textStamp.pages.onlyFirstPage.label";
					public static final int ALL_PAGES_KEY=-1;
					public static final String ALL_PAGES_LABEL="treatment.process.textStamp.pages.allPages.label";
				}		

			interface ImageStamp {
					public static final int ONLY_FIST_PAGE_KEY=1;
					public static final String ONLY_FIRST_PAGE_LABEL="treatment.process.imageStamp.pages.onlyFirstPage.label";
					public static final int ALL_PAGES_KEY=-1;
					public static final String ALL_PAGES_LABEL="treatment.process.imageStamp.pages.allPages.label";
				}	
		}
		}
