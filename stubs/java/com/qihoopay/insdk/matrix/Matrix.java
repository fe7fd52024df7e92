/*
 * Stand-in for the 360 SDK (sign-in and billing, not rebuilt here). A request is an Intent whose
 * "function_code" extra names the function; the answer is the JSON handed to the callback.
 * Login and switch account ask for an account name and answer an authorization code for it;
 * quit asks whether to leave; pay answers unpaid unless a test has called setPaid(true); the
 * anti-addiction query answers status 0 (unknown); the other functions start the request as an
 * activity, as the SDK's own screens would be started.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Matrix {
    private static boolean sInitialized;
    private static boolean sPaid;

    public static void init(Activity activity, boolean isDebug, IDispatcherCallback callback) {
        sInitialized = true;
        callback.onFinished("{\"error_code\":0}");
    }

    public static void destroy(Context context) {
        sInitialized = false;
    }

    public static String getAppKey(Context context) {
        if (!sInitialized) {
            throw new IllegalStateException("Matrix.init has not been called");
        }
        return "standin_app_key";
    }

    /** Only a test calls this: from then on a payment answers paid (or, with false, unpaid). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void execute(final Activity activity, final Intent intent, final IDispatcherCallback callback) {
        String function = intent.getStringExtra("function_code");
        if ("login".equals(function) || "switch_account".equals(function)) {
            final EditText account = new EditText(activity);
            new AlertDialog.Builder(activity).setTitle("360 帐号").setView(account)
                .setPositiveButton("登录", (dialog, which) -> callback.onFinished(
                    answer(0, "", Base64.encodeToString(account.getText().toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING))))
                .setNegativeButton("取消", (dialog, which) -> callback.onFinished(answer(-1, "用户取消登录", null)))
                .show();
        } else if ("quit".equals(function)) {
            new AlertDialog.Builder(activity).setTitle("退出游戏")
                .setNegativeButton("返回游戏", (dialog, which) -> callback.onFinished("{\"which\":0,\"label\":\"返回游戏\"}"))
                .setPositiveButton("退出", (dialog, which) -> callback.onFinished("{\"which\":2,\"label\":\"退出\"}"))
                .show();
        } else if ("pay".equals(function)) {
            String order = "订单 " + intent.getStringExtra("app_order_id") + " (" + intent.getStringExtra("product_name")
                + " " + intent.getStringExtra("amount") + ")";
            callback.onFinished(sPaid ? answer(0, order + " 支付成功", null) : answer(1, order + " 未支付", null));
        } else if ("anti_addiction_query".equals(function)) {
            try {
                JSONObject ret = new JSONObject().put("qid", intent.getStringExtra("qihoo_user_id")).put("status", 0);
                callback.onFinished(new JSONObject().put("error_code", 0)
                    .put("content", new JSONObject().put("ret", new JSONArray().put(ret))).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            activity.startActivity(intent);
        }
    }

    private static String answer(int errorCode, String errorMsg, String code) {
        try {
            JSONObject json = new JSONObject().put("error_code", errorCode).put("error_msg", errorMsg);
            if (code != null) {
                json.put("data", new JSONObject().put("code", code));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
