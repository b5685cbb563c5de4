/*
 * Supplies the stats factory with the activity Unity is running, reading
 * UnityPlayer.currentActivity on each call instead of caching it.
 */
package com.nordanix.plugins.astats.unity;

import android.app.Activity;

import com.nordanix.plugins.astats.AStatsPlatformEnvironment;
import com.unity3d.player.UnityPlayer;

class UnityPlatformEnvironment implements AStatsPlatformEnvironment {

   public UnityPlatformEnvironment() {}

   /**
    * Get the Activity which runs now on the device.
    */
   @Override
   public Activity getCurrentActivity() {
      // Throws rather than returning null, so callers never receive a null activity.
      Activity currentActivity = UnityPlayer.currentActivity;
      if (currentActivity != null) {
         return currentActivity;
      } else {
         throw new IllegalStateException("Unity activity is dead");
      }
   }

}
