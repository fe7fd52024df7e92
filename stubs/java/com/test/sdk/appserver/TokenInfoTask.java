/*
 * Replacement of the SDK demo's token request: asks the app server for the token of an
 * authorization code.
 */
package com.test.sdk.appserver;

import android.content.Context;

public class TokenInfoTask extends AppServerTask {

    public static TokenInfoTask newInstance() {
        return new TokenInfoTask();
    }

    public void doRequest(Context context, String apiUri, String code, String appKey, final TokenInfoListener listener) {
        get(apiUri, code, appKey, body -> listener.onGotTokenInfo(TokenInfo.parseJson(body)));
    }
}
