/*
 * Supplies Unity's current activity to customer support code, throwing IllegalStateException
 * instead of returning null when Unity has no activity.
 */
package com.nordanix.plugins.acustomersupport;

import android.app.Activity;

import com.google.common.base.Preconditions;
import com.unity3d.player.UnityPlayer;

public class UnityPlatformEnvironment implements ACustomerSupportPlatformEnvironment {

    @Override
    public Activity getCurrentActivity() {
        Activity activity = UnityPlayer.currentActivity;
        Preconditions.checkState(activity != null, "Unity activity is dead");
        return activity;
    }

}
