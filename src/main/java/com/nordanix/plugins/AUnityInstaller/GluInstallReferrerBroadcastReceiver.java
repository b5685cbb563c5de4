/*
 * Forwards each received broadcast to other receivers whose class names are listed as values in
 * the app's manifest meta-data. onReceive first collects those names with getInstallReferrers,
 * then loads each class by name, builds a new instance through its public no-argument constructor
 * and calls its onReceive with the same context and intent. A class that cannot be loaded is
 * skipped, and a construction failure is logged without stopping the remaining receivers. Names
 * are held in a HashSet, so a class listed under several keys runs once per broadcast, in no
 * defined order.
 */
package com.nordanix.plugins.AUnityInstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public class GluInstallReferrerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Only the value of a matching key is used, and it must be a fully qualified class name; the
     * text after the prefix is never read.
     */
    public static final String INSTALL_REFERRER_PREFIX = "com.nordanix.plugins.installreferrer.";

    /**
     * Each call builds a fresh receiver instance, so nothing carries over between broadcasts
     * through this path. The four reflective failures are wrapped in one ConstructorException for
     * the caller, while exceptions thrown by the forwarded onReceive itself are not caught here.
     */
    private void callReceiver(Class<?> broadcastReceiverClass, Context context, Intent intent) throws ConstructorException {
        // Create broadcast receiver by calling its ctor via reflection.
        BroadcastReceiver broadcastReceiver;
        try {
            // getConstructor only finds a public no-argument constructor, which is why a missing
            // or non-public one lands in the NoSuchMethodException branch.
            broadcastReceiver = (BroadcastReceiver) broadcastReceiverClass.getConstructor().newInstance();
        } catch (NoSuchMethodException noSuchMethodException) {
            String errorMessage = String.format("%s's ctor is not found", broadcastReceiverClass.getName());
            throw new ConstructorException(errorMessage, noSuchMethodException);
        } catch (InvocationTargetException invocationTargetException) {
            String errorMessage = String.format("%s's ctor failed", broadcastReceiverClass.getName());
            throw new ConstructorException(errorMessage, invocationTargetException);
        } catch (InstantiationException instantiationException) {
            String errorMessage = String.format("%s's ctor failed", broadcastReceiverClass.getName());
            throw new ConstructorException(errorMessage, instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            String errorMessage = String.format("%s's ctor failed", broadcastReceiverClass.getName());
            throw new ConstructorException(errorMessage, illegalAccessException);
        }

        // Invoke broadcast receiver's onReceive.
        broadcastReceiver.onReceive(context, intent);
    }

    private Set<String> getInstallReferrers(Context context) {
        Set<String> installReferrers = new HashSet<>();

        // Retrieve the application info.
        ApplicationInfo applicationInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required, because without it Android leaves
            // ApplicationInfo.metaData empty of manifest entries.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            String errorMessage = String.format("Failed to find package name: %s", context.getPackageName());
            logError(errorMessage, nameNotFoundException);
            // Failing to find the app's own package is treated as fatal: it is logged and then
            // rethrown unchecked, so this broadcast reaches none of the listed receivers.
            throw new IllegalStateException(errorMessage, nameNotFoundException);
        }

        // Parse the meta data.
        Bundle metaData = applicationInfo.metaData;
        for (String key : metaData.keySet()) {
            if (key.startsWith(INSTALL_REFERRER_PREFIX)) {
                String installReferrer = metaData.getString(key);
                installReferrers.add(installReferrer);
            }
        }

        return installReferrers;
    }

    private void logError(String message) {
        Log.e(getClass().getName(), message);
    }

    private void logError(String message, Throwable tr) {
        Log.e(getClass().getName(), message, tr);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Set<String> installReferrers = getInstallReferrers(context);

        // Call each receiver.
        for (String broadcastReceiverClassName : installReferrers) {
            // Create broadcast receiver class.
            Class<?> broadcastReceiverClass;
            try {
                broadcastReceiverClass = Class.forName(broadcastReceiverClassName);
            } catch (ClassNotFoundException classNotFoundException) {
                // A class that cannot be loaded produces no log entry, and the loop moves on to
                // the next name.
                continue;
            }

            // Call broadcast receiver.
            try {
                callReceiver(broadcastReceiverClass, context, intent);
            } catch (ConstructorException constructorException) {
                String errorMessage = String.format("Failed to instantiate %s", broadcastReceiverClassName);
                // The cause is kept in the logged exception, and the loop continues with the next
                // class name.
                logError(errorMessage, constructorException);
            }
        }
    }

    /**
     * Checked exception that callReceiver uses to report any constructor failure, with the
     * reflective exception kept as its cause.
     */
    private static class ConstructorException extends Exception {
        public ConstructorException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

}
