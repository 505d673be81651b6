/* Stand-in for the workplace SDK, which is not available here: hands the workplace's modules. The team module's connection is
 * the data file's connection definition of category wellavan-team; the single sign-on tokens the workplace module gives are
 * kept (token to login) and reported as changes. */
package com.wellavan.workplace.sdk.modules.factory;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.wellavan.workplace.sdk.modules.ITeamModule;
import com.wellavan.workplace.sdk.modules.IWorkplaceModule;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.Store;

public class WorkplaceModuleFactory {

	public static final String TEAM_CATEGORY = "wellavan-team";

	private static final Map<String, String> SSO_TOKENS = new LinkedHashMap<>();

	public static ITeamModule getTeamModule() {
		return () -> Store.get().first(ConnectionDefinition.class, connection -> TEAM_CATEGORY.equals(connection.getCategoryName()));
	}

	public static IWorkplaceModule getWorkplaceModule() {
		return new IWorkplaceModule() {
			@Override
			public String addSSO(IUser user, String url) {
				String token = UUID.randomUUID().toString();
				synchronized (SSO_TOKENS) {
					SSO_TOKENS.put(token, user.getLogin());
				}
				Store.get().record("workplace: single sign-on token for " + user.getLogin());
				return url + (url.contains("?") ? "&" : "?") + "sso=" + token;
			}

			@Override
			public void close() {
			}
		};
	}

	/** The login a single sign-on token was given for, or null. */
	public static String getSSOLogin(String token) {
		synchronized (SSO_TOKENS) {
			return SSO_TOKENS.get(token);
		}
	}
}
