/*
 * Maps a channel name such as "CM" or "BAIDU" to the PlayHaven secret or token configured for that
 * channel.
 */
package com.nordanix.plugins.glucn.Playhaven;

public class PHConfig {

	/**
	 * Comparisons are case-sensitive, and a null channel throws NullPointerException. Any name not
	 * listed, for example "cm", falls back to the 360 secret.
	 */
	public static String GetPHSecret(String currentChannel)
	{
		if(currentChannel.equals("CM")) {
			return "YOUR_PLAYHAVEN_SECRET_CM";
		} else if(currentChannel.equals("CT")) {
			return "YOUR_PLAYHAVEN_SECRET_CT";
		} else if(currentChannel.equals("CU")) {
			return "YOUR_PLAYHAVEN_SECRET_CU";
		} else if(currentChannel.equals("360")) {
			return "YOUR_PLAYHAVEN_SECRET_360";
		} else if(currentChannel.equals("91")) {
			return "YOUR_PLAYHAVEN_SECRET_91";
		} else if(currentChannel.equals("WDJ")) {
			return "YOUR_PLAYHAVEN_SECRET_WDJ";
		} else if(currentChannel.equals("MI")) {
			return "YOUR_PLAYHAVEN_SECRET_MI";
		} else if(currentChannel.equals("BAIDU")) {
			return "YOUR_PLAYHAVEN_SECRET_BAIDU";
		} else {
			return "YOUR_PLAYHAVEN_SECRET_360";
		}		
	}
	
	/**
	 * Uses the same channel list and fallback as GetPHSecret. When adding a channel, update both
	 * methods so each channel gets a matching token and secret.
	 */
	public static String GetPHToken(String currentChannel)
	{
		if(currentChannel.equals("CM")) {
			return "YOUR_PLAYHAVEN_TOKEN_CM";
		} else if(currentChannel.equals("CT")) {
			return "YOUR_PLAYHAVEN_TOKEN_CT";
		} else if(currentChannel.equals("CU")) {
			return "YOUR_PLAYHAVEN_TOKEN_CU";
		} else if(currentChannel.equals("360")) {
			return "YOUR_PLAYHAVEN_TOKEN_360";
		} else if(currentChannel.equals("91")) {
			return "YOUR_PLAYHAVEN_TOKEN_91";
		} else if(currentChannel.equals("WDJ")) {
			return "YOUR_PLAYHAVEN_TOKEN_WDJ";
		} else if(currentChannel.equals("MI")) {
			return "YOUR_PLAYHAVEN_TOKEN_MI";
		} else if(currentChannel.equals("BAIDU")) {
			return "YOUR_PLAYHAVEN_TOKEN_BAIDU";
		} else {
			return "YOUR_PLAYHAVEN_TOKEN_360";
		}		
	}
	
}
