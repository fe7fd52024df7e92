/*
 * Tracks whether the screen is on and unlocked in the static bScreenUnlocked, and restarts
 * MpPlayer's video when the device becomes usable again while PiratesGame.ActivityScreen is 1 and
 * a movie is playing.
 */
package com.lanbedor.android.piratesgame;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenBroadcastReceiver extends BroadcastReceiver {
	
    /**
     * Static, so every receiver instance, and MpPlayer.onResume through GetScreenState, see the
     * same value; it starts as true.
     */
    public static boolean bScreenUnlocked = true;

	@Override
	public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
        {
        	 bScreenUnlocked = false;
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
        {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // When the screen turns on over the lock screen, the flag stays false; the later
            // ACTION_USER_PRESENT broadcast sets it and restarts playback.
            if (km.inKeyguardRestrictedInputMode())  
           {
            }
           else  
           {
        		 bScreenUnlocked = true;

    			 switch (PiratesGame.ActivityScreen) {
    		     	case 1:
    		     		if( (MpPlayer.msIsMoviePlaying == true) )
    		     		{    		     			 		    		
    		     			 MpPlayer.msVideoView.start();
    		     		}
    		     		break;
    		     }  
           }
        }
        else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) 
        {
        	   	
        	bScreenUnlocked = true;   
        	
			 switch ( PiratesGame.ActivityScreen) {
		     	case 1:
		     		if( (MpPlayer.msIsMoviePlaying == true) )
		     		{		     			
		     			 MpPlayer.msVideoView.start();
		     		}
		     		break;
		     }  
        }	   		
	}
	
    public boolean GetScreenState()
    {
    	return bScreenUnlocked;
    }

 }
