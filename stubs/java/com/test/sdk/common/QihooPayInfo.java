/*
 * Replacement of the SDK demo's pay info: the fields of one payment.
 */
package com.test.sdk.common;

public class QihooPayInfo {
    private String mAccessToken;
    private String mQihooUserId;
    private String mMoneyAmount;
    private String mExchangeRate;
    private String mProductName;
    private String mProductId;
    private String mNotifyUri;
    private String mAppName;
    private String mAppUserName;
    private String mAppUserId;
    private String mAppExt1;
    private String mAppExt2;
    private String mAppOrderId;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String value) {
        mAccessToken = value;
    }

    public String getQihooUserId() {
        return mQihooUserId;
    }

    public void setQihooUserId(String value) {
        mQihooUserId = value;
    }

    public String getMoneyAmount() {
        return mMoneyAmount;
    }

    public void setMoneyAmount(String value) {
        mMoneyAmount = value;
    }

    public String getExchangeRate() {
        return mExchangeRate;
    }

    public void setExchangeRate(String value) {
        mExchangeRate = value;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String value) {
        mProductName = value;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String value) {
        mProductId = value;
    }

    public String getNotifyUri() {
        return mNotifyUri;
    }

    public void setNotifyUri(String value) {
        mNotifyUri = value;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String value) {
        mAppName = value;
    }

    public String getAppUserName() {
        return mAppUserName;
    }

    public void setAppUserName(String value) {
        mAppUserName = value;
    }

    public String getAppUserId() {
        return mAppUserId;
    }

    public void setAppUserId(String value) {
        mAppUserId = value;
    }

    public String getAppExt1() {
        return mAppExt1;
    }

    public void setAppExt1(String value) {
        mAppExt1 = value;
    }

    public String getAppExt2() {
        return mAppExt2;
    }

    public void setAppExt2(String value) {
        mAppExt2 = value;
    }

    public String getAppOrderId() {
        return mAppOrderId;
    }

    public void setAppOrderId(String value) {
        mAppOrderId = value;
    }
}
