/*
 * Replacement of the SDK demo's token: the app server's JSON {"access_token", "expires_in"}.
 */
package com.test.sdk.appserver;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {
    private String mAccessToken;
    private Long mExpiresIn;

    public static TokenInfo parseJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.mAccessToken = object.optString("access_token");
            tokenInfo.mExpiresIn = object.optLong("expires_in");
            return tokenInfo;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("access_token", mAccessToken).put("expires_in", mExpiresIn).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Long getExpiresIn() {
        return mExpiresIn;
    }
}
