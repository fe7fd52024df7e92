/*
 * Static helpers that report memory figures: a cached ActivityManager snapshot refreshed by
 * updateMemoryInfo, Debug process totals fetched fresh on each call, and total RAM read from
 * /proc/meminfo.
 */
package com.lanbedor.android.sparrowdin;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfoWrap
{
	private static ActivityManager activityManager;
	
	/**
	 * Shared snapshot read by the three getters; until updateMemoryInfo runs with a manager set,
	 * they return its default zero and false values.
	 */
	private static ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		
	public static void setActivityManager(ActivityManager _activityManager)
	{
		activityManager = _activityManager;
	}
	
	public static void updateMemoryInfo()
	{	
		if (activityManager != null)
		{
			activityManager.getMemoryInfo(mi);
		}
	}
		
	public static long getAvailMem()
	{
		return mi.availMem; 
	}
	
	public static long getThreshold()
	{
		return mi.threshold; 
	}
	
	public static boolean isLowMemory()
	{
		return mi.lowMemory; 
	}
	
	public static long getProcessPrivate()
	{
		Debug.MemoryInfo dmi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(dmi);

		// Debug.MemoryInfo totals are in kilobytes.
		return dmi.getTotalPrivateDirty(); 
	}
	
	public static long getProcessSharedDirty()
	{
		Debug.MemoryInfo dmi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(dmi);
	
		return dmi.getTotalSharedDirty(); 
	}
	
	public static long getMemTotal()
	{
		long memTotal = 0;
	
		String path = "/proc/meminfo";
		String content = null;
		BufferedReader bufferedReader = null;
		try 
		{
			FileReader fileReader = new FileReader(path);
			bufferedReader = new BufferedReader(fileReader, 8192);
			
			content = bufferedReader.readLine();
			
			// Uses only the first line, for example "MemTotal: 2048000 kB", splits it on
			// whitespace and converts the second token from kB to bytes: 2048000 * 1024 =
			// 2097152000. An IOException leaves the result at 0.
			String[] array = content.split("\\s+");
			memTotal = Integer.parseInt(array[1]) * 1024L;
			
			bufferedReader.close();
		}
		catch (IOException e) 
		{
		}
		
		return memTotal; 
	}		
}
