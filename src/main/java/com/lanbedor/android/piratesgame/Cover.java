/*
 * Shows the logo page for a fixed number of timer ticks, then opens GreeLauncher and closes
 * itself. A background Timer ticks every 100 ms and moves m_eFadeState from FADE_IN through
 * FADE_WAIT to FADE_OUT by counting CurrentAlpha and CurrentWait. When the count is back at zero,
 * it posts a message to mHandler, and the handler cancels the timer and starts the launcher on the
 * main thread. onPause and onResume toggle a flag that holds back that last step while the
 * activity is not in the foreground.
 */
package com.lanbedor.android.piratesgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.lanbedor.android360.piratesgame.R;

import java.util.Timer;
import java.util.TimerTask;

public class Cover extends Activity {
    private static final String TAG = "piratesgame.CoverActivity";
    static {
		// Runs once, when the class is first initialised, and loads the four native libraries in
		// this order so that native methods declared elsewhere in the package can bind to them
		// afterwards.
		Log.i(TAG, "====== ====== ====== ======");
		Log.i(TAG, "PiratesGame.Cover   static");
		System.out.println("====== PiratesGame.Cover   static on load library");
		System.loadLibrary("jsoncpp");
		System.loadLibrary("gd");
		System.loadLibrary("oauthcpp");		
		System.loadLibrary("game");
	}
	public ImageView mCoverImg;
    private enum EFadeState
	{
		FADE_IN,
		FADE_WAIT,
		FADE_OUT
	};
	/**
	 * These counters are static, so they are reset in onCreate; a recreated activity therefore
	 * starts the sequence from the beginning.
	 */
	private static int CurrentAlpha;
	private static int CurrentAlphaMax;
	private static int CurrentWait;
	private Timer mTimer;
    private TimerTask mTimerTask;
    EFadeState m_eFadeState;
    /**
     * Written on the main thread by onPause and onResume and read on the Timer thread, hence
     * volatile.
     */
    private volatile boolean m_isPaused = false;
    /**
     * Set before sending because the FADE_OUT branch keeps running on each tick until the timer is
     * cancelled; without it the launch message would be posted again on every tick.
     */
    private boolean m_isSent_GoToGame = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "====== piratesgame.Cover   onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logopage);
		
		System.out.println("=== === === === === === === === === === === ===");
		System.out.println("=== com.lanbedor.android.piratesgame        ===");
		System.out.println("=== === === === === === === === === === === ===");
		System.out.println("=== Copyright (c) 2012~2013  SAMPLE STUDIO  ===");
		System.out.println("=== CreationTeam/SocialTeam PiratesGame     ===");
		System.out.println("=== === === === === === === === === === === ===");
		
		m_eFadeState = EFadeState.FADE_IN;
		CurrentAlpha = 0;
		CurrentAlphaMax = 5;
		CurrentWait = 5;
		mCoverImg = (ImageView)findViewById(R.id.logo);
		
		mTimer = new Timer();
        mTimerTask = new TimerTask(){
			@Override
			public void run() {
				// Traced from onCreate's values: FADE_IN takes 6 ticks (alpha 1..6, switching once
				// 6 > 5), FADE_WAIT 5 ticks (wait 4..0) and FADE_OUT 6 ticks (alpha 5..0). The
				// message therefore goes out on tick 17, 1.6 s after the first tick, which runs at
				// once. While paused, alpha stays at 0 and the check repeats on each tick until
				// resume.
				switch(m_eFadeState)
				{
				case FADE_IN:
					CurrentAlpha++;
					if(CurrentAlpha > CurrentAlphaMax)
					{
						m_eFadeState = EFadeState.FADE_WAIT;
					}
					break;
				case FADE_WAIT:
					CurrentWait--;
					if(CurrentWait <= 0)
					{
						m_eFadeState = EFadeState.FADE_OUT;
					}
					break;
				case FADE_OUT:
					if(CurrentAlpha > 0)
					{
						CurrentAlpha--;
					}
					if(CurrentAlpha <= 0 && !m_isPaused && !m_isSent_GoToGame)
					{
						// send message to main thread
		            	Message msg = new Message();
		            	msg.what = 1;
		            	m_isSent_GoToGame = true;
		            	mHandler.sendMessage(msg);
					}
					break;
				default:
					break;
				}
			}
        };
        mTimer.schedule(mTimerTask, 0, 100);
    }
    
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread; what
	 * == 1 is the only message the timer sends.
	 */
	private Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg){
                switch(msg.what){
                case 1:
                	KillTimer();
                	goToLauncher();
                    break;
                default:
                    break;
                }
        }
    };    
    
    @Override
	protected void onResume(){
    	Log.i(TAG, "piratesgame.Cover   onResume");
		super.onResume();
		m_isPaused = false;
	}
	@Override
	protected void onPause(){
		Log.i(TAG, "piratesgame.Cover   onPause");
		super.onPause();
		m_isPaused = true;
	}
	@Override
	protected void onStop(){
		Log.i(TAG, "piratesgame.Cover   onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy(){
		Log.i(TAG, "piratesgame.Cover   onDestroy");
		// Left before the fade ends (back, or recreated), the timer must not tick on.
		KillTimer();
		super.onDestroy();
	}

    private void goToLauncher(){
    	Log.d(TAG, "piratesgame.Cover   goToLauncher");
    	// Flag 0 equals GreeLauncher._Init, which makes GreeLauncher start the game; finish
    	// removes this page from the back stack.
    	Intent intent = new Intent(Cover.this, GreeLauncher.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Flag", 0);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    
    /**
     * Can run more than once, because each reference is nulled after being cancelled; both the
     * handler and onDestroy call it.
     */
    private void KillTimer(){
    	Log.d(TAG, "piratesgame.Cover   KillTimer");
    	if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
