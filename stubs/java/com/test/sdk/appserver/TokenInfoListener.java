/*
 * Replacement of the SDK demo's token listener.
 */
package com.test.sdk.appserver;

public interface TokenInfoListener {
    void onGotTokenInfo(TokenInfo tokenInfo);
}
