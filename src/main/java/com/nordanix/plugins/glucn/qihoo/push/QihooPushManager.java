/*
 * Static entry point for push features, passing each call to Push with its arguments unchanged.
 * init, called by DinerDashX on the "360" channel, stores the context that the other methods use.
 */
package com.nordanix.plugins.glucn.qihoo.push;

import android.content.Context;

import java.util.Set;

/**
 * Manager for Qihoo push registration, tags and alias.
 */
public class QihooPushManager {
	public static void init(Context context) {
		Push.init(context);
	}

    public static String getAppId() {
       return Push.getAppId();
    }

    public static String getRegisterId() {
        return Push.getRegisterId();
    }


    public static void setAlias(String alias) {
        Push.setAlias(alias);
    }


    public static void setTags(Set<String> tags) {
        Push.setTags(tags);
    }

    /**
     * Parameter order is tags then alias; Push swaps them for the SDK.
     */
    public static void  setTagsAndAlias(Set<String> tags,String alias) {
      Push.setTagsAndAlias(tags,alias);
    }
}
