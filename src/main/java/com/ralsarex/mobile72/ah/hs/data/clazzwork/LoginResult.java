/*
 * Login response parsed from JSON: a token string plus the user object found under the "user" key.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseData {
    private static final long serialVersionUID = 4980503558799581800L;
    public String token;
    public User   shequUser;

    public static LoginResult fromJsonObject(JSONObject json) throws JSONException {

        LoginResult result = new LoginResult();
        result.token = json.optString("token");

        // shequUser stays null when "user" is absent or JSON null.
        if (!json.isNull("user")) {
            result.shequUser = User.fromJsonObject(json.optJSONObject("user"));
        }

        return result;
    }
}
