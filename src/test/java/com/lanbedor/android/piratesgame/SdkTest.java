/*
 * Robolectric tests that drive PiratesGame's SDK actions through GameAPI_Java. They check what
 * comes out: values and events recorded by ShadowPiratesGame, toasts, intents of started
 * activities and the game's own intent extras. The login tests run a local AppServer over HTTP and
 * answer Matrix's account dialog with answerLogin. Matrix's paid flag and the toast record are
 * static, so the tests reset them where an older value could satisfy an assertion.
 */
package com.lanbedor.android.piratesgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.common.QihooPayInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.appserver.AppServer;
import stubs.engine.ShadowPiratesGame;

public class SdkTest extends GameHarness {
    /**
     * Holds token_info and qihoo_user_info in the same shape the login test later finds in the
     * game's intent. A game started from it counts as logged in as id 100001 with token t1, with
     * no dialog or server.
     */
    private static final Intent LOGGED_IN = new Intent()
            .putExtra("token_info", "{\"access_token\":\"t1\",\"expires_in\":36000}")
            .putExtra("qihoo_user_info", "{\"id\":\"100001\",\"name\":\"Ann\"}");

    /** Answers the SDK stand-in's login dialog with an account name (or cancels it). */
    private static void answerLogin(String account) {
        idle();
        // A null account presses the negative button, and Matrix answers error_code -1 with no
        // code. Any other account is typed into the EditText and sent with the positive button as
        // a URL-safe Base64 code. For "" that code is empty.
        if (account != null) {
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
        }
        click(account == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void loginGetsTokenAndUserIntoTheEngineAndTheIntent() throws Exception {
        PiratesGame game = startGame(new Intent());
        try (AppServer server = new AppServer()) {
            // The call returns "" and login waits at NOT_READY until the dialog is answered.
            assertEquals("", PiratesGame.GameAPI_Java("DoSdkLogin", server.url()));
            assertEquals("NOT_READY", engine("login/login_info_state"));
            // The server maps the code back to the name and hands out a random UUID token. The
            // first new account of this server gets id 100001, which is 100001 plus an empty id
            // map.
            answerLogin("船长");
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // While the token and user requests run, the progress dialog must stay up and be
            // impossible to cancel.
            assertFalse(shadowOf(progress).isCancelable());
            // Each request runs on its own thread and posts its body back to the main looper, so
            // the test polls instead of asserting at once.
            await(() -> "NORMAL".equals(engine("login/login_info_state")));
            assertFalse(progress.isShowing());
            assertEquals("船长", engine("user/me.name"));
            assertEquals("100001", engine("user/me.id"));
            assertEquals("36000", engine("token/expires_in"));
            String token = engine("token/access_token");
            // The token is a random UUID, so the test only checks that it is not empty and that
            // the intent's token_info carries it.
            assertFalse(token.isEmpty());
            assertTrue(game.getIntent().getStringExtra("token_info").contains(token));

            // the switch chain: a new account replaces the old one
            PiratesGame.GameAPI_Java("SwitchSdkLogin", "");
            assertEquals("NOT_READY", engine("login/login_info_state"));
            answerLogin("大副");
            await(() -> "NORMAL".equals(engine("login/login_info_state")));
            assertEquals("大副", engine("user/me.name"));
            // The same server still holds 船长, so a second distinct account gets 100001 + 1 =
            // 100002. Logging in as 船长 again would give 100001 again.
            assertEquals("100002", engine("user/me.id"));

            // a game started from that intent is logged in as the new account
            startGame(game.getIntent());
            PiratesGame.GameAPI_Java("DoSdkRealNameRegister", "");
            assertEquals("100002", shadowOf(PiratesGame.getInstance()).getNextStartedActivity().getStringExtra("qihoo_user_id"));
        }
    }

    @Test
    public void loginFailuresClearTheState() throws Exception {
        startGame(new Intent());
        // An empty server URL fails at once, without showing a dialog.
        PiratesGame.GameAPI_Java("DoSdkLogin", "");
        assertEquals("FAIL", engine("login/login_info_state"));

        // Port 1 is never contacted, because cancelling the dialog ends the login before any
        // request.
        PiratesGame.GameAPI_Java("DoSdkLogin", "http://127.0.0.1:1");
        answerLogin(null);
        assertEquals("", engine("login/login_info_state"));

        // Once the server is closed, its URL points at a port nobody serves. The token request
        // fails, its body is null and TokenInfo.parseJson gives null.
        AppServer gone = new AppServer();
        gone.close();
        PiratesGame.GameAPI_Java("DoSdkLogin", gone.url());
        answerLogin("船长");
        await(() -> "".equals(engine("login/login_info_state")));
        assertEquals("获取令牌失败", ShadowToast.getTextOfLatestToast());

        PiratesGame.GameAPI_Java("DoSdkLogin", gone.url());
        // The empty account gives an empty code, which fails before any request. That is why the
        // toast is checked without await.
        answerLogin("");
        assertEquals("获取授权码失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", engine("login/login_info_state"));

        // The logged-in state is written straight into the engine's store, so ClearSdkLogin has
        // something to clear.
        ShadowPiratesGame.values.put("login/login_info_state", "NORMAL");
        PiratesGame.GameAPI_Java("ClearSdkLogin", "");
        assertEquals("", engine("login/login_info_state"));
    }

    @Test
    public void quitDialogButtonsReachTheEngine() throws Exception {
        startGame(new Intent());
        PiratesGame.GameAPI_Java("DoSdkQuit", "");
        click(DialogInterface.BUTTON_NEGATIVE);
        PiratesGame.GameAPI_Java("DoSdkQuit", "");
        click(DialogInterface.BUTTON_POSITIVE);
        // The negative button answers which 0 and the positive button answers which 2. They map to
        // the Cancel and Quit events, in click order.
        assertEquals("QuitConfirmDialog_Cancel QuitConfirmDialog_Quit", events());
    }

    @Test
    public void loginOnlyActionsFailBeforeLoginAndReachTheSdkAfterIt() throws Exception {
        for (String action : new String[] {"DoSdkRealNameRegister", "DoSdkSettings", "DoSdkAntiAddictionQuery"}) {
            // The reset keeps the previous action's toast from passing this check.
            ShadowToast.reset();
            startGame(new Intent());
            assertEquals(action, "FAIL", PiratesGame.GameAPI_Java(action, ""));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", events());

        PiratesGame game = startGame(LOGGED_IN);
        PiratesGame.GameAPI_Java("DoSdkRealNameRegister", "");
        // Matrix starts functions it does not handle as activities, so the request appears as the
        // next started activity.
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals("real_name_register", request.getStringExtra("function_code"));
        assertEquals("100001", request.getStringExtra("qihoo_user_id"));
        assertTrue(request.getBooleanExtra("screen_orientation", false));
        PiratesGame.GameAPI_Java("DoSdkSettings", "");
        request = shadowOf(game).getNextStartedActivity();
        assertEquals("settings", request.getStringExtra("function_code"));
        assertTrue(request.getBooleanExtra("screen_orientation", false));
        PiratesGame.GameAPI_Java("DoSdkAntiAddictionQuery", "");
        // Matrix answers this query with status 0, which reaches the engine as a response with
        // status 0 and age_type 0.
        assertEquals("{\"type\":\"DispatchGameAPIEvent\",\"event_type\":\"SdkAddictionQuery_Response\",\"status\":0,\"age_type\":0}",
                lastEvent());
    }

    @Test
    public void antiAddictionAnswersBecomeResponsesAndToasts() throws Exception {
        PiratesGame game = startGame(LOGGED_IN);
        // The callback is fed answers directly. Status 1 brings a minor warning, an error code
        // shows error_msg with status 0, and an empty ret list is reported as unrecognized. Each
        // of the three answers adds exactly one response event.
        game.mAddictionQueryCallback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}");
        assertEquals("您是未成年人，游戏时间将受到防沉迷限制", ShadowToast.getTextOfLatestToast());
        assertTrue(lastEvent().contains("\"status\":1"));
        game.mAddictionQueryCallback.onFinished("{\"error_code\":4010201,\"error_msg\":\"access token invalid\"}");
        assertEquals("access token invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(lastEvent().contains("\"status\":0"));
        game.mAddictionQueryCallback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[]}}");
        assertEquals("防沉迷查询结果无法识别", ShadowToast.getTextOfLatestToast());
        assertEquals("SdkAddictionQuery_Response SdkAddictionQuery_Response SdkAddictionQuery_Response", events());
    }

    @Test
    public void bbsOpensInTheAskedOrientation() {
        PiratesGame game = startGame(new Intent());
        // Each case gives the action, its param and the expected screen_orientation: "landscape"
        // is true, while "portrait" and "" are false.
        String[][] cases = {{"DoSdkBBSOpen", "landscape", "true"}, {"DoSdkBBSPost", "portrait", "false"}, {"DoSdkBBSOpen", "", "false"}};
        for (String[] c : cases) {
            PiratesGame.GameAPI_Java(c[0], c[1]);
            Intent request = shadowOf(game).getNextStartedActivity();
            assertEquals(c[0].equals("DoSdkBBSOpen") ? "bbs" : "bbs_post", request.getStringExtra("function_code"));
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), request.getBooleanExtra("screen_orientation", !Boolean.parseBoolean(c[2])));
        }
    }

    @Test
    public void paymentHandsThePayInfoToTheSdkAndItsAnswerToTheEngine() throws Exception {
        PiratesGame game = startGame(LOGGED_IN);
        String json = "{\"money_amount\":\"600\",\"item_name\":\"金币\",\"item_id\":\"gold_60\",\"auth_server_url\":\"http://a.example\","
                + "\"user_name\":\"Ann\",\"user_id\":\"u7\",\"server_id\":\"s1\"}";
        PiratesGame.GameAPI_Java("SetPaymentInfo", json);
        // The token and id come from LOGGED_IN, and the exchange rate is a fixed "10". The notify
        // URI is auth_server_url plus "/pay_callback", appExt1 takes server_id, and the order id
        // must be 32 hex characters.
        QihooPayInfo pay = game.getQihooPayInfo(true);
        assertEquals("t1", pay.getAccessToken());
        assertEquals("100001", pay.getQihooUserId());
        assertEquals("10", pay.getExchangeRate());
        assertEquals("http://a.example/pay_callback", pay.getNotifyUri());
        assertEquals("s1", pay.getAppExt1());
        assertTrue(pay.getAppOrderId().matches("[0-9a-f]{32}"));
        assertNull(game.getQihooPayInfo(false));

        PiratesGame.GameAPI_Java("DoPayment", "");
        // Matrix answers unpaid with error_code 1, and the toast shows its error_msg built from
        // the order id, item name and amount.
        assertEquals("订单 " + pay.getAppOrderId() + " (金币 600) 未支付", ShadowToast.getTextOfLatestToast());
        Matrix.setPaid(true);
        try {
            PiratesGame.GameAPI_Java("DoPayment", "");
        } finally {
            // The paid flag is static, so it is restored even if the payment throws. Otherwise
            // later payments in the run would answer paid.
            Matrix.setPaid(false);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("支付成功"));
        assertEquals("SdkPayCallback_Fail SdkPayCallback_Success", events());

        game.mPayCallback.onFinished("{\"error_code\":5,\"error_msg\":\"?\"}");
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
        // Both answers give the same toast text, so the reset keeps the first toast from passing
        // the second check.
        ShadowToast.reset();
        game.mPayCallback.onFinished("not json");
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
        // Only the error_code 5 answer adds a Fail event. Text that is not JSON adds none, so the
        // count goes from two events to three.
        assertEquals("SdkPayCallback_Fail SdkPayCallback_Success SdkPayCallback_Fail", events());

        // A missing item_id key and ClearPaymentInfo must both leave no pay info.
        for (String[] clear : new String[][] {{"SetPaymentInfo", json.replace("item_id", "itemId")}, {"ClearPaymentInfo", ""}}) {
            PiratesGame.GameAPI_Java("SetPaymentInfo", json);
            PiratesGame.GameAPI_Java(clear[0], clear[1]);
            assertNull(clear[0], game.getQihooPayInfo(true));
        }
        PiratesGame.GameAPI_Java("DoPayment", "");
        // With no pay info, DoPayment sends no event and the count stays at 3.
        assertEquals(3, ShadowPiratesGame.events.size());
    }
}
