package com.lanbedor.android360.piratesgame.common;

/**
 * The game's app server of the chosen region; its login auth URL is the base of the token and
 * user-info requests.
 */
public class ServerRegionInfo {
    /**
     * Null until setLogin_auth_url is called. Nothing here checks the URL.
     */
    private String mLogin_auth_url;

    public String getLogin_auth_url() {
        return mLogin_auth_url;
    }

    public void setLogin_auth_url(String login_auth_url) {
        mLogin_auth_url = login_auth_url;
    }
}
