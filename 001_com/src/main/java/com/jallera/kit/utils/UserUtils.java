/*
 * Provides two user lookups: a JDBC query that collects the IDs of users linked to a given user by
 * a relationship, and a translation of the user's function key into a display label through a list
 * definition and the directory module's static strings.
 */
package com.jallera.kit.utils;

import com.galtefen.commons.list.List;
import com.galtefen.commons.list.Option;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdocportal.services.list.ListServiceAccess;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.utils.CollectionUtils;
import com.jallera.kit.commons.Consts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserUtils {

    public static String  getUsersByRelationship(IUser user, Consts.Relationship relationship){
        String result = "";
        Connection conn = null;
        PreparedStatement pres = null;
        ResultSet rs = null;
        String sql = "";
        // Each supported relationship picks a query; any other value returns the empty string
        // without opening a connection.
        switch (relationship) {
            case ASSISTANT:
                sql = "select id from vdoc_user where assistant_id = ?";
                break;
            case MANAGER:
                sql = "select id from vdoc_user where manager_id = ?";
                break;
            case HIERARCHICAL_MANAGER:
                sql = "select id from vdoc_user where hierarchicalManager_id = ?";
                break;
            case ANY_MANAGER:
                sql = "select id from vdoc_user where manager_id = ? or hierarchicalManager_id = ?";
                break;
            default:
                return result;
        }

        try {
            conn = SQL.getConnection();
            long id = user.getId().toLong();
            pres = conn.prepareStatement(sql);
            pres.setLong(1, id);
            if (relationship == Consts.Relationship.ANY_MANAGER) {
                // ANY_MANAGER matches either column, so the same ID is bound to both placeholders.
                pres.setLong(2, id);
            }
            rs = pres.executeQuery();
            boolean first = true;
            // IDs are joined with commas and no trailing separator, e.g. rows 12 and 45 give
            // "12,45"; no rows give the empty string.
            while (rs.next()) {
                if (first) {
                    first = false;
                } else {
                    result += ",";
                }
                result += rs.getLong(1);
            }
        } catch (SQLException e) {
            // SQL errors are rethrown unchecked; the finally block still releases the result set,
            // statement and connection.
            throw new SDKException(e);
        } finally {
            SQL.closeResultSet(rs);
            SQL.closeStatement(pres);
            SQL.closeConnection(conn);
        }
        return result;
    }

	public static String getFunction(IUser user) {
		String result = "";
		
		 // get the list
        List list = ListServiceAccess.getListDefinition().getList("userFunction");
        if (list != null) {
            // retrieve the label from the label key
            java.util.List<Option> opts = CollectionUtils.castToList(list.getValues(), Option.class);
            for (Option opt : opts) {
                // The first option whose key equals the user's function wins; with no list or no
                // match the result stays empty.
                if (opt.getKey().equals(user.getUserFunction())) {
                    opt.getKey();
                    String label = Modules.getDirectoryModule().getStaticString(opt.getValue());
                    // When the option value has no static-string translation, the raw value is
                    // used as the label.
                    if(StringUtils.isEmpty(label)) {
                    	label = opt.getValue();
                    }
                    result = label;
                    break;
                }
            }
        }
	
        return result;
	}
}
