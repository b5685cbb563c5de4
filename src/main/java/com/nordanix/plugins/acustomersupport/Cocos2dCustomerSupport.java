/*
 * Stub customer-support plugin for the Cocos2d host in which every lifecycle and support call does
 * nothing, nothing is tracked or launched, and getNotificationCount always reports zero.
 */
package com.nordanix.plugins.acustomersupport;

import android.app.Activity;
import android.content.Intent;

import com.nordanix.plugins.Plugin;

public class Cocos2dCustomerSupport implements Plugin {

    public void addUserData(String key, String value) {
    }

    @Override
    public void destroy() {
    }

    public int getNotificationCount() {
        // A constant zero means the host never sees pending support notifications from this
        // plugin.
        return 0;
    }

    public void launch() {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNotificationReceived(int count) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    public void trackRevenueInUsd(String event, double amount) {
    }

}
