/*
 * Forwards the game's SDK requests by building an Intent whose "function_code" extra names the SDK
 * function, plus that function's own extras. Every request goes through execute, which posts
 * Matrix.execute with this activity onto the UI thread. Most requests start from sdkIntent, which
 * also adds the screen orientation. Login and account switch share mLoginCallback, which parses
 * the JSON reply and reports through the two abstract callbacks that subclasses implement. Pay
 * reads its fields from the subclass's getQihooPayInfo, and requests given a null callback get no
 * reply back in this class.
 */
package com.lanbedor.android360.piratesgame.common;

import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.common.QihooPayInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the game's 360 SDK requests to the SDK on the UI thread (the engine calls from its own
 * thread): each request is an Intent whose "function_code" extra names the SDK function.
 */
public abstract class Qihoo360SdkUserBaseCocos2dxActivity extends Cocos2dxActivity {
    private static final String TAG = "Qihoo360SdkUserBase";

    /** Called with the authorization code of a login or account switch. */
    public abstract void onGotAuthorizationCode(String code);

    /** Called with the SDK's error code when a login or account switch fails or is cancelled. */
    public abstract void onGotError(int errCode);

    /**
     * Receives doSdkPay's isFixed unchanged; returning null makes doSdkPay log a warning and send
     * nothing.
     */
    protected abstract QihooPayInfo getQihooPayInfo(boolean isFixed);

    protected void doSdkLogin(boolean isLandscape, boolean isBgTransparent) {
        // Login and account switch share mLoginCallback, so a subclass cannot tell from the
        // callbacks which of the two produced a code or an error.
        execute(sdkIntent("login", isLandscape).putExtra("is_bg_transparent", isBgTransparent), mLoginCallback);
    }

    protected void doSdkSwitchAccount(boolean isLandscape, boolean isBgTransparent) {
        execute(sdkIntent("switch_account", isLandscape).putExtra("is_bg_transparent", isBgTransparent), mLoginCallback);
    }

    protected void doSdkQuit(boolean isLandscape, IDispatcherCallback callback) {
        // Quit uses the caller's callback rather than mLoginCallback, so its reply is handled
        // entirely by the caller.
        execute(sdkIntent("quit", isLandscape), callback);
    }

    protected void doSdkRealNameRegister(boolean isLandscape, boolean isBgTransparent, String qihooUserId) {
        // The callback is null here, so this activity does not hear about the outcome of real-name
        // registration.
        execute(sdkIntent("real_name_register", isLandscape).putExtra("is_bg_transparent", isBgTransparent)
                .putExtra("qihoo_user_id", qihooUserId), null);
    }

    protected void doSdkAntiAddictionQuery(String qihooUserId, String accessToken, IDispatcherCallback callback) {
        // This request is built on a bare Intent rather than sdkIntent, so unlike the others it
        // carries no screen_orientation extra.
        execute(new Intent().putExtra("function_code", "anti_addiction_query")
                .putExtra("qihoo_user_id", qihooUserId).putExtra("access_token", accessToken), callback);
    }

    protected void doSdkBBS(boolean isLandscape) {
        execute(sdkIntent("bbs", isLandscape), null);
    }

    protected void doSdkBBSPost(boolean isLandscape) {
        execute(sdkIntent("bbs_post", isLandscape), null);
    }

    protected void doSdkSettings(boolean isLandscape) {
        execute(sdkIntent("settings", isLandscape), null);
    }

    /** Pays with getQihooPayInfo(isFixed); without pay info there is nothing to hand the SDK. */
    protected void doSdkPay(boolean isLandscape, boolean isFixed, IDispatcherCallback callback) {
        QihooPayInfo pay = getQihooPayInfo(isFixed);
        if (pay == null) {
            Log.w(TAG, "doSdkPay: no pay info");
            return;
        }
        // Each pay field goes into its own extra under a fixed key, taken from the pay info as it
        // is, with no checks on amount or rate.
        execute(sdkIntent("pay", isLandscape)
                .putExtra("access_token", pay.getAccessToken())
                .putExtra("qihoo_user_id", pay.getQihooUserId())
                .putExtra("amount", pay.getMoneyAmount())
                .putExtra("rate", pay.getExchangeRate())
                .putExtra("product_name", pay.getProductName())
                .putExtra("product_id", pay.getProductId())
                .putExtra("notify_uri", pay.getNotifyUri())
                .putExtra("app_name", pay.getAppName())
                .putExtra("app_user_name", pay.getAppUserName())
                .putExtra("app_user_id", pay.getAppUserId())
                .putExtra("app_ext_1", pay.getAppExt1())
                .putExtra("app_ext_2", pay.getAppExt2())
                .putExtra("app_order_id", pay.getAppOrderId()), callback);
    }

    /**
     * The isLandscape flag is stored as a boolean extra; every request built here shares these two
     * keys.
     */
    private Intent sdkIntent(String functionCode, boolean isLandscape) {
        return new Intent().putExtra("function_code", functionCode).putExtra("screen_orientation", isLandscape);
    }

    /**
     * The arguments are final so the Runnable can capture them; runOnUiThread runs the task at
     * once when already on the UI thread and otherwise queues it, so an engine-thread caller
     * returns before the SDK runs.
     */
    private void execute(final Intent intent, final IDispatcherCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Matrix.execute(Qihoo360SdkUserBaseCocos2dxActivity.this, intent, callback);
            }
        });
    }

    /** Login and switch account answer {"error_code": 0, "data": {"code": ...}} or an error code. */
    private final IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mLoginCallback, data is " + data);
            try {
                JSONObject json = new JSONObject(data);
                // A reply without error_code reads as -1, so it is treated as a failure rather
                // than a success.
                int errorCode = json.optInt("error_code", -1);
                JSONObject content = json.optJSONObject("data");
                // Both parts are required: for example {"error_code":0} with no "data" object ends
                // in onGotError(0), not in an empty authorization code.
                if (errorCode == 0 && content != null) {
                    onGotAuthorizationCode(content.optString("code"));
                } else {
                    onGotError(errorCode);
                }
            } catch (JSONException e) {
                // Text that is not a JSON object reports -1, the same code as a reply missing
                // error_code.
                onGotError(-1);
            }
        }
    };
}
