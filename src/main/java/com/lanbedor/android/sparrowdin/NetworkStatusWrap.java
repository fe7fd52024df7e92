/*
 * Reports whether Wi-Fi or mobile data is available, using a ConnectivityManager that must first
 * be passed to setConnectivityManager.
 */
package com.lanbedor.android.sparrowdin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusWrap
{
	private static ConnectivityManager connMgr;
	
	public static void setConnectivityManager(ConnectivityManager _connMgr)
	{
		connMgr = _connMgr;
	}
	
	public static boolean isMobileNetworkAvailable()
	{
		boolean isMobileNetworkAvailable = false;

		if (connMgr != null)
		{
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			// Wi-Fi counts as well as mobile, so the result is true if either is available; with
			// no manager set it is false.
			if (wifiInfo != null && wifiInfo.isAvailable()) 
			{
				isMobileNetworkAvailable = true;
	        } 
	        else if (mobileInfo != null && mobileInfo.isAvailable()) 
	        {
	        	isMobileNetworkAvailable = true;
	        }
		}
		
		return isMobileNetworkAvailable; 
	}
}
