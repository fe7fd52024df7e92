/*
 * Plays a numbered cutscene full screen and finishes with RESULT_OK when it ends, is skipped,
 * fails, or the activity stops while it plays. onCreate reads the number from the "TheCardNumber"
 * extra and starts the video. It then starts a one-second timer whose background task posts
 * commands to the main-thread handler: show the skip popup once movie 8 passes 100 ms, and end
 * playback once the position passes that movie's entry in mFrameFinishCounts. The static
 * msVideoView and msIsMoviePlaying are shared with ScreenBroadcastReceiver, which restarts the
 * video on unlock while PiratesGame.ActivityScreen is 1.
 */
package com.lanbedor.android.piratesgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.lanbedor.android360.piratesgame.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MpPlayer extends Activity {
	public static VideoView msVideoView;
	/**
	 * Becomes true only from the timer, once movie 8 has played past 100 ms, so pause, resume,
	 * stop and the screen receiver act only after that point. It is volatile because the timer
	 * thread writes it while the main thread and the receiver read it.
	 */
	public static volatile boolean msIsMoviePlaying;
	
	/**
	 * End thresholds in the milliseconds used by getCurrentPosition, indexed by movie number minus
	 * one. Movie 8 reads index 7, so playback ends at the first timer tick after its position
	 * exceeds 87357.
	 */
	public static int[] mFrameFinishCounts = {3438, 1537, 5541, 570, 5540, 5540, 0, 87357};
	private static final String TAG = "MpPlayerActivity";
	
	private static final int CMD_SHOWSKIPBUTTON = 1;
	private static final int CMD_ENDPLAY = 3;
	private PopupWindow mPopupWindow_skipController = null;
	private MediaController mMediaController;
	private int nMovieNumber = -1;
	/**
	 * Lets the timer post CMD_ENDPLAY at most once, even though the task keeps running every
	 * second until the timer is cancelled.
	 */
	private boolean mIsSentCMD = false;
	private ImageButton mImageButton_skip = null;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private int currentDuration;
	private int totalDuration;
	private ScreenBroadcastReceiver mScreenBroadcastReceiver;
	
	//用户刷新UI
	private Handler mHandler = new Handler() {

    	// Runs on the main thread because the Handler was built there with the no-argument
    	// constructor. A repeated CMD_ENDPLAY (from skip, timer or error) finds the timers and
    	// popup already nulled by endPlayMovie.
    	@Override
    	public void handleMessage(final Message msg) {
    		Log.d(TAG, "MpPlayer mHandler handleMessage");
			switch (msg.what) {
			case CMD_SHOWSKIPBUTTON: {
				Log.d(TAG, "MpPlayer handleMessage   CMD_SHOWSKIPBUTTON");
				showSkipButton();
				break;
			}
			case CMD_ENDPLAY: {
				Log.d(TAG, "MpPlayer handleMessage   CMD_ENDPLAY");
				endPlayMovie();
				finishWithResultOK();
				break;
			}

			default: {
				break;
			}
			}
    	}
    };
	    
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(TAG, "MpPlayer   onCreate");
        
        //注册屏幕广播接收器
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
        registerReceiver(mScreenBroadcastReceiver, filter);
        
        msIsMoviePlaying = false;
        
        // The value 1 marks this player as the foreground screen for ScreenBroadcastReceiver.
        PiratesGame.ActivityScreen = 1;
        
        Intent intent = this.getIntent();
        // Defaults to 0 when the extra is absent; only 8 has a video URI in getUriByNumber.
        nMovieNumber = intent.getIntExtra("TheCardNumber", 0);
        this.setContentView(R.layout.movie);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        msVideoView = (VideoView)this.findViewById(R.id.videoView1);
        
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View endMovieView = layoutInflater.inflate(R.layout.endmovie, null);
        mIsSentCMD = false;
        // A 160 by 90 pixel popup holding the skip button; showSkipButton shows it and
        // endPlayMovie dismisses it.
        mPopupWindow_skipController = new PopupWindow(endMovieView, 160, 90);
        mImageButton_skip = (ImageButton) endMovieView.findViewById(R.id.imageButton1);
        mImageButton_skip.setBackgroundResource(R.drawable.skip); 
        mImageButton_skip.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(final View v) {
        		Log.d(TAG, "MpPlayer mImageButton_skip onClick");
        		// Ends playback through the handler rather than directly, and swaps the button to
        		// the loading image until finish() takes effect.
        		Message msg = new Message();
        		msg.what = CMD_ENDPLAY;
        		mHandler.sendMessage(msg);
        		mImageButton_skip.setVisibility(View.VISIBLE);
        		mImageButton_skip.setBackgroundResource(R.drawable.loading); 
        		mImageButton_skip.forceLayout();  
            }
         });
        mMediaController = new MediaController(this);
        playMovieByNumber(this.nMovieNumber);
        
        this.mTimer = new Timer();
        this.mTimerTask = new TimerTask() {
            @Override
            public void run() {
            	Log.d(TAG, "MpPlayer mTimerTask run");
                currentDuration = msVideoView.getCurrentPosition();
                
                // Only movie 8 shows the skip button and sets msIsMoviePlaying; testing the flag
                // makes this happen once.
                if(nMovieNumber == 8 && currentDuration > 100 && msIsMoviePlaying == false) {
                	msIsMoviePlaying = true;
                	Message msg = new Message();
                	msg.what = CMD_SHOWSKIPBUTTON;
                	mHandler.sendMessage(msg);
                }
                
                // once the position passes the movie's finish count, end playback (only once)
                if(!mIsSentCMD && currentDuration > mFrameFinishCounts[nMovieNumber-1]) {
                	mIsSentCMD = true;
                	Message msg = new Message();
                	msg.what = CMD_ENDPLAY;
                	mHandler.sendMessage(msg);
                	
                	
                }
            }
            
        };
        // Runs first immediately, then every 1000 ms on the Timer's own thread, so the end check
        // can trail the threshold by up to a second.
        mTimer.schedule(mTimerTask, 0, 1000);
    }
	
	
	
	private void showSkipButton() {
		Log.d(TAG, "MpPlayer showSkipButton");
		// A show queued before the movie ended finds the popup already gone.
		if(mPopupWindow_skipController == null) {
			return;
		}
	    // The x offset is half the video width minus half the popup width; for example, a
	    // 1280-wide video gives 640 - 80 = 560.
	    mPopupWindow_skipController.showAtLocation((View)findViewById(R.id.movie), Gravity.CENTER, (msVideoView.getWidth()/2 - mPopupWindow_skipController.getWidth()/2), (msVideoView.getHeight()/2 - mPopupWindow_skipController.getWidth()/2));
	}
	
	private void finishWithResultOK() {
		Log.d(TAG, "MpPlayer finishWithResultOK");
		Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
	public native String getAssetFilePath(String filepath);
	
	
	private Uri getUriByNumber(final int aNumber) {
		Log.d(TAG, "MpPlayer getUriByNumber");
		
		Uri ret = null;
		switch (aNumber) {
		case 8:
			// Builds the URI from the package name and the raw resource id; any other number
			// yields null.
			ret = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.prologue);
			break;
		default:
			ret = null;
			break;
		}
		return ret;
	}

    public void playMovieByNumber(final int aNumber) {
    	Log.d(TAG, "MpPlayer playMovieByNumber");
        System.out.println("start play movie");

    	
    	mMediaController.setVisibility(View.INVISIBLE);
        msVideoView.setVideoURI(getUriByNumber(aNumber));
        
        msVideoView.setMediaController(mMediaController);
        msVideoView.requestFocus();
        
        
        // Only clears looping; ending the activity is left to the timer threshold or the skip
        // button.
        msVideoView.setOnCompletionListener(new OnCompletionListener() {
    		@Override
	        public void onCompletion(final MediaPlayer mediaPlayer) {
    			Log.d(TAG, "MpPlayer msVideoView onCompletion");
	            System.out.println("MpPlayer msVideoView - onCompletion");
	            mediaPlayer.setLooping(false);

	        }
	    });
        
        // Reports the failure to the native game side as a JSON event, then ends playback through
        // the handler. Returning true marks the error as handled, so the completion listener is
        // not invoked for it.
        msVideoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				Log.d(TAG, "MpPlayer msVideoView onError");
				//播放出错的时候也要记录一下
	        	  
	        	try {
	        		
	                JSONObject jsonArg = new JSONObject();
	                jsonArg.put("type", "DispatchGameAPIEvent");
	                jsonArg.put("event_type", "CutscenePlayStopped_Error");
	                PiratesGame.NativeGameAPI(jsonArg.toString());
	        	}catch (JSONException e) {
        			e.printStackTrace();
        		}
				Message msg = new Message();
        		msg.what = CMD_ENDPLAY;
        		mHandler.sendMessage(msg);
			    
				return true;
			}
			
        });

        totalDuration = msVideoView.getDuration();
        Log.d(TAG, "MpPlayer msVideoView.start()");
        msVideoView.start();
        
    }
    
    
    private void endPlayMovie() {
    	Log.d(TAG, "MpPlayer endPlayMovie");
    	msIsMoviePlaying = false;
    	// Cancelling the task and timer and nulling the fields means a second call, such as onStop
    	// followed by onDestroy, does nothing more.
    	KillTimers();
    	if(mPopupWindow_skipController != null) {
    		mPopupWindow_skipController.dismiss();
    		mPopupWindow_skipController = null;
    	}

    }
    
    private void KillTimers() {
		Log.d(TAG, "MpPlayer KillTimers");
    	if(mTimerTask != null) {
    		mTimerTask.cancel();
    		mTimerTask = null;
    	}
    	if(mTimer != null) {
    		mTimer.cancel();
    		mTimer.purge();
    		mTimer = null;
    	}
    }

    
	@Override
    protected void onPause() {
		Log.i(TAG, "MpPlayer   onPause");
		
        // The value -1 stops ScreenBroadcastReceiver from restarting the video while this activity
        // is in the background.
        PiratesGame.ActivityScreen = -1;
        super.onPause();
        
        if( (msIsMoviePlaying == true) && (msVideoView.isPlaying()) ) {
        	msVideoView.pause();
        }    
 
    }
 
    @Override
    protected void onResume() {
    	Log.i(TAG, "MpPlayer   onResume");
    	
    	PiratesGame.ActivityScreen = 1;
    	
    	// Restarts only once the movie has reached the playing state and the screen is known to be
    	// unlocked; otherwise the receiver's unlock event restarts it.
    	if( (msIsMoviePlaying == true) && 
    		(mScreenBroadcastReceiver.GetScreenState() == true)	)
    	{
    		msVideoView.start();
    	}
    	
        super.onResume();
        System.out.println("movie onResume");
    }
    
    @Override
    protected void onStart() {
        Log.i(TAG, "MpPlayer   onStart");
        
        super.onStart();
        
    }
    
    @Override
    protected void onRestart() {
    	Log.i(TAG, "MpPlayer   onRestart");
    	super.onRestart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Log.i(TAG, "MpPlayer   onStop");
        System.out.println("on stop Movie");
    	// Leaving the screen while the movie plays ends it for good and returns RESULT_OK instead
    	// of resuming later.
    	if(true == msIsMoviePlaying) {
        	System.out.println("end movie on stop");
    		endPlayMovie();
    		
    		finishWithResultOK();
    	}

    }
    
    @Override
    protected void onDestroy() {
		Log.i(TAG, "MpPlayer   onDestroy");
		msVideoView.setVisibility(View.INVISIBLE);
		
		endPlayMovie();

        unregisterReceiver(mScreenBroadcastReceiver);
        
		super.onDestroy();
		System.out.println("on destroy");
    }
}
