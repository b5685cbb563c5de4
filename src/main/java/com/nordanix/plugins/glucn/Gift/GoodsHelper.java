/*
 * Holds the process-wide singleton that stores the game activity used to launch the gift screen
 * and show its toasts. Init must come before Start, and Init also registers the goods sender in
 * Config.
 */
package com.nordanix.plugins.glucn.Gift;

import android.app.Activity;
import android.content.Intent;

public class GoodsHelper {
	public static GoodsHelper m_instance = null;
	public Activity m_activity = null;

	public GoodsHelper(){
		// Only the first instance becomes the singleton; later ones do not replace it.
		if(m_instance == null){
			m_instance = this;
		}	
	}
	public static void Init(Activity activity, GameSenderInterface goodsSender){
		if(m_instance == null)
			m_instance = new GoodsHelper();
		m_instance.m_activity = activity;
		Config.m_goodsSender = goodsSender;
	}
	
	public static void Start(){
		Intent i = new Intent();
		i.setClass(m_instance.m_activity, GiftSystemActivity.class);
		m_instance.m_activity.startActivity(i);
	}

}
