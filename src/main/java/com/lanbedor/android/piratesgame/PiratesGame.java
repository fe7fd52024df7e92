/*
 * Hosts a Cocos2d-x game as an Android activity and connects the game to platform services and to
 * a login, payment and community SDK. Game-side requests enter through the static GameAPI_Java,
 * which forwards named actions to doGameAPI. Most results go back through the native
 * SetNativeKeyValue and NativeGameAPI rather than return values. Login is a chain of callbacks:
 * DoSdkLogin stores the auth server URL, then an authorization code leads to a token request, the
 * token leads to a user-info request, and valid user info sets login_info_state to NORMAL;
 * failures along the chain reset that key to an empty string. Static helpers reach the activity
 * through ms_instance, which onCreate sets, so they need onCreate to have run first.
 */
package com.lanbedor.android.piratesgame;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;
import com.lanbedor.android.sparrowdin.AppUpdateWrap;
import com.lanbedor.android.sparrowdin.MemoryInfoWrap;
import com.lanbedor.android.sparrowdin.NetworkStatusWrap;
import com.lanbedor.android360.piratesgame.Constants;
import com.lanbedor.android360.piratesgame.R;
import com.lanbedor.android360.piratesgame.common.Qihoo360SdkUserBaseCocos2dxActivity;
import com.lanbedor.android360.piratesgame.common.ServerRegionInfo;
import com.lanbedor.android360.piratesgame.common.T2KProgressUtil;
import com.test.sdk.appserver.QihooUserInfo;
import com.test.sdk.appserver.QihooUserInfoListener;
import com.test.sdk.appserver.QihooUserInfoTask;
import com.test.sdk.appserver.TokenInfo;
import com.test.sdk.appserver.TokenInfoListener;
import com.test.sdk.appserver.TokenInfoTask;
import com.test.sdk.common.QihooPayInfo;
import com.test.sdk.utils.ProgressUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the token and user-info listeners so both server request tasks report straight back
 * to this activity, which also holds the login and payment state they fill in.
 */
public class PiratesGame extends Qihoo360SdkUserBaseCocos2dxActivity implements TokenInfoListener, QihooUserInfoListener
{
    private static final String TAG = "PiratesGameActivity"; 
    /**
     * Screen state readable by other code: 0 after onCreate and onResume, -1 while paused.
     */
    public static int ActivityScreen;
    /**
     * Compile-time switch that guards SDK init in onCreate and SDK teardown in onDestroy.
     */
    private static final boolean USING_QIHOO360_SDK = true;
    
	/**
	 * State codes written under the native key login/login_info_state: NOT_READY while a login or
	 * account switch is pending, NORMAL once user info arrives, FAIL for a missing auth URL. FAIL
	 * is also what doGameAPI returns when it refuses an action.
	 */
	public  static final String NativeGameAPICode_NORMAL = "NORMAL";
	public  static final String NativeGameAPICode_NOT_READY = "NOT_READY";
	public  static final String NativeGameAPICode_FAIL = "FAIL";
	
	static {
		// Runs once at class initialisation, so the four native libraries are loaded before
		// onCreate calls the native setobj.
		Log.i(TAG, "====== ====== ====== ======");
		Log.i(TAG, "PiratesGame.Activity   static");
		System.out.println("====== PiratesGame.Activity   static on load library");
        System.loadLibrary("jsoncpp");
        System.loadLibrary("gd");
        System.loadLibrary("oauthcpp");
        System.loadLibrary("game");
    }
	
    private AudioManager mAudioManager = null;
    /**
     * True from the start of the movie player until onActivityResult, which blocks a second
     * _playMovie meanwhile.
     */
    private boolean m_bMoviePlaying;
    /**
     * Opened when the token request starts; it is dismissed on a token failure or when the
     * user-info answer arrives.
     */
    private ProgressDialog mProgress;
    /**
     * Login results. Both are non-null only after a complete login, and the SDK actions in
     * doGameAPI that need a user check both.
     */
    private TokenInfo mTokenInfo;
    private QihooUserInfo mQihooUserInfo;   
    private TokenInfoTask mTokenTask;
    private QihooUserInfoTask mUserInfoTask;
    /**
     * Orientation flag passed to the SDK login, switch, quit, real-name, settings and pay screens;
     * the BBS screens default to mIsLandscape_BBS instead.
     */
    private boolean mIsLandscape = true;
    private boolean mIsLandscape_BBS = false;
    
    /**
     * Fetched once in onCreate and null until then.
     */
    private ClipboardManager mClipboard_APILevelLessThan11;
    
    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "PiratesGame.Activity   onCreate");
	    super.onCreate(savedInstanceState); 
	    
	    Intent intent = getIntent();
    	// Hardware volume keys change the music stream while this activity is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // Native call made right after super.onCreate, before any other setup here.
	    setobj(); 
	 
	    m_bMoviePlaying = false;
	    mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	   
	    System.out.println("Entering PiratesGame");
	    // Only logged. The value is the locale's country code, such as CN, not its language.
	    String local = getSysLauguage();
	    System.out.println(local);

	    // Screen on, screen off and unlock broadcasts go to the receiver. It must be unregistered
	    // in onDestroy, which this class does.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);   
        filter.addAction(Intent.ACTION_SCREEN_OFF);    
        filter.addAction(Intent.ACTION_USER_PRESENT);  
        
        mScreenBroadcastReceiver = new ScreenBroadcastReceiver();  
        registerReceiver(mScreenBroadcastReceiver, filter);  

       	ActivityScreen = 0;
       	
        // Toast_show, GameAPI_Java and shake dereference this field, so they must not run before
        // this line.
        ms_instance = this;

        MemoryInfoWrap.setActivityManager((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE));
        NetworkStatusWrap.setConnectivityManager((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE));
        
        mClipboard_APILevelLessThan11 = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        
        // Restores any login carried in the launch intent. onGotUserInfo writes these same extras
        // back onto the activity's intent.
        mTokenInfo = TokenInfo.parseJson(intent.getStringExtra(Constants.TOKEN_INFO));
        mQihooUserInfo = QihooUserInfo.parseJson(intent.getStringExtra(Constants.QIHOO_USER_INFO));
        
        if (USING_QIHOO360_SDK) {
        	if (savedInstanceState == null) {
                // initialise the SDK only on a fresh start
            	Matrix.init(this, false, new IDispatcherCallback() {
            		@Override
            		public void onFinished(String data) {
            		  Log.d(TAG, "matrix startup callback,result is "+data);
            		}
            	});
            }
        }
	}
    
    /**
     * Creates the GLSurfaceView.
	 * (function required by cocos2dx-android framework.)
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Log.i(TAG, "PiratesGame.Activity   onCreateView");
    	// The EGL config below asks for 8-bit red, green, blue and alpha, a 16-bit depth buffer
    	// and an 8-bit stencil buffer.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// PiratesGame should create stencil buffer
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        
        return glSurfaceView;
    }
    
    // This is the way to interface with PiratesGame.
    private  static PiratesGame ms_instance;
    /**
     * Returns the instance stored by the last onCreate, or null before any onCreate.
     */
    public static PiratesGame getInstance()
    {
    	return ms_instance;
    }
    
    /**
     * The empty override means the back key no longer finishes the activity.
     */
    @Override
    public void onBackPressed() {
    }
    
    public  native void setobj();
    
    @Override
    protected void onPause() {
    	System.out.println("PiratesGame onPause");
    	Log.i(TAG, "PiratesGame.Activity   onPause");
        // Marks the screen as paused and hides the window; onResume reverses both.
        ActivityScreen = -1;
        setVisible(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
    	System.out.println("PiratesGame onResume");
    	Log.i(TAG, "PiratesGame.Activity   onResume");
        setVisible(true);
        super.onResume();
        ActivityScreen = 0;
    }
    
    @Override
    protected void onStart() {
        System.out.println("PiratesGame onStart");
        Log.i(TAG, "PiratesGame.Activity   onStart");
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        System.out.println("PiratesGame onRestart");
        Log.i(TAG, "PiratesGame.Activity   onRestart");
        super.onRestart();
    }
    
    @Override
    protected void onStop() {
        System.out.println("PiratesGame onStop");
        Log.i(TAG, "PiratesGame.Activity   onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        System.out.println("PiratesGame onDestroy");
        Log.i(TAG, "PiratesGame.Activity   onDestroy");
        // Pairs with the registerReceiver in onCreate; Android throws if a receiver that is not
        // registered gets unregistered.
        unregisterReceiver(mScreenBroadcastReceiver);
        super.onDestroy();
	    
	    // Tears down the SDK and cancels any token or user-info request still in flight.
	    if (USING_QIHOO360_SDK) {
	    	Matrix.destroy(this);
		    if (null != mTokenTask) {
	            mTokenTask.doCancel();
	        }
		    if (null != mUserInfoTask) {
	            mUserInfoTask.doCancel();
	        }
	    }
        
        // Ends the process after the activity has been torn down.
        Cocos2dxHelper.terminateProcess();
    }

	/**
	 * Posts the toast to the UI thread so callers on any thread can use it. duration is a Toast
	 * length constant such as Toast.LENGTH_SHORT.
	 */
	public static void Toast_show(final String message, final int duration) {
        Log.d(TAG, "Toast_show: "+message);
		ms_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PiratesGame.ms_instance, message, duration).show();
			}
		});
	}
	
    /**
     * NativeGameAPI takes a JSON event such as type DispatchGameAPIEvent with an event_type.
     * SetNativeKeyValue stores a string under a slash path such as login/login_info_state.
     */
    public static native void NativeGameAPI(String jsonStr);
    public static native void NetworkStateChanged(boolean isConnected);
    public static native void SetNativeKeyValue(final String key, final String value);
    
	/**
	 * Static entry for game requests. It delegates to the instance set in onCreate.
	 */
	public  static String GameAPI_Java(String action, String param)
    {
        Log.d(TAG,
            "PiratesGame.Activity   GameAPI_Java:   "+action+"\n   "+param);
        
        return ms_instance.doGameAPI(action, param);
    }
	
	/**
	 * Each action is tested in turn against fixed names, so an unknown action does nothing and
	 * returns an empty string. The returned string is FAIL only for refused actions and for the
	 * debug crash; it is empty otherwise. For example, DoSdkSettings before login shows a login
	 * prompt toast and returns FAIL.
	 */
	public String doGameAPI(String action, String param)
    {
        Log.d(TAG, "PiratesGame.Activity   doGameAPI");
        
        String retStr = "";
        
        if (action.equals("DoSdkLogin"))
        {
        	// NOT_READY is set first, so the game sees a pending state until a callback sets
        	// NORMAL or clears it. An empty param fails at once because the later token and user
        	// requests build their URLs from it.
        	SetNativeKeyValue("login/login_info_state", NativeGameAPICode_NOT_READY);
            if (param == null || param.isEmpty())
            {
                SetNativeKeyValue("login/login_info_state", NativeGameAPICode_FAIL);
                return retStr;
            }
            // The auth URL saved here is the base for both server API paths in
            // onGotAuthorizationCode and onGotTokenInfo. SwitchSdkLogin reuses whatever an earlier
            // DoSdkLogin stored.
            mServerRegionInfo = new ServerRegionInfo();
            mServerRegionInfo.setLogin_auth_url(param);
            
            doSdkLogin(mIsLandscape, false);
        }
        if (action.equals("ClearSdkLogin"))
		{
			// Only resets login_info_state; the token and user fields stay as they are.
			clearLoginState();
		}
	
        if (action.equals("SwitchSdkLogin"))
        {
        	SetNativeKeyValue("login/login_info_state", NativeGameAPICode_NOT_READY);
            doSdkSwitchAccount(mIsLandscape, false);
        }
        if (action.equals("DoSdkQuit")) {
        	doSdkQuit(mIsLandscape, mQuitCallback);
        }
        if (action.equals("DoSdkRealNameRegister")) {
        	// Real-name registration sends the logged-in user's id, so both login objects must be
        	// present.
        	if (mQihooUserInfo == null || mTokenInfo == null) {
        		this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PiratesGame.this, "请先登录", Toast.LENGTH_LONG).show();
                    }
                });
        		return NativeGameAPICode_FAIL;
        	}
        	doSdkRealNameRegister(mIsLandscape, false, mQihooUserInfo.getId() ); 
        }
        if (action.equals("DoSdkAntiAddictionQuery")) {
        	if (mQihooUserInfo == null || mTokenInfo == null) {
        		this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PiratesGame.this, "请先登录", Toast.LENGTH_LONG).show();
                    }
                });
        		return NativeGameAPICode_FAIL;
        	}
        	// The answer arrives later in mAddictionQueryCallback, which forwards an
        	// SdkAddictionQuery_Response event to the game.
        	doSdkAntiAddictionQuery(mQihooUserInfo.getId(), mTokenInfo.getAccessToken(), mAddictionQueryCallback);
        }
        if (action.equals("DoSdkBBSOpen")) {
        	// param overrides the default only when it is exactly landscape or portrait. Any other
        	// text keeps mIsLandscape_BBS.
        	boolean isLandscape = mIsLandscape_BBS;
        	if (param != null && param.isEmpty() == false) {
        		if (param.equals("landscape")) isLandscape = true;
        		if (param.equals("portrait")) isLandscape = false;
        	}
        	doSdkBBS(isLandscape);
        }
        if (action.equals("DoSdkBBSPost")) {
        	boolean isLandscape = mIsLandscape_BBS;
        	if (param != null && param.isEmpty() == false) {
        		if (param.equals("landscape")) isLandscape = true;
        		if (param.equals("portrait")) isLandscape = false;
        	}
        	doSdkBBSPost(isLandscape);
        }
        if (action.equals("DoSdkSettings")) {
        	if (mQihooUserInfo == null || mTokenInfo == null) {
        		this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PiratesGame.this, "请先登录", Toast.LENGTH_LONG).show();
                    }
                });
        		return NativeGameAPICode_FAIL;
        	}
        	doSdkSettings(mIsLandscape);
        }


        if (action.equals("ClearPaymentInfo")) {
        	// An empty string makes SetPaymentInfo drop the stored order.
        	SetPaymentInfo("");
        }
        
        if (action.equals("SetPaymentInfo")) {
        	// param is the order JSON. A malformed order leaves no payment info stored.
        	SetPaymentInfo(param);
        }
        
        if (action.equals("DoPayment")) {
        	// The outcome arrives later in mPayCallback.
        	doSdkPay(mIsLandscape, true, mPayCallback);
        }
        
        if (action.equals("RestartGame"))
        {
            // schedule a relaunch shortly after the process exits
            Intent restartIntent = new Intent(this, this.getClass());
            // The fixed request code identifies this PendingIntent. The RTC alarm fires about 100
            // ms after the current wall-clock time without waking the device. System.exit then
            // ends the process, so this branch never returns.
            int pendingIntentId = 123456;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentId, restartIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            System.exit(0);
        }
        
        if (action.equals("DoDebugMakeJavaCrash"))
        {
        	// Called off the UI thread, the runnable is posted and throws there. Called on the UI
        	// thread, it runs at once and the exception reaches this method's caller instead of
        	// the FAIL return.
        	ms_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Log.e(TAG, "====== now we send an exception of:   pirates_game_debug_made_java_crash");
                	Exception e = new Exception("pirates_game_debug_made_java_crash");
            		throw new RuntimeException(e);
                }
            });
            retStr = NativeGameAPICode_FAIL;
        }

    	return retStr;
    }
	
	public String getSysLauguage()
	{
		// Returns the country part of the current locale, for example CN for zh_CN.
		Configuration config = getResources().getConfiguration(); 
	    return config.locale.getCountry();
	}
	
	public void _playMovie(int whichMovie, String cardName)
	{
		Log.d(TAG, "PiratesGame.Activity   _playMovie   whichMovie: "+String.valueOf(whichMovie)+"   cardName: "+cardName);
		
		// Set until the player's result comes back, so a second call does not start it twice.
		if (!m_bMoviePlaying) {
			Intent intent = new Intent(this, MpPlayer.class);
	        Bundle bundle = new Bundle();
	        // The player receives the movie number as TheCardNumber and the name as cardName.
	        bundle.putInt("TheCardNumber", whichMovie);            
	        bundle.putString("cardName", cardName);            
	        intent.putExtras(bundle);
	        startActivityForResult(intent, 0);
	        m_bMoviePlaying = true;
		}        
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "PiratesGame.Activity   onActivityResult");
		// The player comes back here however it closed (with no data when closed by back), and
		// nothing else the game starts returns while a movie plays.
		m_bMoviePlaying = false;
   }

    /**
     * Starts GreeLauncher with the Flag extra. Request code 0 is shared with the movie player, so
     * this activity's return also reaches onActivityResult and clears m_bMoviePlaying.
     */
    public void _Switch2GreeLauncher(int nFlag)
	{
		 System.out.println("Entering the function _Switch2GreeLauncher");
		 System.out.println("Switching activity");
		 android.content.Intent intent = new Intent(this, GreeLauncher.class);
	     android.os.Bundle bundle = new android.os.Bundle();
	     bundle.putInt("Flag", nFlag);
	     intent.putExtras(bundle);
	     startActivityForResult(intent, 0);
		 System.out.println("Finished switching activity");
		 System.out.println("Leaving the function _Switch2GreeLauncher");
	}
    
    /**
     * Same launch as _Switch2GreeLauncher, with the data text added as TextBefore.
     */
    public void _Switch2InputText(int nFlag, String data)
	{
    	 System.out.println("Entering the function _Switch2InputText");
		 System.out.println("Switching activity");
		 Intent intent = new Intent(this, GreeLauncher.class);
	     android.os.Bundle bundle = new android.os.Bundle();
	     bundle.putInt("Flag", nFlag);
	     bundle.putString("TextBefore", data); 
	     intent.putExtras(bundle);
	     startActivityForResult(intent, 0);
		 System.out.println("Finished switching activity");
		 System.out.println("Leaving the function _Switch2InputText");

	}
    
    public void _Switch2Feedback()
	{
    	System.out.println("Switching activity to _Switch2Feedback");
		Intent intent = new Intent(this, Feedback.class);
		startActivityForResult(intent, 0);	
		System.out.println("Leaving the function _Switch2Feedback");
	}

    /**
     * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY does not
     * count.
     */
    public boolean IsSDCardMounted(){
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free space is available blocks times block size, computed as a long, and it must be strictly
     * greater than sizeB. For example, 10 free 4096-byte blocks give 40960 bytes, so sizeB 40960
     * returns false and 40959 returns true. Unmounted storage returns false.
     */
    public boolean IsSDCardSizeEnough( int sizeB ){
    	String sdcard;
    	long blockSize;
    	long blocks;
    	long availableSpare;
    	boolean ishasSpace = false;
    	if (IsSDCardMounted()) {
    		// 取得sdcard文件路径
    		sdcard = Environment.getExternalStorageDirectory().getPath();
    		StatFs statFs = new StatFs(sdcard);
    		// 获取block的SIZE
    		blockSize = statFs.getBlockSize();
    		// 获取BLOCK数量
    		blocks = statFs.getAvailableBlocks();
    		// 可用的size
    		availableSpare = blocks * blockSize;
    		Log.d("rest storage", "availableSpare = " + availableSpare);
    		if (availableSpare > sizeB) ishasSpace = true;
    	}
    	return ishasSpace;
    }
    
    /**
     * Collects from resources the store package and activity names, a market URL made of a prefix
     * plus this app's package name, and a web update URL, then passes all four to
     * AppUpdateWrap.SwitchToUpdatePage.
     */
    public void _Switch2UpdateWebsite()
    {
    	String app_store_package_name = getString(R.string.app_store_package_name);
    	String app_store_schema_activity_name = getString(R.string.app_store_schema_activity_name);
		String game_app_package_name = getPackageName();
    	String game_app_market_url = getString(R.string.app_market_url_prefix)+game_app_package_name;
		String game_app_version_update_web_url = getString(R.string.app_version_update_web_url);
		AppUpdateWrap.SwitchToUpdatePage(this,
    		app_store_package_name, app_store_schema_activity_name,
    		game_app_market_url, game_app_version_update_web_url);
    }
    
    public void _AndroidBrowserOpenURL(String url) {
	    Intent intent = new Intent();
	    intent.setAction("android.intent.action.VIEW");
	    intent.setData(Uri.parse(url));
	    // Targets the stock browser activity by name first.
	    intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
	    try {
	    	startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    	// no stock browser: any app that opens the URL takes it
	    	intent.setComponent(null);
	    	startActivity(intent);
	    }
	}
    
    @SuppressWarnings("deprecation")
	public void _DoCopyText2Clipboard(String text) {
    	// ClipboardManager
    	//    is the one from android.text package
    	//    instead of android.content package
    	mClipboard_APILevelLessThan11.setText(text);
    }
    
    /**
     * Static; vibrates for msec milliseconds through the activity set in onCreate.
     */
    public static void shake(int msec) {
		Vibrator v = (Vibrator) ms_instance.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(msec);
	}
    
    public String getHardwareManufacture() {
    	return android.os.Build.MANUFACTURER;
    }
    
    public String getHardwareModel() {
    	return android.os.Build.MODEL;
    }
    
    /**
     * First step of the login chain. An empty code aborts with a toast and resets
     * login_info_state. Otherwise old login data is wiped, a non-cancellable progress dialog
     * opens, and the code is exchanged for a token at the auth URL plus the token API path, with
     * onGotTokenInfo as the listener.
     */
    @Override
    public void onGotAuthorizationCode(String code) {
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.get_code_fail, Toast.LENGTH_LONG).show();
            Log.d(TAG, "onGotTokenInfo   get_code_fail");
            clearLoginState();
            return;
        }
        clearLoginResult();
        mTokenTask = TokenInfoTask.newInstance();
        mProgress = T2KProgressUtil.showNonCancel(this,
                R.string.get_token_title, R.string.get_token_message);
    	// mServerRegionInfo is set only by DoSdkLogin, so this step depends on that action having
    	// run.
    	String apiUri = mServerRegionInfo.getLogin_auth_url()+Constants.K2_CHINA_360_APP_SERVER_GET_TOKEN_API;
        mTokenTask.doRequest(this, apiUri, code, Matrix.getAppKey(this), this);
    }

    /**
     * A login error wipes the token, the user and their native copies, then resets the state key.
     */
    @Override
    public void onGotError(int errCode) {
        clearLoginResult();
        Log.d(TAG, "onGotError");
        clearLoginState();
    }

    /**
     * Clears the Java fields and their native copies together, so the game never keeps a token
     * from a previous login.
     */
    private void clearLoginResult() {
        mTokenInfo = null;
        mQihooUserInfo = null;
        updateUserInfoUi();
        Log.d(TAG, "clearLoginResult");
        
		SetNativeKeyValue("token/access_token", "");
		SetNativeKeyValue("token/expires_in", "");
		SetNativeKeyValue("user/me.id", "");
		SetNativeKeyValue("user/me.name", "");
    }

    /**
     * An empty string is none of NORMAL, NOT_READY or FAIL; it means no login is pending or done.
     */
    private void clearLoginState() {
		Log.d(TAG, "clearLoginState");
		SetNativeKeyValue("login/login_info_state", "");
    }

    private void updateUserInfoUi() {
    	
    }
  
    /**
     * 获取到服务器返回的token信息回调接口。
     *
     * @param tokenInfo  token信息实体类。
     */ 
    @Override
    public void onGotTokenInfo(TokenInfo tokenInfo) {
        // A token without an access token counts as a failure. On success the same progress dialog
        // gets new text, and cancelling it resets the state and cancels the user request. The user
        // request sends the access token and reports to onGotUserInfo.
        if (null != tokenInfo && !TextUtils.isEmpty(tokenInfo.getAccessToken())) {
            mTokenInfo = tokenInfo;
            mUserInfoTask = QihooUserInfoTask.newInstance();
            updateUserInfoUi();
            ProgressUtil.setText(mProgress, getString(R.string.get_user_title),
                    getString(R.string.get_user_message),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.d(TAG, "onGotTokenInfo   onCancel");
                            clearLoginState();
                            if (null != mUserInfoTask) {
                                mUserInfoTask.doCancel();
                            }
                            return;
                        }
                    });
            String apiUri = mServerRegionInfo.getLogin_auth_url()+Constants.K2_CHINA_360_APP_SERVER_GET_USER_API;
            mUserInfoTask.doRequest(this, apiUri, tokenInfo.getAccessToken(), Matrix.getAppKey(this), this);
        } else {
            // On failure the dialog closes here; on success it stays open until onGotUserInfo.
            ProgressUtil.dismiss(mProgress);
            Toast.makeText(this, R.string.get_token_fail, Toast.LENGTH_LONG).show();
            Log.d(TAG, "onGotTokenInfo   get_token_fail");
            clearLoginState();
        }
    }

    /**
     * 获取到服务器返回的用户信息回调接口。
     * 
     * @param userInfo  用户信息实体类。
     */ 
    @Override
    public void onGotUserInfo(QihooUserInfo userInfo) {
        // Dismissed first, so the dialog closes on both outcomes.
        ProgressUtil.dismiss(mProgress);
        if (null != userInfo && userInfo.isValid()) {
            mQihooUserInfo = userInfo;
            updateUserInfoUi();
            
            // Writes the login back onto the activity's intent, under the same extras that
            // onCreate parses.
            Intent intent = this.getIntent();
            intent.putExtra(Constants.TOKEN_INFO, mTokenInfo.toJsonString());
            intent.putExtra(Constants.QIHOO_USER_INFO, mQihooUserInfo.toJsonString());
            
            SetNativeKeyValue("login/login_info_state", NativeGameAPICode_NORMAL);
            SetNativeKeyValue("token/access_token", mTokenInfo.getAccessToken());
            SetNativeKeyValue("token/expires_in", mTokenInfo.getExpiresIn().toString());
            SetNativeKeyValue("user/me.id", userInfo.getId());
            SetNativeKeyValue("user/me.name", userInfo.getName());
        } else {
            Toast.makeText(this, R.string.get_user_fail, Toast.LENGTH_LONG).show();
            Log.d(TAG, "onGotTokenInfo   get_user_fail");
            clearLoginState();
        }
    }
    
    /**
     * Returns the payment info set by SetPaymentInfo() for fixed-amount payments, otherwise null.
     */
    @Override
    protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
        return isFixed ? this.mQihooPayInfo : null;
    }
    
    // Set the payment info, instead of making them const inside getQihooPayInfo().
    private QihooPayInfo mQihooPayInfo = null;   // constructed by setPaymentInfo
    /**
     * Builds the order from game JSON with the keys money_amount, item_name, item_id,
     * auth_server_url, user_name, user_id and server_id. The access token and user id are read at
     * call time, so a call made before login leaves them null in the order. Null or empty input,
     * or any missing key (getString throws JSONException), leaves mQihooPayInfo null.
     */
    private void SetPaymentInfo(String jsonStr) {
        String accessToken = null;
        String qihooUserId = null;
        if (null != mTokenInfo) {
            accessToken = mTokenInfo.getAccessToken();
        }
        if (null != mQihooUserInfo) {
            qihooUserId = mQihooUserInfo.getId();
        }
        if (jsonStr == null) {
        	this.mQihooPayInfo = null;
        }
        else if (jsonStr.equals("")) {
        	this.mQihooPayInfo = null;
        }
        else {
        	// parse json data
        	try {
        		JSONObject json = new JSONObject(jsonStr);
        		QihooPayInfo qihooPay = new QihooPayInfo();

        		// access token
        		qihooPay.setAccessToken(accessToken);

        		// user id
        		qihooPay.setQihooUserId(qihooUserId);

        		qihooPay.setMoneyAmount(json.getString("money_amount")); 

        		// exchange rate: 10 as default
        		qihooPay.setExchangeRate(Constants.K2_CHINA_360_PAY_EXCHANGE_RATE);

        		// item name, item id
        		qihooPay.setProductName(json.getString("item_name"));
        		qihooPay.setProductId(json.getString("item_id"));

        		// The notify URL is the game server URL from the order plus a fixed notify path
        		// from Constants.
        		String notify_uri = json.getString("auth_server_url") + Constants.K2_CHINA_360_APP_SERVER_NOTIFY_API;
        		qihooPay.setNotifyUri(notify_uri);

        		// game name
        		qihooPay.setAppName(Constants.K2_CHINA_360_APP_NAME);

        		// 用户角色名
        		qihooPay.setAppUserName(json.getString("user_name"));

        		// 游戏用户user_id
        		qihooPay.setAppUserId(json.getString("user_id"));

        		// partition id of the game
        		qihooPay.setAppExt1(json.getString("server_id"));

        		// unknown, set to blank
        		qihooPay.setAppExt2("");

        		// 游戏自定义的订单号
        		java.util.UUID uuid = java.util.UUID.randomUUID();
        		// A UUID string has 36 characters including four hyphens, so stripping them leaves
        		// 32 hex digits. The branch below trims any longer string to its last 32
        		// characters.
        		String uuidStr = uuid.toString().replaceAll("-", "");
        		if (uuidStr.length() > 32) {
        			final int len = uuidStr.length();
        			uuidStr = uuidStr.substring(len>32?(len-32):0);
        		}
        		// create the order number from a random UUID
        		qihooPay.setAppOrderId(uuidStr);
        		this.mQihooPayInfo = qihooPay;
        	} catch (JSONException e) {
        		e.printStackTrace();
        		// payinfo is invalid; set it to null
        		this.mQihooPayInfo = null;
        	}
        }
    }
    
    private ServerRegionInfo mServerRegionInfo;
    /**
     * Handles the quit dialog result. which 0 sends QuitConfirmDialog_Cancel and which 2 sends
     * QuitConfirmDialog_Quit. Any other value, including -1 when the key is missing, sends
     * nothing, and unparsable data is only logged.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mQuitCallback, data is " + data);
            try {
                JSONObject json = new JSONObject(data);
                int which = json.optInt("which", -1);
                String label = json.optString("label");
                if (which == 0) {
                    JSONObject jsonArg = new JSONObject();
                    jsonArg.put("type", "DispatchGameAPIEvent");
                    jsonArg.put("event_type", "QuitConfirmDialog_Cancel");
                    NativeGameAPI(jsonArg.toString());
                } else if (which == 2) {
                    JSONObject jsonArg = new JSONObject();
                    jsonArg.put("type", "DispatchGameAPIEvent");
                    jsonArg.put("event_type", "QuitConfirmDialog_Quit");
                    NativeGameAPI(jsonArg.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * 支付回调函数
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mPayCallback, data is " + data);
            // Stays false when error_code or error_msg is missing, or when error_code is outside
            // 0, 1, -1 and -2; each of these adds a data format error toast.
            boolean isCallbackParseOk = false;
            try {
                JSONObject jsonRes = new JSONObject(data);
                // error_code 状态码： 0 支付成功， -1 支付取消, 1 支付失败, -2支付进行中,可查询支付结果
                int errorCode = jsonRes.getInt("error_code");
                // Known codes show the SDK's error_msg. Only 0 sends SdkPayCallback_Success; every
                // other code sends SdkPayCallback_Fail. For example, error_code 3 sends Fail and
                // also shows the format error toast, while a missing error_code throws before any
                // event is sent.
                switch (errorCode) {
                    case 0:
                    case 1:
                    case -1:
                    case -2:
                        Toast.makeText(PiratesGame.this, jsonRes.getString("error_msg"), Toast.LENGTH_SHORT).show();
                        isCallbackParseOk = true;
                        if (errorCode == 0) {
                            JSONObject jsonArg = new JSONObject();
                            jsonArg.put("type", "DispatchGameAPIEvent");
                            jsonArg.put("event_type", "SdkPayCallback_Success");
                            NativeGameAPI(jsonArg.toString());
                        } else {
                            JSONObject jsonArg = new JSONObject();
                            jsonArg.put("type", "DispatchGameAPIEvent");
                            jsonArg.put("event_type", "SdkPayCallback_Fail");
                            NativeGameAPI(jsonArg.toString());
                        }
                        break;
                    default:
                        JSONObject jsonArg = new JSONObject();
                        jsonArg.put("type", "DispatchGameAPIEvent");
                        jsonArg.put("event_type", "SdkPayCallback_Fail");
                        NativeGameAPI(jsonArg.toString());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!isCallbackParseOk) {
                Toast.makeText(PiratesGame.this, getString(R.string.data_format_error), Toast.LENGTH_LONG).show();
            }
        }
    };
    
	/**
	 * Ends by sending an SdkAddictionQuery_Response event with status and age_type both set to
	 * nRetState. nRetState stays 0 for empty data, a non-zero error_code or a parse error.
	 * Otherwise it is content.ret[0].status, which the logs read as 0 unknown, 1 juvenile and 2
	 * adult; status 1 also shows a warning toast.
	 */
	protected IDispatcherCallback mAddictionQueryCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d("demo,anti-addiction query result = ", data);
			int nRetState = 0;
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject resultJson = new JSONObject(data);
					int errorCode = resultJson.getInt("error_code");
					if (0 == errorCode) {
						JSONObject retObj = resultJson.getJSONObject("content");
						JSONArray retData = retObj.getJSONArray("ret");
						Log.d(TAG, "ret data = " + retData);
						JSONObject jsonObject = retData.getJSONObject(0);
						int status = jsonObject.getInt("status");
						Log.d(TAG, "status = " + status);
						nRetState = status;
						
						if (0 == status) {
							Log.d(TAG, "age_type: unkown");
						} else if (1 == status) {
							Log.d(TAG, "age_type: juvenile");
							Toast.makeText(PiratesGame.this, getString(R.string.anti_addiction_query_result_1), Toast.LENGTH_LONG).show();
						} else if (2 == status) {
							Log.d(TAG, "age_type: adult");
						}
					} else {
						Toast.makeText(PiratesGame.this, resultJson.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(PiratesGame.this, getString(R.string.anti_addiction_query_exception), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			try {
				JSONObject jsonArg = new JSONObject();
				jsonArg.put("type", "DispatchGameAPIEvent");
				jsonArg.put("event_type", "SdkAddictionQuery_Response");
				jsonArg.put("status", nRetState);
				jsonArg.put("age_type", nRetState);
				NativeGameAPI(jsonArg.toString());
			} catch (JSONException e) {
				Toast.makeText(PiratesGame.this, getString(R.string.anti_addiction_query_exception), Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
		}
	};

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private ScreenBroadcastReceiver mScreenBroadcastReceiver;
    private static final int EVENT_NETWORK_STATE_CHANGED = 200;
    private Handler mServiceHandler;
}
