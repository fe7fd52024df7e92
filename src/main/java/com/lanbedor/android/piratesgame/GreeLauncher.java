/*
 * Routes each launch by the "Flag" extra: _Init and _CustomLogin start PiratesGame and finish,
 * _Message asks for a line of text and passes it to native code, and _GameOver ends the process.
 * The login path starts CustomLogin for a result, and onActivityResult turns its result code into
 * starting the game or ending the process. Public static flags hold authorization state that
 * CustomLogin reads. A static MediaPlayer for cover music is paused and resumed by the lifecycle
 * callbacks unless navigateToGame marks a move to the game.
 */
package com.lanbedor.android.piratesgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbedor.android360.piratesgame.R;

public class GreeLauncher extends Activity {

	   private static final String TAG = "piratesgame.GreeLauncherActivity";

	    
		private static int _Init = 0x0000;
		private static int _Payment = 0x0001;
		private static int _Invite = 0x0002;
		private static int _Message = 0x0003;
		private static int _Share = 0x0004;
		private static int _CustomLogin = 0x0005;
		private static int _GameOver = 0x0006;
		
		public static int _CustomLogin_StartActivity = 0x000A;
		public static int _CustomLogin_BackPressed = 0x000B;
		public static int _CustomLogin_StartGame = 0x000C;
		public static String _STR_CustomLogin_StartGame = "CustomLogin_StartGame";
		public static int _PiratesGame_stopGame = 0x000D;
		
		public static boolean bAuthorizer_isAuthorized = false;
		public static boolean bAuthorizer_hasOAuthAccessToken = false;
		/**
		 * Shared across instances and driven by the static _pause/_resume/_stopCoverMusic methods
		 * as well as by this activity's lifecycle; every use checks it for null first.
		 */
		static private MediaPlayer CoverSoundPlayer = null;
		
		static private int ifadeFrame=0;
		static private String[] SoundBlackList = {"SHARP","IS13SH","IS12SH","IS11PT","IS11N","003SH","IS11SH","007SH","006SH","IS05"};
		
		private Handler mHandler;
		private ImageView mMainBG = null;
		private Button mLogin = null;
		private boolean mHasUpdated = false;
		private AudioManager mAudioManager = null;
		/**
		 * Set before leaving for the game or closing the input dialog, so that onPause and
		 * onResume leave the cover music alone during that move.
		 */
		private boolean navigateToGame = false;

		private String textBefore = "";
		
		/**
		 * Opens the asset by file descriptor with its offset and length and prepares the player
		 * synchronously. It returns null instead of throwing when any step fails, so callers must
		 * check the result.
		 */
		private static MediaPlayer createMediaplayerFromAssets(Context context, String fileName) {	
			MediaPlayer mp;
	    	try {
	    		AssetFileDescriptor afd = context.getAssets().openFd(fileName);
	    	    mp = new MediaPlayer();
	    		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    		mp.prepare();
	    		mp.setVolume(100, 100);
	    		
	    	} catch (Exception e) {
	    		mp = null;
	    		
	    		Log.e("playbgm error", "error: " + e.getMessage(), e);
	    	}
	    	return mp; 
	    }
		public void onCreate(Bundle savedInstanceState) {
			
			Log.i(TAG, "====== piratesgame.GreeLauncher   onCreate");		
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.main);
	        
	        Intent intent = getIntent();
	      	int nFlag = 0;
	        if (intent != null) {
				// An absent extra defaults to _Init, so a launch without a Flag behaves like
				// Cover's Flag 0 and starts the game.
				nFlag = intent.getIntExtra("Flag", _Init);
				textBefore = intent.getStringExtra("TextBefore");
				if (nFlag == _Init){		
					String info = Build.MANUFACTURER;
					 
					boolean ignoreSound=false;
					for (String blackListed : SoundBlackList){
						// Case-insensitive substring match on the manufacturer: any manufacturer
						// string that contains a list entry, in any letter case, sets ignoreSound
						// and stops the scan.
						if(info.toLowerCase().contains(blackListed.toLowerCase())){
							ignoreSound=true;
							break;
						}
					}
					navigateToGame = false;
				}

			}	        
	        mHasUpdated = false;
	        
	        mMainBG = (ImageView)findViewById(R.id.imageView1);
	        
	        hideButtons();
	        if ( nFlag == _Init )
	        {	
	        	startGame();
	        }
	        else if ( (nFlag==_Payment) || (nFlag==_Invite) || (nFlag==_Share) )
	   		{	
	            // nothing to do for these flags
	        }	
	   		else if (nFlag == _Message) {
	   			// For _Message, hides the background and asks for text, with the field prefilled
	   			// from the TextBefore extra.
	   			hideAllMenu();
	        	final EditText edt = new EditText(this);
	        	edt.setText(textBefore);
	    		new AlertDialog.Builder(this).setTitle(R.string.input_title)
	    			.setView(edt)
	    			.setPositiveButton(R.string.input_ok, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    	            	String tmp=edt.getText().toString();
	    	            	// Empty input closes the activity without calling native code. Input
	    	            	// longer than 35 characters keeps the first 35 and adds "...", so a
	    	            	// 40-character entry reaches setCppTextInputMsg as 38 characters.
	    	            	if(tmp.length()==0){
	    	            		navigateToGame = true;
	    	            		finish();
	    	            	}
	    	            	else {
	    	            		if (tmp.length()>35){
	    	            			tmp = tmp.substring(0, 35);
	    	            			tmp+="...";
	    	            		}
	    	            		navigateToGame = true;
	    	            		setCppTextInputMsg(tmp);
	    	            		finish();
	    	            	}
	    				}
	    			})
	    			.setNegativeButton(R.string.input_cancel, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
    	            		navigateToGame = true;
	    	            	finish();
	    				}
	    			})
	    			.setOnKeyListener(new DialogInterface.OnKeyListener(){
	    		    	// Returning true for BACK consumes the key, so the dialog closes only
	    		    	// through its buttons.
	    		    	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event) {
	    		    	 	// This is to prevent BACK to dialog
	    		    	 	return (keyCode==KeyEvent.KEYCODE_BACK);
	    		    	}	
	    		    })
	    			.show();	
	   		}
	        else if (nFlag == _CustomLogin) {
	        	startGame();
	   		}
	        else if(nFlag == _GameOver){
	        	// For _GameOver, stops the cover player and then ends the whole process rather
	        	// than just this activity.
	        	if(CoverSoundPlayer != null)
				{
					CoverSoundPlayer.stop();
					CoverSoundPlayer=null;
				}
	        	
	        	android.os.Process.killProcess(android.os.Process.myPid());
	        	System.exit(0);
	        }
		}

		static public void	_pauseCoverMusic(){
			if(CoverSoundPlayer != null)
			{
				CoverSoundPlayer.pause();
			}
		}
		static public void	_resumeCoverMusic(){
			if(CoverSoundPlayer != null)
			{
				CoverSoundPlayer.start();
			}
		}
		static public void _stopCoverMusic(){
			if(CoverSoundPlayer != null)
			{
				CoverSoundPlayer.stop();
			}
		}

		@Override 
		public void onBackPressed() {
		 	// Back ends the process instead of returning to an earlier activity.
		 	if(CoverSoundPlayer != null)
			{
				CoverSoundPlayer.stop();
				CoverSoundPlayer=null;
			}
		 	
		 	android.os.Process.killProcess(android.os.Process.myPid());
		 	System.exit(0);

		}
		
		@Override 
		protected void onPause(){
			Log.i(TAG, "piratesgame.GreeLauncher   onPause");		
			// Music is paused only once the user is authorized, and only when the pause is not
			// caused by leaving for the game.
			if(!bAuthorizer_isAuthorized){
				super.onPause();
				return;
			}
			if(navigateToGame){
				super.onPause();
				return;
			}
			if(CoverSoundPlayer != null)
			{
				CoverSoundPlayer.pause();
			}
			super.onPause();
		}
		
		@Override
		protected void onResume(){
			Log.i(TAG, "piratesgame.GreeLauncher   onResume");		
			// Restarts the cover music unless the activity is on its way to the game.
			if(!navigateToGame){
				if(CoverSoundPlayer != null)
				{
					CoverSoundPlayer.start();
				}
			}
			super.onResume();
		}
		
		private void hideButtons() {
		}
		private void hideAllMenu() {
			mMainBG.setVisibility(View.INVISIBLE);
		}
		private void authorize() {
			// Flips the authorized flag around userupdate, then shows toasts. With feature "login"
			// they read "login  userupdate" (two spaces, because of the leading space) and "login
			// success".
			bAuthorizer_isAuthorized = false;
			userupdate("login");
			bAuthorizer_isAuthorized = true;
			success("login");
		}
		private void authorizeForCustomLogin() {
			// A held access token skips the login screen; otherwise CustomLogin is started for a
			// result that onActivityResult handles.
			if(bAuthorizer_hasOAuthAccessToken){
				authorize();
			}
			else{
				Intent intent = new Intent(this, CustomLogin.class);
		        startActivityForResult(intent, _CustomLogin_StartActivity);
			}
		}
		
		/**
		 * Decides only on resultCode and the "result" string; requestCode is not read. A
		 * back-pressed result and _PiratesGame_stopGame end the process, and a start-game result
		 * goes ahead only when its string equals _STR_CustomLogin_StartGame.
		 */
		@Override 
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			Log.i(TAG, "piratesgame.GreeLauncher   onActivityResult");		
			// Stays empty when no Intent comes back, so the string comparison below fails instead
			// of throwing.
			String result="";
			if (data != null)
				 result = data.getExtras().getString("result");
			if(resultCode == _CustomLogin_BackPressed){
				android.os.Process.killProcess(android.os.Process.myPid());
		    	System.exit(0);
			}
			if(resultCode == _CustomLogin_StartGame && result.compareTo(_STR_CustomLogin_StartGame)==0)
				startGame();
			if(resultCode == _PiratesGame_stopGame){
				android.os.Process.killProcess(android.os.Process.myPid());
		    	System.exit(0);
			}
		}
		
		private void customLoginNoToken(){
			Intent intent = new Intent(this, CustomLogin.class);
	        startActivityForResult(intent, _CustomLogin_StartActivity);
		}
		
		private void startGame(){
			// Set before launching so that the onPause which follows skips pausing the cover
			// music; this activity then finishes.
			navigateToGame = true;
			Intent intent = new Intent(this, PiratesGame.class);
	        this.startActivityForResult(intent, 0);
	        finish();
		}

		private void success(String feature) {
			showResult(feature, "success");
		}
		private void error(String feature) {
			showResult(feature, "error");
		}
		private void cancel(String feature) {
			showResult(feature, "cancel");
		}
		private void userupdate(String feature) {
			showResult(feature, " userupdate");
			mHasUpdated = true;
		}
		private void showResult(String feature, String result) {
			Toast.makeText(GreeLauncher.this, feature + " " + result, Toast.LENGTH_SHORT).show();
		}

		// JNI interface for message input dialog
		public native void setCppTextInputMsg(String message);
	
		/**
		 * JNI methods bound to native code; of the three declared here, this class calls only
		 * setCppTextInputMsg.
		 */
		public native void setCppInviteUsrList(String friends);

		public native void finishPayment();

	}
