/*
 * Shows one stored file in a viewer page, choosing an image, audio, video or converted office view
 * from its extension, with an optional banner, header, toolbar and side panels. The constructor
 * reads display flags and the file name from the navigate context, or in BPM mode from the first
 * attachment of a workflow field, and fixes the viewer type. init then resolves the file, builds
 * sibling navigation and prepares either a media URL or an office viewing token. render fills the
 * template and queues client scripts. Office files start not ready: the client polls the
 * KIT_VIEWER endpoint through processEvent until the converted document is available. Previous and
 * Next forward to a new viewer for a sibling and carry the flags along.
 */
package com.jallera.kit.ui.providers.navigation;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.navigations.BaseNavigation;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.RenderListener;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.foundation.parts.NavigationPart;
import com.galtefen.vdp.ui.framework.foundation.parts.Part;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlTag;
import com.galtefen.vdp.ui.framework.widgets.CtlHtmlText;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlPopupMenu;
import com.galtefen.vdp.ui.framework.widgets.CtlPopupMenuHandler;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.utils.StreamUtils;
import com.jallera.engineering.exceptions.TokenExpiredException;
import com.jallera.engineering.services.OfficeService;
import com.jallera.engineering.services.OfficeViewerService;
import com.jallera.engineering.ui.screens.OfficePDFViewerScreen;
import com.jallera.kit.structs.OfficeLink;
import com.jallera.kit.ui.widgets.AudioWidget;
import com.jallera.kit.ui.widgets.MediaSourceWidget;
import com.jallera.kit.ui.widgets.VideoWidget;
import com.jallera.kit.utils.ChecksumUtils;
import com.jallera.kit.utils.LibraryUtils;
import com.jallera.kit.utils.OfficeLinksUtils;
import com.jallera.kit.utils.ProtocolUriUtils;
import com.jallera.sdk.commons.ui.utils.NavigatorUtils;
import com.jallera.ui.utils.AjaxCallableUtils;
import com.jallera.ui.widgets.JavaScriptEndPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

public class ViewerApp extends BaseNavigation implements JavaScriptEndPoint.Callback {
	private static final Logger LOG = Logger.getLogger(ViewerApp.class);

	/**
	 * Endpoint name. processEvent is reached through it, and the client calls built in the render
	 * methods use the same literal, so the two must stay equal.
	 */
	protected static final String TARGET_NAME = "KIT_VIEWER";
	/**
	 * Appended to the configured content store path, so "/data/store" becomes
	 * "/data/store/../office-native". That is a folder beside the store, where attachment copies
	 * are written before conversion.
	 */
	protected static final String CONTENTSTORE_OFFICE_NATIVE_PATH = "/../office-native";
	/**
	 * Holds one viewer per thread. Only BPM-mode constructors set it, so getViewerApp returns null
	 * on a thread where no BPM viewer was built, and otherwise returns the last one built on that
	 * thread.
	 */
	private static ThreadLocal<ViewerApp> VIEWER_APP = new ThreadLocal<>();

	/**
	 * Event names that processEvent tests for. "waiting" has no branch of its own and falls into
	 * the readiness poll at the end.
	 */
	protected static final String EVENT_WAITING = "waiting";
	protected static final String EVENT_PREVIOUS = "previous";
	protected static final String EVENT_NEXT = "next";
	protected static final String EVENT_INFORMATION = "information";
	protected static final String EVENT_COMMENTS = "comments";

	/**
	 * Page parts. Each is an inner widget that reads the outer display flags at render time. All
	 * are built in the constructor, before init runs.
	 */
	Banner banner;
	Header  header;
	Toolbar toolbar;
	Workspace workspace;
	InformationPanel informationPanel;
	CommentsPanel commentsPanel;

	private JavaScriptEndPoint endPoint;
	
	public static void setViewerApp(ViewerApp viewerApp) {
		VIEWER_APP.set(viewerApp);
	}
	
	public static ViewerApp getViewerApp() {
		return VIEWER_APP.get();
	}

	//
	private int index = 0;
	/**
	 * Defaults for the display flags. Each can be overridden in the constructor by a context
	 * parameter, for example "fullscreenMode" or "bpmMode".
	 */
	private boolean isFullscreenMode = false;
	private boolean isEmbeddedMode = false;
	private boolean showBanner = false;
	private boolean showHeader = true;
	private boolean showButtons = true;
	private boolean showMaximize = true;
	private boolean showSwitch = false;
	private boolean showInformation = false;
	private boolean showComments = false;
	private boolean isBPMMode = false;
	/**
	 * Semicolon-separated workflow field names. Only the first one is read.
	 */
	private String attachmentFieldNames = "";
	
	/**
	 * Set in init and read later by downloadRenderer, so a download needs init to have resolved
	 * it.
	 */
	protected String protocolURI = null;
	/**
	 * Raw JSON array of sibling files, each an object with id, name and mimeType. It is kept so
	 * showViewer can pass it unchanged to the next viewer.
	 */
	protected String siblings;

	/**
	 * Siblings sorted by name, plus an iterator created at currentFile's index. Because of that
	 * position, the first next() returns currentFile itself, which the Next button skips.
	 */
	LinkedList<JSONObject> filesLinkedList;
	ListIterator<JSONObject> filesListIterator;
	JSONObject currentFile;

	// 
	public enum ViewerType {
		OFFICE, IMAGE, AUDIO, VIDEO, NOEXTENSION, NOTSUPPORTEDEXTENSION, EXCEPTION;
	}

	private ViewerType currentViewerType;
	private final File basePath;
	protected String fileName;
	protected String fileExtension;

	/**
	 * Field initializers run before the constructor body, so this div already exists when the
	 * constructor adds the waiting image to it. officeRender adds it to the workspace while
	 * waiting and removes it once ready.
	 */
	protected CtlDiv preloadDiv = new CtlDiv();
	
	private String url = null;
	/**
	 * Holds the office screen once it has been added to the workspace, so later ready renders
	 * don't add it a second time.
	 */
	private IWidget documentWidget = null;
	private OfficePDFViewerScreen officePDFViewerScreen ;
	/**
	 * Viewing token for office files, null for every other type or when conversion failed.
	 * processEvent's poll passes it to waitForFile.
	 */
	protected String tokenId = null;

	
	/**
	 * Set true in the constructor for every type except OFFICE. For office files it becomes true
	 * only when the poll in processEvent finds the document available, and the close button sets
	 * it back to false.
	 */
	private boolean isReady = false;
	NavigationPart fileInformationPart;

	//
	public ViewerApp(INavigateContext context) {
		super(context);

		//
		String path = getPortalModule().getConfiguration().getStringProperty("services.WebdriveService.contentstore.path");
		path = path + CONTENTSTORE_OFFICE_NATIVE_PATH;

		//
		basePath = new File(path);
		if (!basePath.exists()) {
			basePath.mkdirs();
		}
		
		//
		endPoint = new JavaScriptEndPoint(TARGET_NAME, this, 100);

		// informationState and commentsState are declared further down, but their initializers
		// already ran before this body, so these reads override the false defaults.
		isFullscreenMode  = getContextBooleanParameter("fullscreenMode", isFullscreenMode);
		isEmbeddedMode    = getContextBooleanParameter("embeddedMode", isEmbeddedMode);
		showBanner        = getContextBooleanParameter("showBanner", showBanner);  
		showHeader        = getContextBooleanParameter("showHeader", showHeader);
		showButtons       = getContextBooleanParameter("showButtons", showButtons);
		showMaximize      = getContextBooleanParameter("showMaximize", showMaximize);
		showSwitch        = getContextBooleanParameter("showSwitch", showSwitch);
		showInformation   = getContextBooleanParameter("showInformation", showInformation);
		showComments      = getContextBooleanParameter("showComments", showComments);
		informationState  = getContextBooleanParameter("informationState", informationState);
		commentsState     = getContextBooleanParameter("commentsState", commentsState);
		isBPMMode         = getContextBooleanParameter("bpmMode", isBPMMode);
		attachmentFieldNames = getContextStringParameter("attachmentFieldNames", attachmentFieldNames);

		//
		preloadDiv.addAttribute("id", "preload");

		CtlImage waitingImage = new CtlImage(null);
		// Spinner shown by officeRender while a converted document is not yet available.
		waitingImage.setUrl(Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl() + "/resources/addons/vdoc.kit/images/viewer/preload.gif");
		preloadDiv.addContent(waitingImage);
		
		// BPM embedded mode...
		if (isBPMMode) {
			setViewerApp(this);

			if (StringUtils.isNotEmpty(attachmentFieldNames)) {

				// ...from allowed field names
				List<String> fieldsList = Arrays.asList(attachmentFieldNames.split(";"));
				String fieldName = fieldsList.get(0);
				
				IWorkflowInstance workflowInstance = NavigatorUtils.getCurrentWorkflowInstance(getWorkflowModule());
				if (workflowInstance != null) {
					// The field value is cast to a collection of attachments. Only its first
					// element is shown.
					Collection<IAttachment> attachments = (Collection<IAttachment>) workflowInstance.getValue(fieldName);
					if (attachments != null && attachments.size() > 0) {
						
						IAttachment attachment = attachments.iterator().next();
						// Stores the attachment's protocol URI as "hash". init reads it back as
						// protocolURI, and the information part receives it too.
						getContext().setParameter("hash", attachment.getProtocolURI());				
						fileName = attachment.getName();
						// The extension is everything after the last dot: "report.docx" gives
						// "docx". For a name with no dot, lastIndexOf returns -1, so the whole
						// name comes back and the equality test below marks it NOEXTENSION.
						fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);
					}
				}
			}
		} else {

			// $NOTSAFE
			fileName = getContext().getParameterString("fileName");
			fileExtension = getContext().getParameterString("fileExtension");			
		}

		// $NOTSAFE
		if (StringUtils.isEmpty(fileName)) {
			currentViewerType= ViewerType.EXCEPTION;
			setIsReady(true);
			
		} else if (StringUtils.equals(fileName, fileExtension)) {
			currentViewerType = ViewerType.NOEXTENSION;
			setIsReady(true);
		
		} else {		
			// Lowercased so that "PNG" and "png" take the same branch.
			switch (fileExtension.toLowerCase()) {

				// Image
				case "png"  :
				case "jpg"  :
				case "jpeg" :
				case "bmp"  :
					currentViewerType = ViewerType.IMAGE;
					setIsReady(true);
					break;
				
				// Audio
				case "mp3" :
				case "wav" :
				case "m4a" :
					currentViewerType = ViewerType.AUDIO;
					setIsReady(true);
					break;
				
				// Video
				case "mp4" :
				case "ogg" :
				case "webm" :
					currentViewerType = ViewerType.VIDEO;
					setIsReady(true);
					break;
				
				// Natively not supported
				case "avi" :
					currentViewerType = ViewerType.NOTSUPPORTEDEXTENSION;
					setIsReady(true);
					break;
				
				// Office documents that can transform in PDF
				default :
					currentViewerType = ViewerType.OFFICE;
					break;
			}
		}

		//
		banner = new Banner();
		header = new Header();
		toolbar  = new Toolbar();
		workspace = new Workspace();
		informationPanel = new InformationPanel();
		commentsPanel = new CommentsPanel();
		commentsPanel.setContent(new CtlText("COMMENTSPANEL"));

		//
		INavigateContext navigateContext = new NavigateContext("file", "information");
		navigateContext.setParameter("WVALUE", this);						
		navigateContext.setParameter("hash", getContext().getParameterString("hash"));
		fileInformationPart = new NavigationPart("fileInformation", navigateContext);
		// On each render of the information part, the slideRight toggle is re-applied for any
		// panel whose state is true, so panels that were open before a re-render stay open.
		fileInformationPart.getNavigator().addRenderListener(new RenderListener() {
			@Override
			public boolean onRender(Navigator source) {
				if (informationState) {
					Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad("$('.wc-docinfo').toggleClass('slideRight');");
				}
				if (commentsState) {
					Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad("$('.wc-cmt').toggleClass('slideRight');");
				}
				return true;
			};
		});
		informationPanel.setContent(fileInformationPart);
	}

	//
	@Override
	public void init(Element screenElement) {
		// The base init runs first. Everything after it depends on the viewer type the constructor
		// already fixed.
		super.init(screenElement);

		// $SAFE
		banner.setContent(new CtlText("Viewer"));
		
		// $NOTSAFE
		header.setContent(new CtlText(fileName));

		// $NOTSAFE
		siblings = getContext().getParameterString("siblings");
		// Without siblings, filesLinkedList and filesListIterator stay null. The Previous and Next
		// handlers dereference them.
		if (StringUtils.isNotEmpty(siblings)) {

			filesLinkedList = new LinkedList<JSONObject>();
			JSONArray jsonSiblings;

			try {
				jsonSiblings = new JSONArray(siblings);
				for (int i = 0; i < jsonSiblings.length(); i++) {

					// Every element must be a JSON object. Any other value fails the cast.
					JSONObject jsonObject = (JSONObject) jsonSiblings.get(i);
					filesLinkedList.add(jsonObject);

					// The sibling whose "id" equals the hash becomes currentFile. If several
					// match, the last one wins.
					if (jsonObject.get("id").equals(getContext().getParameterString("hash"))) {
						currentFile = jsonObject;
					}
				}
				// Collator.getInstance compares names by the default locale's rules, not by raw
				// character codes. compare cannot declare JSONException, so it is rethrown
				// unchecked.
				Collections.sort(filesLinkedList, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject o1, JSONObject o2) {
						try {
							return Collator.getInstance().compare(o1.getString("name"), o2.getString("name"));
							
						} catch (JSONException e) {
							throw new SDKException(e);
						}
					}
				});
				// This relies on currentFile having been found. For sorted [a, b, c] with current
				// b, the index is 1: next() returns b, and previous() returns a.
				filesListIterator = filesLinkedList.listIterator(filesLinkedList.indexOf(currentFile));
				
			} catch (JSONException e) {
				throw new SDKException(e);
			}												
		}

		String hash = getContext().getParameterString("hash");

		// BPM embedded mode
		if (isBPMMode) {
			try {
				// In BPM mode the hash is the raw protocol URI set by the constructor, so it is
				// used without decoding.
				protocolURI = hash;
				IAttachment attachment = (IAttachment) getWorkflowModule().getElementByProtocolURI(protocolURI);
				
				// Any ModuleException from the lookup or from preparation switches to the error
				// view, which is ready at once.
				prepareViewer(attachment);					
			
			} catch (ModuleException e) {
				LOG.error(e);
				currentViewerType = ViewerType.EXCEPTION;
				setIsReady(true);
			}
		
		// Default non embedded mode
		} else {

			// $SAFE On decode l'uri du fichier et on r√©cupere le filefobject.
			protocolURI = ProtocolUriUtils.decodeProtocolURI(hash);				
			ILibraryModule libraryModule = Modules.getLibraryModule();
		
			// Traitement
			try {				
				// Any failure, including a cast failure when the element is not a file, turns into
				// the error view. The module is released in every case.
				IFile file = (IFile) libraryModule.getElementByProtocolURI(protocolURI);
				prepareViewer(libraryModule, file);
			   
			} catch (Exception e) {
				LOG.error(e);
				currentViewerType = ViewerType.EXCEPTION;
				setIsReady(true);
				
			} finally {
				Modules.releaseModule(libraryModule);
			}
		}
	}
	
	//
	//
	//
	public ViewerType getCurrentViewerType() {
		return currentViewerType;
	}

	/**
	 * Streams the file's first attachment as a forced download when the download button renders.
	 * It uses the protocolURI that init set.
	 */
	protected IRenderer downloadRenderer = new IRenderer() {

		@Override
		public void doRender(IExecutionContext ec) throws IOException {							
			ILibraryModule libraryModule = Modules.getLibraryModule();		    
			try {
				IFile file = (IFile) libraryModule.getElementByProtocolURI(protocolURI);
				// Only the first attachment is sent. If the file has none, next() throws, and the
				// catch below logs it.
				IAttachment attachment = libraryModule.getAttachments(file).iterator().next();

				// The generic force-download type together with the attachment disposition makes
				// the browser save the file instead of displaying it.
				ec.getResponse().setContentType("application/force-download");
				ec.getResponse().setHeader("Content-Transfer-Encoding", "binary");
				ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + attachment.getName() + "\";");

				OutputStream output = ec.getResponse().getOutputStream();
				ByteArrayInputStream bais = new ByteArrayInputStream(attachment.getContent());

				try {
					StreamUtils.Copy(bais, output);
				
				} finally {
					// Both streams are closed even when the copy fails partway through.
					StreamUtils.CloseSafe(output);
					StreamUtils.CloseSafe(bais);
				}
									
			} catch (Exception e) {
				// Errors are only logged, so the response may be left empty or partial.
				LOG.error(e);
			
			} finally {
				Modules.releaseModule(libraryModule);
			}
		}
	};
	
	//
	//
	//
	protected void prepareViewer(ILibraryModule libraryModule, IFile file) throws LibraryModuleException {

		// Called from init once the viewer type is known. Office files get a screen and a token,
		// media files get a URL, and the other types need nothing.
		switch (getCurrentViewerType()) {

			case OFFICE :
				officePDFViewerScreen = new OfficePDFViewerScreen(getContext());
				// Assigns the field. The local variable of the same name inside extractTokenId
				// shadows it, so only the returned value reaches this field.
				tokenId = this.extractTokenId(libraryModule, file);
				break;

			case IMAGE :
			case AUDIO :
			case VIDEO :
				// Only media types set url, so for every other type it stays null.
				url = getUrl(file);
				break;

			default:
				break;
		}			
	}							

	//
	protected void prepareViewer(IAttachment attachment) throws LibraryModuleException {

		// Same dispatch as above, for a workflow attachment instead of a library file.
		switch (getCurrentViewerType()) {

			case OFFICE :
				officePDFViewerScreen = new OfficePDFViewerScreen(getContext());
				tokenId = this.extractTokenId(attachment);
				break;

			case IMAGE :
			case AUDIO :
			case VIDEO :
				url = getUrl(attachment);
				break;

			default:
				break;
		}			
	}							

	//
	private String getUrl(IAttachment attachment) {
		// The attachment URI is appended straight to the request base URL.
		return Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl() + attachment.getURI();
	}
	
	//
	private String getUrl(IFile file) {

		// Only the last path segment of the protocol URI is kept, slash included: ".../files/123"
		// gives "/123". The result is base +
		// "/portal/action/WebdriveActionEvent/oid/123/fname/My%20File.png".
		String uri = file.getProtocolURI();
		uri = uri.substring(uri.lastIndexOf('/'));
		return Navigator.getNavigator().getExecutionContext().getRequest().getBaseUrl() + "/portal/action/WebdriveActionEvent/oid" + uri + "/fname/" + encodePathSegment(file.getName());
	}

	//
	private static String encodePathSegment(String value) {
		try {
			// URLEncoder form-encodes a space as '+'. Replacing that with %20 suits a path
			// segment: "My File.png" becomes "My%20File.png". A literal '+' in the name was
			// already encoded as %2B, so the replacement does not touch it.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new SDKException(e);
		}
	}

	//
	private String getMediaType(String defaultType) {
		// Extensions not listed fall back to the caller's default, so mp3 gets "audio/mpeg" and
		// mp4 gets "video/mp4". "ogg" maps to a video type because the constructor classifies it
		// as VIDEO.
		switch (fileExtension.toLowerCase()) {
			case "wav"  : return "audio/wav";
			case "m4a"  : return "audio/mp4";
			case "ogg"  : return "video/ogg";
			case "webm" : return "video/webm";
			default     : return defaultType;
		}
	}
	
	//
	//
	//
	@Override
	public IWritable render() throws RenderException {

		// Dependencies
		addCssDependency("/resources/addons/vdoc.kit/css/viewer.css");		
		addScriptDependency("/resources/addons/vdoc.kit/js/viewer.js");

		// The extension stylesheet and script are loaded only in BPM mode, matching
		// initializeViewerExtensions in initializeViewer.
		if (this.isBPMMode) {
			addCssDependency("/resources/addons/vdoc.kit/css/viewer-extensions.css");
			addScriptDependency("/resources/addons/vdoc.kit/js/viewer-extensions.js");
		}
		
		//
		TemplateWriter tw = getTemplateWriter("viewer.app.html");

		//
		if (!this.isEmbeddedMode) {
			tw.setEntry("banner", banner);
			tw.setEntry("header", header);
			tw.setEntry("toolbar", toolbar);
		}
		tw.setEntry("workspace", workspace);
		if (!this.isEmbeddedMode) {
			tw.setEntry("informationPanel", informationPanel);
			tw.setEntry("commentsPanel", commentsPanel);
		}

		// Each branch adds its content to the workspace container before the template writes it
		// out.
		switch (getCurrentViewerType()) {
			case OFFICE : //$NON-NLS-1$
				officeRender();					
				break;

				
			case IMAGE : //$NON-NLS-1$
				imageRender();
				break;
				
			case AUDIO : //$NON-NLS-1$
				audioRender();					
				break;
				
			case VIDEO : //$NON-NLS-1$
				videoRender();					
				break;
			
			case NOEXTENSION :
				noExtensionRender("LG_VIEWER_ERROR_NOEXTENSION");
				break;
				
			case NOTSUPPORTEDEXTENSION :
				noExtensionRender("LG_VIEWER_ERROR_NOTSUPPORTEDEXTENSION");
				break;

			case EXCEPTION :
				exceptionRender("LG_VIEWER_ERROR_EXCEPTION");
				break;
				
			default : //$NON-NLS-1$
				break;
		}
		
		//
		setViewerCommonStyles();
		
		//
		initializeViewer();
		
		//
		disableLightboxResizing();
		
		//
		if (!showMaximize && !showInformation && !isEmbeddedMode) {
			Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.whc-right').css('display','none');");
		} else {
			if (!showMaximize && !isEmbeddedMode) {
				Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.whcr-maximiz').css('display','none');");
			}
			if (!showInformation && !isEmbeddedMode) {
				Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.whcr-infodoc').css('display','none');");
			}
			if (!showComments && !isEmbeddedMode) {
				Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.whcr-comments').css('display','none');");
			}
		}
		
		//
		return tw;
	}
	
	//
	protected void noExtensionRender(String errorMessage) {
		
		// No render needed for that case
		CtlDiv div = new CtlDiv();		
		div.addAttribute("class", "wc-messages wcm-file-unknown");

		CtlHtmlTag iconElement = new CtlHtmlTag("span");
		iconElement.addAttribute("class", "wcm-icon");
		
		CtlDiv descriptionElement = new CtlDiv();
		descriptionElement.addAttribute("class", "wcm-text");
		// The file name is HTML-escaped before it goes into the localized text, because
		// CtlHtmlText is given markup.
		descriptionElement.addContent(new CtlHtmlText(getStaticString(errorMessage, escapeHtml(fileName))));
		
		div.addContent(iconElement);
		div.addContent(descriptionElement);

		workspace.getContainer().add(div);
		
		// In BPM mode the client is told the viewer is ready once the page has loaded.
		if (isBPMMode) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "ready"));
		}
	}
	
	//
	protected void exceptionRender(String exceptionMessage) {
		
		// No render needed for that case
		CtlDiv div = new CtlDiv();		
		div.addAttribute("class", "wc-messages");

		CtlHtmlTag iconElement = new CtlHtmlTag("span");
		iconElement.addAttribute("class", "wcm-icon");
		
		CtlDiv descriptionElement = new CtlDiv();
		descriptionElement.addAttribute("class", "wcm-text");
		descriptionElement.addContent(new CtlHtmlText(getStaticString(exceptionMessage, escapeHtml(fileName))));
		
		div.addContent(iconElement);
		div.addContent(descriptionElement);

		workspace.getContainer().add(div);
		
		//
		if (isBPMMode) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "ready"));
		}
	}
	
	//
	protected void imageRender() {
		
		// Creating the widget
		CtlImage imageWidget = new CtlImage(null);		
		imageWidget.setUrl(url);	
		
		// The id that the navigator returns for the registered widget is also written as the
		// element id.
		String imageId = Navigator.getNavigator().registerWidget(imageWidget);	
		imageWidget.addAttribute("id", imageId);

		// Components
		CtlDiv div = new CtlDiv();
		div.addAttribute("class", "wc-media-ctn");
		div.addAttribute("id", "wcmc_image");

		div.addContent(imageWidget);
		
		//
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.wc-media-ctn img').css('max-height', '100%');");
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.wc-media-ctn img').css('max-width', '100%');");		
		
		//
		workspace.getContainer().add(div);
		
		//
		if (isBPMMode) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "ready"));
		}
	}

	//
	protected void audioRender() {
		
		// Sources
		MediaSourceWidget mediaSourceWidget = new MediaSourceWidget();
		mediaSourceWidget.setUrl(url);
		mediaSourceWidget.setMediaType(getMediaType("audio/mpeg"));
		
		// Creating the widget
		AudioWidget audioWidget = new AudioWidget();
		audioWidget.setErrorMessage("Your browser does not support HTML5 audio");
		audioWidget.getSources().add(mediaSourceWidget);
		
		// Components
		CtlDiv div = new CtlDiv();
		div.addAttribute("class", "wc-media-ctn");
		div.addAttribute("id", "wcmc_audio");

		div.addContent(audioWidget);

		//
		workspace.getContainer().add(div);

		//
		if (isBPMMode) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "ready"));
		}
	}

	//
	protected void videoRender() {
		
		// Sources
		MediaSourceWidget mediaSourceWidget = new MediaSourceWidget();
		mediaSourceWidget.setUrl(url);
		mediaSourceWidget.setMediaType(getMediaType("video/mp4"));
		
		// Creating the widget
		VideoWidget videoWidget = new VideoWidget();
		videoWidget.setErrorMessage("Your browser does not support HTML5 video");
		videoWidget.getSources().add(mediaSourceWidget);
		
		// Components
		CtlDiv div = new CtlDiv();
		div.addAttribute("class", "wc-media-ctn");
		div.addAttribute("id", "wcmc_video");

		div.addContent(videoWidget);

		//
		workspace.getContainer().add(div);

		//
		if (isBPMMode) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "ready"));
		}
	}

	//
	protected void officeRender() {
		
		// Gel all parameters to build viewer div id
		String viewerClassName = getContext().getClassName();
		String viewerMethodName = getContext().getMethodName();
		String viewerScreenName = viewerClassName + "-" + viewerMethodName;
		
		//
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('." + "screen" + "." + viewerScreenName + "'" + ").css('width','" + "100%" + "');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('." + "screen" + "." + viewerScreenName + "'" + ").css('height','" + "100%" + "');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('#officeViewerIFrameContainer').css('width','" + "100%" + "');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('#officeViewerIFrameContainer').css('height','" + "100%" + "');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('#officeViewerIFrameContainer').css('margin-top','" + "-12px" + "');");
		
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('#officeViewerIFrame').css('width','" + "100%" + "');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('#officeViewerIFrame').css('height','" + "100%" + "');");		

		//
		if (isReady()) {
			
			workspace.getContainer().remove(preloadDiv);

			if (documentWidget == null) {
				documentWidget = officePDFViewerScreen;
				workspace.getContainer().add(documentWidget);
			}
			
			//
			disableLightboxResizing();

			//
			if (isBPMMode) {
				Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "readyOffice"));
			}
			
		} else {
			
			workspace.getContainer().add(preloadDiv);
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad(AjaxCallableUtils.buildJavaScriptCall("KIT_VIEWER", "waiting"));
		}
	}
	
	//
	private void initializeViewer() {
		
		// Sizes the content area to the viewer minus its header, for example 800 - 60 = 740
		// pixels. The content area is the sheet height minus the button area, panel header and
		// panel tab.
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("var viewerContent = $('.viewer-content');viewerContent.height($('.viewer').height()-$('.viewer-header').height());");		
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.panel-content').css('height','100%');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.content-area').height($('.screen.vui-screen-sheet').height()-$('.button-area').height()-$('.panel-header').height()-$('.panel-tab').height());");
		
		// Client-side initialization runs after the sizing scripts above, because they are queued
		// earlier.
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("initializeViewer();");
		
		//
		if( isBPMMode) {			
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("initializeViewerExtensions();");
		}
	}

	//
	private void setViewerCommonStyles() {
		
		// In fullscreen mode the lightbox is pinned to the top-left corner at full size.
		if (isFullscreenMode) {
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.lightbox-content').css('top','0');");
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.lightbox-content').css('left','0');");
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.lightbox-content').css('width','100%');");
			Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.lightbox-content').css('height','100%');");
		}		
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.lightbox-content form').css('height','100%');");
		Navigator.getNavigator().getRootNavigator().addRenderScriptAfterLoad("$('.lightbox-content li').css('display','inline');");
	}

	//
	protected final void disableLightboxResizing() {
		// Does nothing outside fullscreen mode. It must run before enableLightboxResizing, which
		// restores the function saved here.
		if (!isFullscreenMode) {
			return;
		}
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("var ptrLightBoxResize = null;");
		// Copies the page's lightBoxResize function into ptrLightBoxResize by evaluating its
		// source text. The next lines replace it with one that only resizes the viewer content.
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("eval('ptrLightBoxResize =' + lightBoxResize.toString());");
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("lightBoxResize = null;");
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("lightBoxResize = function() { var viewerContent = $('.viewer-content');viewerContent.height($('.viewer').height()-$('.viewer-header').height()); };");
	}

	//
	protected final void enableLightboxResizing() {
		if (!isFullscreenMode) {
			return;
		}
		// Puts back the function saved by disableLightboxResizing. The close, previous and next
		// handlers call this before leaving the viewer.
		Navigator.getNavigator().getRootNavigator().addRenderOnceScript("lightBoxResize = ptrLightBoxResize;");
	}

    // ------------------------------------------------
    // File management
    // ------------------------------------------------

	//
	protected File getAttachmentFile(ILibraryModule libraryModule, IFile file) throws LibraryModuleException {

		//
		IAttachment attachment = libraryModule.getAttachment(file, null);	
		return getAttachmentFile(attachment);
	}

	//
	protected File getAttachmentFile(IAttachment attachment) throws LibraryModuleException {
		
		// Gestion du dossier de cache
		File folder = new File(basePath.getAbsolutePath(), encodePathSegment(attachment.getProtocolURI()));
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// Gestion du fichier
		File attachmentFile = new File(folder, attachment.getName());

		// Export du contenu du fichier vers une image du serveur
		attachment.getContent(attachmentFile);
		
		//
		return attachmentFile;
	}

    // ------------------------------------------------
    // Conversion management
    // ------------------------------------------------

	//
	protected String extractTokenId(IAttachment attachment) throws LibraryModuleException {

		//
		String tokenId = null;
		String documentId = null;
		
		//
		File attachmentFile = getAttachmentFile(attachment);
		
		
		//
		String checksum = getFileChecksum(attachmentFile);
		
		// checksum peut etre null si une exception se produite
		OfficeLink officeLink = OfficeLinksUtils.getLinkByFile(attachment, checksum);
		if (officeLink == null) {
			
			// Obtention de l'id du d'un office document
			documentId = OfficeService.getInstance().addDocument(attachmentFile);
			
			if (StringUtils.isEmpty(documentId)) {
				LOG.error("Office service failed : unable to add the document. None documentId returned!");
				return null;
			}

			// Obtention de la checksum
			checksum = getFileChecksum(attachmentFile);
			if (checksum == null) {
				return null;
			}
						
			// Persistance de OfficeLinks
			officeLink = new OfficeLink();			
			officeLink.setChecksum(checksum);
			officeLink.setProtocolSupport(attachment);
			officeLink.setConvertedDate(new Date());
			officeLink.setReference(documentId);
			officeLink.setLabel(attachment.getName());						
			
			OfficeLinksUtils.saveLink(officeLink);
		}

		// Obtention du tokenID
		tokenId = OfficeViewerService.getInstance().registerToken(officeLink.getReference());
		
		//
		getContext().setParameter("tokenId", tokenId);
		
		//
		return tokenId;
	}

	//
	protected String extractTokenId(ILibraryModule libraryModule, IFile file) throws LibraryModuleException {

		//
		String tokenId = null;
		String documentId = null;
		
		//
		if (LibraryUtils.canRead(libraryModule, libraryModule.getLoggedOnUserContext(), file)) {
			
			//
			File attachmentFile = getAttachmentFile(libraryModule, file);		
			
			//
			String checksum = getFileChecksum(attachmentFile);
			
			// checksum peut etre null si une exception se produite
			OfficeLink officeLink = OfficeLinksUtils.getLinkByFile(file, checksum);
			if (officeLink == null) {
				
				// Obtention de l'id du d'un office document
				documentId = OfficeService.getInstance().addDocument(attachmentFile);
				
				if (StringUtils.isEmpty(documentId)) {
					LOG.error("Office service failed : unable to add the document. None documentId returned!");
					return null;
				}

				// Obtention de la checksum
				checksum = getFileChecksum(attachmentFile);
				if (checksum == null) {
					return null;
				}
							
				// Persistance de OfficeLinks
				officeLink = new OfficeLink();			
				officeLink.setChecksum(checksum);
				officeLink.setProtocolSupport(file);
				officeLink.setConvertedDate(new Date());
				officeLink.setReference(documentId);
				officeLink.setLabel(file.getName());						
				
				OfficeLinksUtils.saveLink(officeLink);
			}

			// Obtention du tokenID
			tokenId = OfficeViewerService.getInstance().registerToken(officeLink.getReference());
			
			//
			getContext().setParameter("tokenId", tokenId);
		}
		
		//
		return tokenId;
	}

	// TODO trouver un cas qui fait penser que la checksum peut etre null
	private String getFileChecksum(File attachmentFile) {
		
		String checksum = null;
		
		try {
			// Returns null when the algorithm is unavailable or reading fails. The error is
			// logged, and callers treat null as "no checksum".
			checksum = ChecksumUtils.value(attachmentFile);
			
		} catch (NoSuchAlgorithmException | IOException e) {
		
			// Erreur, la checksum n'a pas ete trouvee, il faudra creer le document
			LOG.error("ChecksumUtils failed : unable to get file checksum!");
		}
		
		return checksum;
	}
	
	//
	private boolean waitForFile(String tokenId) {
		
		try {
			// Resolves the token to its document id and asks whether the converted document is
			// available. An expired token is rethrown unchecked.
			String documentId = OfficeViewerService.getInstance().getDocumentID(tokenId);
			return OfficeService.getInstance().checkDocumentAvailability(documentId);
		
		} catch (TokenExpiredException e) {
			throw new SDKException(e);
		}
	}

    // ------------------------------------------------
    // Events management
    // ------------------------------------------------

	boolean informationState = false;
	boolean commentsState = false;

	//
	@Override
	public String processEvent(String eventName, JSONObject jsonObject) {		
		
		//
		if (EVENT_PREVIOUS.equals(eventName)) {
			return signalOnPrevious();
			
		} else if (EVENT_NEXT.equals(eventName)) {
			return signalOnNext();
			
		} else if (EVENT_INFORMATION.equals(eventName)) {
			
			try {
			
				// The client sends the wanted state. The slide is toggled only when it differs
				// from the stored one: stored false with true received stores true and toggles,
				// and receiving true again returns the no-op.
				boolean state = jsonObject.getBoolean("state");
				if (informationState == state) {
					return "javascript:void(0);";
				
				} else {
					informationState = state;
					return "javascript:$('.wc-docinfo').toggleClass('slideRight');";
				}
				
			} catch (JSONException e) {
				throw new SDKException(e);
			}

		} else if (EVENT_COMMENTS.equals(eventName)) {		

			try {
				
				boolean state = jsonObject.getBoolean("state");
				if (commentsState == state) {
					return "javascript:void(0);";
				
				} else {
					commentsState = state;
					return "javascript:$('.wc-cmt').toggleClass('slideRight');";
				}
				
			} catch (JSONException e) {
				throw new SDKException(e);
			}

		} else {
			
			// Tant que la page se charge...
			isReady = waitForFile(tokenId);
	
			//
			if (isReady) {
			
				// ... L'utilisateur demande si le documeny est pret...
				// ... Le document est pret
				return signalOnReady();
				
			} else {
				
				// ... L'utilisateur demande si le document est pret...
				// ... Le document n'est pas encore pret, on rappelle le serveur pour vérifier une prochaine fois...
				// TODO Il serait peut être bien de rajouter un peu de persistance (en session/hostsession) afin de pourvoir accelerer un peu le processus... 
				return AjaxCallableUtils.buildJavaScriptCall(TARGET_NAME, "waiting");
			}			
		}
	}
	
	//
	protected String signalOnNext() {
		// The button is looked up by name in the toolbar's container, and its fire message is
		// built with argument "1". signalOnPrevious and signalOnReady do the same for their
		// buttons.
		CtlButton button = (CtlButton) toolbar.getButtonsContainer().get(Toolbar.BUTTON_NEXT);
		return button.buildFireMessage(button.getUserId(), String.valueOf(1));
	}
	
	//
	protected String signalOnPrevious() {
		CtlButton button = (CtlButton) toolbar.getButtonsContainer().get(Toolbar.BUTTON_PREVIOUS);
		return button.buildFireMessage(button.getUserId(), String.valueOf(1));
	}
	
	//
	protected String signalOnReady() {
		CtlButton readyButton = (CtlButton) toolbar.getButtonsContainer().get(Toolbar.BUTTON_READY);
		return readyButton.buildFireMessage(readyButton.getUserId(), String.valueOf(1));
	}
	
    // ------------------------------------------------
    // Context parameters management
    // ------------------------------------------------
	
	// $SAFE
	private boolean getContextBooleanParameter(String key, boolean defaultValue) {
		// A missing or empty parameter keeps the default. Otherwise Boolean.parseBoolean returns
		// true only for "true" in any case, so "TRUE" gives true and "yes" gives false.
		String stringValue = getContext().getParameterString(key);		
		if (StringUtils.isNotEmpty(stringValue)) {		
			return Boolean.parseBoolean(stringValue);
		}
		return defaultValue;
	}

	// $SAFE
	private String getContextStringParameter(String key, String defaultValue) {
		String stringValue = getContext().getParameterString(key);		
		if (StringUtils.isNotEmpty(stringValue)) {		
			return stringValue;
		}
		return defaultValue;
	}

	//
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&'  : sb.append("&amp;"); break;
				case '<'  : sb.append("&lt;"); break;
				case '>'  : sb.append("&gt;"); break;
				case '"'  : sb.append("&quot;"); break;
				case '\'' : sb.append("&#39;"); break;
				default   : sb.append(c); break;
			}
		}
		return sb.toString();
	}
	    
	//
	//
	//
	private void showViewer() {
		
		try {
			NavigateContext context = new NavigateContext();
	
			context.setClassName("viewer");
			context.setMethodName("app");
	
			context.setParameter("hash", currentFile.getString("id"));
			context.setParameter("mimeType", currentFile.getString("mimeType"));				
			String cursFileName = currentFile.getString("name");
			context.setParameter("fileName", cursFileName);
			// The extension is derived the same way as in BPM mode, so a name with no dot yields
			// the whole name, and the next viewer shows NOEXTENSION.
			context.setParameter("fileExtension", cursFileName.substring(cursFileName.lastIndexOf(".")+1));
			context.setParameter("siblings", siblings);			
			
			// The two mode flags are passed as text, the others as boolean values.
			context.setParameter("fullscreenMode", Boolean.toString(isFullscreenMode));
			context.setParameter("embeddedMode", Boolean.toString(isEmbeddedMode));			
			context.setParameter("showBanner", showBanner);
			context.setParameter("showHeader", showHeader);
			context.setParameter("showButtons", showButtons);
			context.setParameter("showMaximize", showMaximize);
			context.setParameter("showSwitch", showSwitch);
			context.setParameter("showInformation", showInformation);
			context.setParameter("showComments", showComments);
			context.setParameter("informationState", informationState);
			context.setParameter("commentsState", commentsState);
			context.setParameter("informationState", informationState);
	
			Navigator.getNavigator().forward(context);
			
		} catch (JSONException e) {
			throw new SDKException(e);
		}
	}

    // ------------------------------------------------
    // Viewer managment
    // ------------------------------------------------

	//
	protected boolean isReady() {
		return isReady;
	}
	
	//
	protected void setIsReady(boolean isReady) {
		this.isReady = isReady;
	}

    // ------------------------------------------------
    // Viewer parts managment
    // ------------------------------------------------
	
	//
	public class Banner extends Widget {
		
		protected Widget content;

		public final Widget getContent() {
			return content;
		}

		public final void setContent(Widget content) {
			this.content = content;
		}

		@Override
		public IWritable render() throws RenderException {					
			if (!isHidden() && showBanner) {
				TemplateWriter tw = getTemplateWriter("viewer.banner.html");
				tw.setEntry("content", getContent());
				return tw;
			} else {
				return null;
			}
		}
	}

	//
	public class Header extends Widget {
		
		protected Widget content;

		public final Widget getContent() {
			return content;
		}

		public final void setContent(Widget content) {
			this.content = content;
		}

		@Override
		public IWritable render() throws RenderException {					
			if (!isHidden() && showHeader) {
				TemplateWriter tw = getTemplateWriter("viewer.header.html");
				tw.setEntry("content", getContent());
				return tw;
			} else {
				return null;
			}
		}
	}

	//
	public class Toolbar extends Widget {

		/**
		 * Names under which the hidden system buttons are stored. The signal methods look them up
		 * by these names.
		 */
		public static final String BUTTON_PREVIOUS = "previousButton";
		public static final String BUTTON_NEXT = "nextButton";
		public static final String BUTTON_READY = "readyButton";

		protected NamedContainer buttonsContainer = null;

		//
		//
		//
		public Toolbar() {			
			initButtonsContainer();
		}
		
		//
		//
		//
		@Override
		public IWritable render() throws RenderException {
			// The toolbar renders only when showButtons is set. Rendering also hides the system
			// buttons and, without showSwitch, the menu.
			if (!isHidden() && showButtons) {
				TemplateWriter tw = getTemplateWriter("viewer.toolbar.html");
				tw.setEntry("buttonsContainer", buttonsContainer);
			
				//
				hideSystemButtons();
				
				//
				if (!showSwitch) {
					Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('.whcr_menu').css('display','none');");	
				}
				
				//
				return tw;
			
			} else {
				return null;
			}
		}
			
		//
		protected final void hideSystemButtons() {
			
			// Each system button gets its name as element id, for example "nextButton", and is
			// hidden with "$('#nextButton').css('display','none')". The buttons stay in the page,
			// so their fire messages still work.
			CtlButton button = ((CtlButton) getButtonsContainer().get(BUTTON_READY));
			button.addAttribute("id", button.getName());
			Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('#" + button.getName() + "').css('display','none');");
			
			button = ((CtlButton) getButtonsContainer().get(BUTTON_PREVIOUS));
			button.addAttribute("id", button.getName());
			Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('#" + button.getName() + "').css('display','none');");
			
			button = ((CtlButton) getButtonsContainer().get(BUTTON_NEXT));
			button.addAttribute("id", button.getName());
			Navigator.getNavigator().getRootNavigator().addRenderOnceScript("$('#" + button.getName() + "').css('display','none');");		
		}

		//
		//
		//
		public void initButtonsContainer() {

			// Le layout
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
				buttonsContainer = new NamedContainer(new ListLayout());
			} else {
				buttonsContainer = new NamedContainer(new FreeLayout());
			}

			// Le bouton 'Ready'
			CtlButton readyButton = new CtlButton(BUTTON_READY, new CtlLocalizedText("LG_READY_BUTTON"));
			// The click handler is empty. The button exists only to be triggered through
			// signalOnReady.
			readyButton.addActionListener(new ActionListener() {
				@Override
				public void onClick(ActionEvent actionEvent) {
					// Ne rien faire avec ce bouton
				}
			});

			// Le bouton 'Close'
			CtlButton closeButton = new CtlButton("closeButton", new CtlLocalizedText("LG_VIEWER_CLOSE_BUTTON"));
			// Restores lightbox resizing and clears readiness before closing.
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void onClick(ActionEvent actionEvent) {
					enableLightboxResizing();
					setIsReady(false);
					closeClient();
				}
			});

			// Le bouton 'Previous'
			CtlButton previousButton = new CtlButton(BUTTON_PREVIOUS, new CtlLocalizedText("LG_PREVIOUS_BUTTON"));
			// Steps back through the sorted siblings, wrapping from the first to the last. The
			// wrap repositions the iterator at the last item's index.
			previousButton.addActionListener(new ActionListener() {
				@Override
				public void onClick(ActionEvent actionEvent) {

					enableLightboxResizing();
					if(filesListIterator.hasPrevious()) {
						currentFile = filesListIterator.previous();

					} else {
						currentFile = filesLinkedList.getLast();
						filesListIterator = filesLinkedList.listIterator(filesLinkedList.indexOf(currentFile));
					}					
					// TODO Choose the correct prepareViewer method to call
					showViewer();							
				}
			});

			// Le bouton 'Next'
			CtlButton nextButton = new CtlButton(BUTTON_NEXT, new CtlLocalizedText("LG_NEXT_BUTTON"));
			// Because the iterator starts on currentFile, the first next() returns that same file,
			// and it is skipped by advancing again. Running off the end wraps to the first item.
			// With [a, b, c] and current c, the result is a.
			nextButton.addActionListener(new ActionListener() {
				@Override
				public void onClick(ActionEvent actionEvent) {
					
					enableLightboxResizing();
					if(filesListIterator.hasNext()) {
						JSONObject nextCurrentFile = filesListIterator.next();
																		
						if(nextCurrentFile.equals(currentFile)) {
							
							if(filesListIterator.hasNext()) {
								currentFile = filesListIterator.next();
								
							} else {
								currentFile = filesLinkedList.getFirst();
								filesListIterator = filesLinkedList.listIterator(filesLinkedList.indexOf(currentFile));
							}						
						}
					} else {
						currentFile = filesLinkedList.getFirst();
						filesListIterator = filesLinkedList.listIterator(filesLinkedList.indexOf(currentFile));
					}
					// TODO Choose the correct prepareViewer method to call
					showViewer();							
				}
			});

			// Construction de la barre de boutons
			buttonsContainer.add(closeButton);
			buttonsContainer.add(readyButton);
			buttonsContainer.add(previousButton);
			buttonsContainer.add(nextButton);
			buttonsContainer.add(endPoint);

			// The download button and both menus are added only when showButtons is true.
			if (showButtons) {
	
				// Le bouton 'download'
				CtlButton downloadButton = new CtlButton("download", new CtlLocalizedText("LG_VIEWER_DOWNLOAD_BUTTON"));
				downloadButton.setTarget("_blank");
				downloadButton.setCustomRenderer(downloadRenderer);
				
				// Le bouton 'Autres'
				CtlPopupMenuHandler otherMenuHandler = new CtlPopupMenuHandler("otherMenu");
				CtlPopupMenu otherMenu = otherMenuHandler.getPopupMenu();
				otherMenuHandler.setText(Modules.getPortalModule().getStaticString("LG_OTHER_MENU"));
	
				// Le bouton 'Intervenir'
				CtlPopupMenuHandler interveneMenuHandler = new CtlPopupMenuHandler("interveneMenu");
				CtlPopupMenu intervenePopupMenu = interveneMenuHandler.getPopupMenu();
				interveneMenuHandler.setText(Modules.getPortalModule().getStaticString("LG_INTERVENE_MENU"));
	
				buttonsContainer.add(downloadButton);
				buttonsContainer.add(otherMenuHandler);
				buttonsContainer.add(interveneMenuHandler);
	
				// Suppression des boutons n'ayant pas d'elements
				if (otherMenu.getItems().size() < 1) {
					otherMenuHandler.setHidden(true);
				}
				if (intervenePopupMenu.getItems().size() < 1) {
					interveneMenuHandler.setHidden(true);
				}	
			}
		}	

		//
		//
		//
		public NamedContainer getButtonsContainer() {
			return buttonsContainer;
		}
	}

	//
	public class Workspace extends Widget {

		/**
		 * Holds whatever the render methods add: the media container, the message, the spinner or
		 * the office screen.
		 */
		protected Container container = new Container(new FreeLayout());

		public Container getContainer() {
			return container;
		}
		
		@Override
		public IWritable render() throws RenderException {			
			if (isHidden()) {
				return null;
			} else {
				TemplateWriter tw = getTemplateWriter("viewer.content.html");
				tw.setEntry("content", container);
				return tw;
			}
		}		
	}

	//
	public class InformationPanel extends Widget {
		
		protected Widget content;

		public final Widget getContent() {
			return content;
		}

		public final void setContent(Widget content) {
			this.content = content;
		}

		@Override
		public IWritable render() throws RenderException {					
			if (!isHidden() && showInformation) {
				TemplateWriter tw = getTemplateWriter("viewer.information-panel.html");
				tw.setEntry("content", getContent());
				return tw;
			} else {
				return null;
			}
		}
	}

	//
	public class CommentsPanel extends Widget {
		
		protected Widget content;

		public final Widget getContent() {
			return content;
		}

		public final void setContent(Widget content) {
			this.content = content;
		}

		@Override
		public IWritable render() throws RenderException {					
			if (!isHidden() && showComments) {
				TemplateWriter tw = getTemplateWriter("viewer.comments-panel.html");
				tw.setEntry("content", getContent());
				return tw;
			} else {
				return null;
			}
		}
	}
 
    // ------------------------------------------------
    // Part creation
    // ------------------------------------------------

	//
	//
	//	
	public interface Parts {
		public final static String TOOLBAR = "toolbar";
		public final static String WORKSPACE = "workspace";
		public final static String INFORMATION = "fileInformation";
		public final static String COMMENTS = "comments";
	}
	
	//
	protected final NavigationPart createPart(String name, String className, String methodName) {
		return createPart(name, className, methodName, null);
	}

	//
	protected final NavigationPart createPart(String name, String className, String methodName, String objectName) {
		return createPart(name, className, methodName, objectName, null);
	}

	//
	protected final NavigationPart createPart(String name, String className, String methodName, String objectName, RenderListener renderListener) {
		return createPart(name, className, methodName, objectName, null, renderListener);
	}

	protected final NavigationPart createPart(String name, String className, String methodName, String objectName, Map<String, Object> parameters, RenderListener renderListener) {

		// A navigation part already registered under this name on the root navigator is returned
		// as is, and the other arguments are ignored.
		Part part = Navigator.getNavigator().getRootNavigator().getPartByName(name);
		if (part != null && part instanceof NavigationPart) {
			return (NavigationPart) part;
		}

		NavigateContext navigateContext = new NavigateContext();
		navigateContext.setClassName(className);
		navigateContext.setMethodName(methodName);
		navigateContext.setObjectName(objectName);

		if (parameters != null) {
			// Parameters are set only when a map is given, so a null map leaves the new context
			// without them.
			navigateContext.setParameters(parameters);
		}

		NavigationPart navigationPart = new NavigationPart(name, navigateContext);
		navigationPart.getNavigator().addRenderListener(renderListener);
		return navigationPart;
	}	
}
