/*
 * Replacement of the SDK demo's user info: the app server's JSON {"id", "name"}; valid with an id.
 */
package com.test.sdk.appserver;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooUserInfo {
    private String mId;
    private String mName;

    public static QihooUserInfo parseJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            QihooUserInfo userInfo = new QihooUserInfo();
            userInfo.mId = object.optString("id");
            userInfo.mName = object.optString("name");
            return userInfo;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("id", mId).put("name", mName).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mId);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
