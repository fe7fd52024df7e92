/*
 * Login screen whose Start button, or a resume while GreeLauncher.bAuthorizer_hasOAuthAccessToken
 * is set, returns a result to the activity that started it and then finishes. GreeLauncher reads
 * the result code and the "result" extra. _CustomLogin_StartGame with the matching string starts
 * the game, and _CustomLogin_BackPressed from the back key ends the process. Authorization state
 * is read from GreeLauncher's static flags and is not kept here.
 */
package com.lanbedor.android.piratesgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanbedor.android360.piratesgame.R;

public class CustomLogin extends Activity {

	/**
	 * Same values as the Flag constants in GreeLauncher.
	 */
	private static int _Init = 0x0000;
	private static int _Payment = 0x0001;
	private static int _Invite = 0x0002;
	private static int _Message = 0x0003;
	private static int _Share = 0x0004;
	private static boolean sIsCommandInProcessing = false;
	private Button m_BtnStartGame = null;
	private Button m_BtnLogin = null;
	
	/**
	 * JNI entry points implemented in native code; a library that defines them must be loaded
	 * before they are called.
	 */
	public native void setCppInviteUsrList(String friends);
	public native void setCppTextInputMsg(String message);
	public native void finishPayment();

    private boolean m_hasUpdated = false;
	
	private boolean m_navigateToGame = false;
	
	public void onCreate(Bundle savedInstanceState) {
		System.out.print("[INFO] CustomLogin Activity onCreate");
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.costumedlogin);
        
        m_BtnStartGame = (Button)findViewById(R.id.custom_login_buttonStart);

        sIsCommandInProcessing = false;
        
        m_BtnStartGame.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		directStartGame();
        	}
        });
	}
	
	private void directNormalLogin(){
		sIsCommandInProcessing = false;
		Toast.makeText(CustomLogin.this, "Connecting to the Game...", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Launches GreeLauncher afresh instead of returning a result; Flag 5 equals
	 * GreeLauncher._CustomLogin, whose branch calls startGame.
	 */
	private void directLiteLogin(){
		sIsCommandInProcessing = false;
		Toast.makeText(CustomLogin.this, "Connecting to the Game...", Toast.LENGTH_LONG).show();
		
		Intent intent = new Intent(this, GreeLauncher.class);
        Bundle bundle = new Bundle();
        
        // launcher flag for custom login
        bundle.putInt("Flag", 5);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
	}
	
	private void directStartGame(){
		sIsCommandInProcessing = false;
		Toast.makeText(CustomLogin.this, "Connecting to the Game...", Toast.LENGTH_LONG).show();
		
		Intent intent = new Intent();
		// GreeLauncher.onActivityResult checks both this code and this exact string before it
		// starts the game.
		intent.putExtra("result", GreeLauncher._STR_CustomLogin_StartGame);
        setResult(GreeLauncher._CustomLogin_StartGame, intent);
        finish();
	}
	
	@Override 
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.putExtra("result", "onBackPressed");
        // This result code makes GreeLauncher end its process.
        setResult(GreeLauncher._CustomLogin_BackPressed, intent);
        finish();
		return;
	}
	
	@Override 
	protected void onPause(){
		
		if(!GreeLauncher.bAuthorizer_isAuthorized){
			super.onPause();
			return;
		}
		if(m_navigateToGame){
			super.onPause();
			return;
		}
		
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// With a token already present, the screen does not wait for a tap and returns at once on
		// every resume, including the first one after onCreate.
		if(GreeLauncher.bAuthorizer_hasOAuthAccessToken){
			directStartGame();
		}
	}
	
	private void error(String feature) {
		showResult(feature, "error");
	}
	
	private void cancel(String feature) {
		showResult(feature, "cancel");
	}
	
	private void userupdate(String feature) {
		showResult(feature, " userupdate");
		m_hasUpdated = true;
	}
	
	private void showResult(String feature, String result) {
	}

}
