/*
 * Static helpers for showing directory users as lines of a view. getElement reads search-parameter
 * configuration from the catalog of the extended user definition. getItem turns a user into a view
 * line whose cells come from getValue, and checkValueToProperty checks a value's type against a
 * property. Names that begin with "extended:" go to the user's extended attributes; other names
 * are read as ordinary user properties. getUserExtendedDefinition supplies the definition that
 * getElement and checkValueToProperty take.
 */
package com.jallera.kit.ui.providers;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProject;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class PortalContactHelperProvider
{
	/**
	 * Prefix that marks an extended-attribute name; it is stripped before the lookup, so
	 * "extended:x" reads attribute "x".
	 */
	public static final String EXTENDED_ATTRIBUTE_STARTS_WITH = "extended:";
	private static final Logger LOG = Logger.getLogger( PortalContactHelperProvider.class );

	/**
	 * Returns the parameter lines in property panels
	 * @return an element of the panel 
	 */
	public static Element getElement( IResourceDefinition userExtendedDefinition, String groupVDocKitContactSearchName, String customNodeName ) throws Exception
	{
		if ( userExtendedDefinition != null )
		{
			Catalog extendedCatalog = ( ( ResourceDefinition )userExtendedDefinition ).getCatalog();
			// A missing configuration XML becomes an empty string, which the next check treats as
			// no configuration, so the method returns null.
			String sdkConfigurationDefinition = extendedCatalog.getConfigurationDefinitionXML() != null ? new String(extendedCatalog.getConfigurationDefinitionXML(),"UTF-8") : "";
			if ( StringUtils.isNotEmpty( sdkConfigurationDefinition ) )
			{
				Element configurationElement = ( ( DomReader.stdRead( sdkConfigurationDefinition, "UTF-8" ) ).getDocumentElement() );
				
				for (Element tabElement : XMLUtils.selectChildNodes( configurationElement, "tab" ))
				{
					// With a non-empty group name, a tab that has no custom element or no matching
					// node lets the loop go on to later tabs with the same name.
					if ( StringUtils.equals( tabElement.getAttribute("name"), "VDocKitPortalSearchParameters") )
					{
						Element portalSearchParametersElement = tabElement;
						if (portalSearchParametersElement!=null)
						{
							Element customElement = XMLUtils.selectChildElement(portalSearchParametersElement, new String[]{ "custom" });
							if (customElement!=null)
							{
								// With no group name, the lookup in the first matching tab that
								// has a custom element is returned at once, even when it is null,
								// so later tabs are not searched.
								if (StringUtils.isEmpty( groupVDocKitContactSearchName ) )
								{
									return (Element) XMLUtils.selectChildNode( customElement, customNodeName );
								} 
								else 
								{
									List<Element> customNodes = XMLUtils.selectChildNodes( customElement, customNodeName );
									for (Element customNode : customNodes)
									{
										// Group names are matched against the node's name
										// attribute ignoring case: group "Sales" matches
										// name="SALES". Nodes with a missing or empty name are
										// skipped.
										if ( customNode.hasAttribute("name") && StringUtils.isNotEmpty( customNode.getAttribute("name") ) && StringUtils.equalsIgnoreCase( customNode.getAttribute("name"), groupVDocKitContactSearchName) )
										{
											return customNode;
										}
									}
								}
							}
						}
					}
					
				}
			}
		} 
		
		return null;
	}
	
	/**
	 * Returns a line setting is properties based on the user informations
	 * @return a line 
	 */
	public static ViewModelItem getItem( IUser user, Navigator navigator, List<String> columnNames, String groupVDocKitContactSearchName  )  throws Exception
	{
		// A null user yields an empty line with no key and no values.
		ViewModelItem line = new ViewModelItem();
		
		if ( user != null )
		{
			line.setKey( user.getId() );

			for (String columnName : columnNames)
			{
				// The avatar column holds an image instead of a property value. When the user has
				// an avatar, the image URL is the request base URL plus the avatar URI; otherwise
				// it is a default skin image path.
				if (StringUtils.equals("avatar", columnName))
				{
					CtlImage photo = new CtlImage ( "" ) ;
					
					if ( user.getAvatar() != null )
					{
						photo.setUrl(navigator.getExecutionContext().getRequest().getBaseUrl() + user.getAvatar().getURI());		
					} 
					else
					{
						photo.setPath( "skins/$skins$/images/mandatory/unknown_user.jpg" ) ;
					}
					
					line.setValue( columnName, photo );
				}
				else
				{
					line.setValue( columnName, getValue( user, columnName  ) );
				}
			}
		}
		
		return line;
	}	

	/**
	 * Return property value based on the name of the parameter
	 * @return an object corresponding to the desired property value
	 */
	public static Object getValue( IUser user, String propertyName )
	{
		Object result = null;
		
		// Example: "extended:badge" reads extended attribute "badge", while "email" is read
		// through Introspector.getProperty with no arguments.
		if ( isExtendedAttribute( propertyName ) )
		{
			result = ( user.getExtendedAttributes() ).getValue( propertyName.substring( EXTENDED_ATTRIBUTE_STARTS_WITH.length() ) );
		} 
		else
		{
			result = Introspector.getProperty( user, propertyName, ( Object[] )null );
		}
		
		return result;
	}
	
	/**
	 * Check if the property exists in the extended attributes
	 * @return a boolean value
	 */
	public static boolean isExtendedAttribute( String propertyName )
	{
		// Null or empty names are never extended, and the prefix match is case-sensitive.
		return StringUtils.isNotEmpty( propertyName ) && propertyName.startsWith( EXTENDED_ATTRIBUTE_STARTS_WITH );
	}
	
	/**
	 * Checks that the value given to fill in a property matches the property value.
	 */
	public static void checkValueToProperty( IResourceDefinition userExtendedDefinition, String propertyName, Object value )
	{
		// Only listed names are checked. For extended names, property type code 3 needs a String
		// and code 4 a Date, while other codes and unknown properties pass. Built-in names are
		// compared ignoring case, and unlisted names pass. Because instanceof is false for null, a
		// null value is rejected wherever a type is required.
		boolean invalidValueType =  false;
		if ( isExtendedAttribute( propertyName ) )
		{
			// userExtendedDefinition is dereferenced only on this extended-name path.
			IProperty prop = userExtendedDefinition.getProperty( propertyName.substring( EXTENDED_ATTRIBUTE_STARTS_WITH.length() ) );
			
			if ( prop != null )
			{
				if ( prop.getType() == 3 )
				{
					if ( !( value instanceof String ) )
					{
						invalidValueType = true;
					}
				}
				else if ( prop.getType() == 4 ) 
				{
					if ( !( value instanceof Date ) )
					{
						invalidValueType = true;
					}
				}
			}
		}
		else if ( 	StringUtils.equalsIgnoreCase( propertyName, "email" ) ||
					StringUtils.equalsIgnoreCase( propertyName, "login" ) || 
					StringUtils.equalsIgnoreCase( propertyName, "firstName" ) ||
					StringUtils.equalsIgnoreCase( propertyName, "lastName" ) )
		{
			if ( !( value instanceof String ) )
			{
				invalidValueType = true;
			}
		}
		else if ( StringUtils.equalsIgnoreCase( propertyName, "organization" ) ) 
		{
			if ( !( value instanceof IOrganization ) )
			{
				invalidValueType = true;
			}
		}
		else if ( StringUtils.equalsIgnoreCase( propertyName, "localization" ) )
		{
			if ( !( value instanceof ILocalization ) )
			{
				invalidValueType=true;
			}
		}
		else if ( StringUtils.equalsIgnoreCase( propertyName, "assistant" ) || 
				  StringUtils.equalsIgnoreCase( propertyName, "hierarchicalManager" ) || 
				  StringUtils.equalsIgnoreCase( propertyName, "manager" ) )
		{
			if ( !( value instanceof IUser ) )
			{
				invalidValueType = true;
			}
		}
		
		if ( invalidValueType )
		{
			throw new SDKException( "invalid value for the property "+propertyName, new String[ 0 ] );
		}
	}
	
	/**
	 * Convenience method to access the user resource definition
	 * @return the resource definition
	 */
	public static IResourceDefinition getUserExtendedDefinition()
	{
		// Declared outside the try so the finally block releases whatever module was obtained,
		// including on the early null returns.
		IWorkflowModule workflowModule = null;
		try
		{
			workflowModule = Modules.getWorkflowModule();
			IContext sysadminContext = workflowModule.getSysadminContext();
	
			// Each lookup that finds nothing ends with null: no "sys_DirectoryProject" project, or
			// no "sys_Directory" catalog in it.
			IProject resourceProject = VDocManagers.getProjectManager().getProjectByName( "sys_DirectoryProject", null );
			ICatalog extendedAttributeCatalog = null;
			if ( resourceProject == null )
			{
				return null;
			}
	
			extendedAttributeCatalog = workflowModule.getCatalog( sysadminContext, "sys_Directory", 4, resourceProject );
			if ( extendedAttributeCatalog == null )
			{
				return null;
			}
	
			return workflowModule.getResourceDefinition( sysadminContext, extendedAttributeCatalog, DirectoryObject.EXTENDED_ATTRIBUTES_TABLE_USER );
		}
		catch ( Exception e )
		{
			// Errors are reported through the navigator and turned into a null result, so callers
			// cannot tell a failure from a missing definition.
			Navigator.getNavigator().processErrors( e, true );
			return null;
		}
		finally
		{
			// on libère le module.
			Modules.releaseModule( workflowModule );
		}
	}
	
}
