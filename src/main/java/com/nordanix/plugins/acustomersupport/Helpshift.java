/*
 * Connects the customer support template to the Helpshift SDK. initCore loads the stored lifetime
 * revenue, in USD cents, from SharedPreferences, installs the SDK on the UI thread and reads a
 * first notification count, then requests an asynchronous count once that succeeds. launchCore
 * derives a user tier from the lifetime value, builds the FAQ configuration with user data, tags
 * and the tier, and shows the FAQs on the UI thread while setting mLaunching. The next resumeCore
 * consumes that flag and refreshes the count once. Counts arriving through
 * NotificationCountHandler go through updateNotificationCount, and trackRevenueInUsdCore adds to
 * the lifetime value and persists it.
 */
package com.nordanix.plugins.acustomersupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nordanix.plugins.acustomersupport.util.AndroidUtils;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Helpshift extends CustomerSupport {

    /**
     * It comes from the same static factory that the constructor passes to super, so both loggers
     * use the Helpshift class.
     */
    private final XLogger mLog = getXLogger();
    private final ACustomerSupportPlatformEnvironment mPlatformEnvironment;
    private final String mApiKey;
    private final String mDomain;
    private final String mAppId;
    private final int mTierConversationEnabled;
    private final Collection<String> mTags;
    /**
     * Both handlers are created lazily inside the posted runnable and reused for every later
     * query, and a no-argument Handler binds to the looper of the thread that creates it.
     */
    private Handler mCachedHandler;
    private Handler mCachedErrorHandler;
    /**
     * Lifetime revenue in USD cents; the value is divided by 100 only when it is logged or sent.
     */
    private long mLifetimeValue;
    private boolean mRequireEmail;
    /**
     * Set once the FAQs are shown and cleared by the next resumeCore.
     */
    private boolean mLaunching;

    public Helpshift(ACustomerSupportPlatformEnvironment platformEnvironment, CustomerSupport.Callbacks callbacks, String apiKey, String domain, String appId, Collection<String> tags, int tierConversationEnabled) {
        super(callbacks, getXLogger());
        mLog.entry(platformEnvironment, callbacks, apiKey, domain, appId);

        mPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
        mApiKey = Preconditions.checkNotNull(apiKey, "apiKey == null");
        mDomain = Preconditions.checkNotNull(domain, "domain == null");
        mAppId = Preconditions.checkNotNull(appId, "appId == null");
        // Zero is allowed, and since getUserTier never returns less than 0, a threshold of 0 never
        // disables Contact Us.
        Preconditions.checkArgument(tierConversationEnabled >= 0, "tierConversationEnabled < 0");
        mTierConversationEnabled = tierConversationEnabled;
        mRequireEmail = true;
        mTags = new HashSet<>();
        if (tags != null) {
            mTags.addAll(tags);
        }
    }

    private SharedPreferences getSharedPreferences() {
        // Needs a live activity; the Unity environment throws IllegalStateException when there is
        // none, which would surface from init, launch or revenue tracking.
        return mPlatformEnvironment.getCurrentActivity().getSharedPreferences("ACustomerSupport", Context.MODE_PRIVATE);
    }

    /**
     * Tier boundaries are in cents: 0 or less gives tier 0, 1 to 4999 gives tier 1, 5000 to 9999
     * gives tier 2, 10000 to 49999 gives tier 3, and 50000 or more gives tier 4. For example,
     * 120.50 USD is stored as 12050 and gives tier 3.
     */
    private int getUserTier() {
        int userTier;
        if (mLifetimeValue <= 0) {
            userTier = 0;
        } else if (mLifetimeValue < 5000) {
            userTier = 1;
        } else if (mLifetimeValue < 10000) {
            userTier = 2;
        } else if (mLifetimeValue < 50000) {
            userTier = 3;
        } else {
            userTier = 4;
        }
        return userTier;
    }

    private static XLogger getXLogger() {
        return XLoggerFactory.getXLogger(Helpshift.class);
    }

    /**
     * The result reaches NotificationCountHandler, which feeds updateNotificationCount. The error
     * handler is a plain Handler whose handleMessage does nothing, so failed queries are dropped.
     */
    protected void getNotificationCountAsync() {
        AndroidUtils.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mCachedHandler == null) {
                    mCachedHandler = new NotificationCountHandler();
                }
                if (mCachedErrorHandler == null) {
                    mCachedErrorHandler = new Handler();
                }
                com.helpshift.Helpshift.getNotificationCount(mCachedHandler, mCachedErrorHandler);
            }

        });
    }

    @Override
    protected void initCore() {
        SharedPreferences prefs = getSharedPreferences();
        try {
            mLifetimeValue = prefs.getLong("lifetimeValue", 0L);
            mLog.debug("Read lifetimeValue = {}", mLifetimeValue);
        } catch (ClassCastException exception) {
            // On a type mismatch, mLifetimeValue keeps its previous value, which is 0 on the first
            // init.
            mLog.warn("Failed to read lifetimeValue - ignore", exception);
        }

        ListenableFuture<Object> initFuture = AndroidUtils.runFutureOnUIThread(new Runnable() {

            @Override
            public void run() {
                com.helpshift.Helpshift.install(mPlatformEnvironment.getCurrentActivity().getApplication(), mApiKey, mDomain, mAppId);
                com.helpshift.Helpshift.clearBreadCrumbs();

                // This synchronous read gives a count right after install, and onSuccess then asks
                // again asynchronously for a later value.
                int newNotificationCount = com.helpshift.Helpshift.getNotificationCount();
                updateNotificationCount(newNotificationCount);
            }

        }, null);
        Futures.addCallback(initFuture, new FutureCallback<Object>() {

            @Override
            public void onFailure(Throwable t) {
                mLog.error("Failed to initialize Helpshift", t);
            }

            @Override
            public void onSuccess(Object result) {
                mLog.debug("Helpshift is initialized");
                getNotificationCountAsync();
            }

        }, MoreExecutors.directExecutor());
    }

    @Override
    protected void launchCore() {
        int userTier = getUserTier();

        final Map<String, Object> config = new HashMap<>();
        // Example: with the threshold at 3 and a lifetime of 6000 cents, the user is in tier 2, so
        // Contact Us is hidden while the notification count is 0.
        if (userTier < mTierConversationEnabled && getNotificationCount() <= 0) {
            // Disable contact us when the user does not qualify for conversation yet
            // and has no notification (existing conversation/ new replies).
            config.put("enableContactUs", false);
        }

        // Copying the shared user data keeps the lifetime value and tags out of the caller's map.
        // The lifetime value is sent as dollars, computed from the cents as a double and turned
        // into a string.
        Map<String, Object> customMetadata = new HashMap<>(getUserData());
        customMetadata.put("lifetimeValue", String.valueOf(mLifetimeValue * 0.01));
        // There is one extra slot for the tier tag, so the tags {"rooted"} at tier 2 become
        // ["rooted", "tier2"]. The order of the set's own tags is not defined.
        String[] tags = new String[mTags.size() + 1];
        mTags.toArray(tags);
        tags[mTags.size()] = String.format("tier%s", userTier);
        customMetadata.put("hs-tags", tags);
        config.put("hs-custom-metadata", customMetadata);

        config.put("requireEmail", mRequireEmail);

        AndroidUtils.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                mLog.debug("Launch FAQ with config: {}", config);
                com.helpshift.Helpshift.showFAQs(mPlatformEnvironment.getCurrentActivity(), config);
                // The flag is set on the UI thread only after showFAQs returns, so a failure
                // inside that call leaves it unset.
                mLaunching = true;
            }

        });
    }

    @Override
    protected void queryNotificationsCore() {
        getNotificationCountAsync();
    }

    @Override
    protected void resumeCore() {
        // Reading and clearing the flag means only the first resume after a launch triggers a
        // refresh.
        boolean launching = mLaunching;
        mLaunching = false;

        if (launching) {
            getNotificationCountAsync();
        }
    }

    @Override
    protected void trackRevenueInUsdCore(String goalId, double revenueInUsd) {
        // Revenue is truncated to whole cents of its decimal value, so 0.29 USD adds 29 and 0.999 USD
        // adds 99. Negative revenue lowers the value.
        mLifetimeValue += BigDecimal.valueOf(revenueInUsd).movePointRight(2).longValue();
        mLog.debug("lifeTimeValue = {}", mLifetimeValue * 0.01);

        // The value is written on every call; apply saves it asynchronously, and initCore reads it
        // back on the next start.
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putLong("lifetimeValue", mLifetimeValue);
        edit.apply();
    }

    /**
     * Expects msg.obj to be a Bundle carrying an int under "value"; Bundle.getInt returns 0 when
     * the key is absent, which would report zero notifications.
     */
    private class NotificationCountHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = (Bundle) msg.obj;
            int value = data.getInt("value");
            updateNotificationCount(value);
        }

    }

}
