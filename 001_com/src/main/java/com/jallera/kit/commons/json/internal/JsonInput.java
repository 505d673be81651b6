package com.jallera.kit.commons.json.internal;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Enrobe les chargements simples de JSON.
 * <p>
 */
public class JsonInput {

	/**
	 * Retourne la valeur d'un booléen (boolean ou null).
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou NULL si la valeur n'existe pas.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static Boolean getBooleanOrNull(JSONObject obj, String fldFullName) throws JSONException {
		return (obj.has(fldFullName) && !obj.isNull(fldFullName) ? obj.getBoolean(fldFullName) : null);
	}

	/**
	 * Retourne la valeur d'un entier ou une exception si le champ n'est pas trouvé.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Le numérique.
	 * 
	 * @throws JSONException Exception JSON..
	 */
	public static Integer getInteger(JSONObject obj, String fldFullName) throws JSONException {
		return obj.getInt(fldFullName);
	}

	/**
	 * Retourne la valeur d'un entier ou la valeur par défaut si le champ n'est pas
	 * trouvé.
	 * 
	 * @param obj          Objet à tester.
	 * @param fldFullName  Nom du champ à tester.
	 * @param defaultValue La valeur par défaut.
	 * 
	 * @return Le numérique ou sa valeur par défaut..
	 * 
	 * @throws JSONException Exception JSON..
	 */
	public static Integer getInteger(JSONObject obj, String fldFullName, int defaultValue) throws JSONException {
		return obj.optInt(fldFullName, defaultValue);
	}

	/**
	 * Retourne la valeur d'un entier (integer ou null).
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou NULL si la valeur n'existe pas.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static Integer getIntegerOrNull(JSONObject obj, String fldFullName) throws JSONException {
		return (obj.has(fldFullName) && !obj.isNull(fldFullName) ? obj.getInt(fldFullName) : null);
	}

	/**
	 * Retourne la valeur d'un champ ou NULL.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou NULL.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static String getStringOrNull(JSONObject obj, String fldFullName) throws JSONException {
		return (obj.has(fldFullName) && !obj.isNull(fldFullName) ? obj.getString(fldFullName) : null);
	}

	/**
	 * Retourne la valeur d'un champ ou ''.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou ''.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static String getStringOrEmpty(JSONObject obj, String fldFullName) throws JSONException {
		return (obj.has(fldFullName) && !obj.isNull(fldFullName) ? obj.getString(fldFullName) : "");
	}

	/**
	 * Retourne la valeur d'un champ ou une exception si la valeur n'existe pas.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static String getStringNotNull(JSONObject obj, String fldFullName) throws JSONException {
		return obj.getString(fldFullName);
	}

	/**
	 * Retourne la valeur d'un date ou NULL.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou NULL.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static Date getDateOrNull(JSONObject obj, String fldFullName) throws JSONException {
		if (obj.has(fldFullName) && !obj.isNull(fldFullName)) {
			String guess = obj.getString(fldFullName);
			Calendar calendar = DatatypeConverter.parseDateTime(guess);
			return calendar.getTime();
		}
		return null;
	}

	/**
	 * Retourne un tableau ou NULL.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou NULL.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static JSONArray getArrayOrNull(JSONObject obj, String fldFullName) throws JSONException {
		return (obj.has(fldFullName) && !obj.isNull(fldFullName) ? obj.getJSONArray(fldFullName) : null);
	}

	/**
	 * Retourne la valeur d'un tableau ou une exception si la valeur n'existe pas.
	 * 
	 * @param obj         Objet à tester.
	 * @param fldFullName Nom du champ à tester.
	 * 
	 * @return Valeur du champ souhaité ou une exception.
	 * 
	 * @throws JSONException Exception JSON.
	 */
	public static JSONArray getArrayNotNull(JSONObject obj, String fldFullName) throws JSONException {
		return obj.getJSONArray(fldFullName);
	}

}
