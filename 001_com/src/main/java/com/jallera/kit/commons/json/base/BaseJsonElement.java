package com.jallera.kit.commons.json.base;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.commons.properties.Property;
import com.jallera.kit.commons.properties.PropertyStorage;

/**
 * Déclare les propriétés communes à tous les éléments JSON.
 * <p>
 */
public class BaseJsonElement {

	/** LOGGER */
	@SuppressWarnings("unused")
	private static final Logger LOG = Logger.getLogger(BaseJsonElement.class);

	/**
	 * Stockage des propriétés.
	 */
	protected final PropertyStorage storage = new PropertyStorage();

	//
	// Propriétés
	//

	/**
	 * ID de l'élément.
	 */
	public static final String PROPERTY_UID = "uid";

	/**
	 * Type de l'élément.
	 */
	public static final String PROPERTY_ELEMENT_TYPE = "element-type";

	/**
	 * Le chemin complet de l'élément.
	 */
	public static final String PROPERTY_PATH = "path";

	//
	// Propriétés.
	//

	public static final Property<String> UID = new Property<String>(String.class, PROPERTY_UID);
	public static final Property<String> ELEMENT_TYPE = new Property<String>(String.class, PROPERTY_ELEMENT_TYPE);
	public static final Property<String> PATH = new Property<String>(String.class, PROPERTY_PATH);

	/**
	 * Constructeur.
	 */
	public BaseJsonElement() {
	}

	/**
	 * Constructeur.
	 * 
	 * @param uid Identifiant.
	 */
	public BaseJsonElement(String uid) {
		this();
		storage.set(UID, uid);
	}

	/**
	 * Retourne l'identifiant.
	 * 
	 * @return L'identifiant.
	 */
	public String getId() {
		return storage.get(UID);
	}

	/**
	 * Retourne le type d'entité.
	 * 
	 * @return Type d'entité.
	 */
	public String getElementType() {
		return storage.get(ELEMENT_TYPE);
	}

	/**
	 * Met à jour le type d'entité.
	 * 
	 * @param entityType Type d'entité.
	 */
	public void setElementType(String entityType) {
		this.storage.set(ELEMENT_TYPE, entityType);
	}

	/**
	 * Retourne le chemin de l'élément.
	 * 
	 * @return le chemin.
	 */
	public String getPath() {
		return storage.get(PATH);
	}

	/**
	 * Met à jour le chemin de l'élément.
	 * 
	 * @param path Le chemin.
	 */
	public void setPath(String path) {
		storage.set(PATH, path);
	}
}
