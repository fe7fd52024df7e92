/*
 * Replacement of the SDK demo's user-info request: asks the app server for the user of a token.
 */
package com.test.sdk.appserver;

import android.content.Context;

public class QihooUserInfoTask extends AppServerTask {

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String apiUri, String accessToken, String appKey, final QihooUserInfoListener listener) {
        get(apiUri, accessToken, appKey, body -> listener.onGotUserInfo(QihooUserInfo.parseJson(body)));
    }
}
