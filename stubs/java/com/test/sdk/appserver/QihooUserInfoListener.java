/*
 * Replacement of the SDK demo's user-info listener.
 */
package com.test.sdk.appserver;

public interface QihooUserInfoListener {
    void onGotUserInfo(QihooUserInfo userInfo);
}
