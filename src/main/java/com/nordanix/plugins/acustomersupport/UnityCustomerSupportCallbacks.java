/*
 * Relays notification count changes to Unity by sending a named message to the configured game
 * object, with the count as a decimal string. A null game object name is rejected when the object
 * is constructed.
 */
package com.nordanix.plugins.acustomersupport;

import com.google.common.base.Preconditions;
import com.unity3d.player.UnityPlayer;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class UnityCustomerSupportCallbacks implements CustomerSupport.Callbacks {

    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());
    private String mGameObject;

    public UnityCustomerSupportCallbacks(String gameObject) {
        mGameObject = Preconditions.checkNotNull(gameObject, "gameObject == null");
    }

    @Override
    public void onNotificationReceived(int notificationCount) {
        mLog.entry(notificationCount);
        UnityPlayer.UnitySendMessage(mGameObject, "OnCustomerSupportNotificationCountChanged", String.valueOf(notificationCount));
    }

}
