/*
 * Holds string constants for the 360 build: the app name, server query paths for token and user
 * lookups, a payment callback path, an exchange rate and two keys.
 */
package com.lanbedor.android360.piratesgame;

public interface Constants {
	// K2 China 360
    public static final String K2_CHINA_360_APP_NAME = "海贼传说";
    /**
     * Both query paths end with "=", so the code or token is appended directly.
     */
    public static final String K2_CHINA_360_APP_SERVER_GET_TOKEN_API = "/?type=get_token_by_code&code=";
    public static final String K2_CHINA_360_APP_SERVER_GET_USER_API = "/?type=get_userinfo_by_token&token=";
    public static final String K2_CHINA_360_APP_SERVER_NOTIFY_API = "/pay_callback";
    public static final String K2_CHINA_360_PAY_EXCHANGE_RATE = "10";
    public static final String QIHOO_USER_INFO = "qihoo_user_info";
    public static final String TOKEN_INFO = "token_info";
}
