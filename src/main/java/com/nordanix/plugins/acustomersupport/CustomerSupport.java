/*
 * Serves as a no-op customer support service and as a template for real ones. Each public final
 * method logs its entry and then calls a protected Core hook, which does nothing here and is
 * overridden by subclasses such as Helpshift. The class holds the current notification count and a
 * mutable user-data map that callers fill and subclasses read. Subclasses report counts through
 * updateNotificationCount, which notifies the Callbacks only when the value changes.
 */
package com.nordanix.plugins.acustomersupport;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CustomerSupport {

    /**
     * Starts at 0, so an first update to 0 stores the value without firing the callback.
     */
    private int mNotificationCount;
    private final Callbacks mCallbacks;
    private final XLogger mLog;
    private Map<String, String> mUserData;

    public CustomerSupport(Callbacks callbacks) {
        this(callbacks, XLoggerFactory.getXLogger(CustomerSupport.class));
    }

    /**
     * A null callbacks argument fails at once with a NullPointerException, while the logger is not
     * checked.
     */
    protected CustomerSupport(Callbacks callbacks, XLogger logger) {
        mCallbacks = Preconditions.checkNotNull(callbacks, "callbacks == null");
        mLog = logger;
        mUserData = new HashMap<>();
    }

    /**
     * Being final, these public entry points always log before their hook runs, so subclasses can
     * change behaviour only through the Core methods.
     */
    public final void destroy() {
        mLog.entry();
        destroyCore();
    }

    protected void destroyCore() {
    }

    public int getNotificationCount() {
        return mNotificationCount;
    }

    /**
     * Returns the live map rather than a copy: UnityCustomerSupport rewrites it before launch, and
     * Helpshift copies it into the FAQ metadata.
     */
    public Map<String, String> getUserData() {
        return mUserData;
    }

    public final void init() {
        mLog.entry();
        initCore();
    }

    protected void initCore() {
    }

    public final void launch() {
        mLog.entry();
        launchCore();
    }

    protected void launchCore() {
    }

    public final void pause() {
        mLog.entry();
        pauseCore();
    }

    protected void pauseCore() {
    }

    public final void queryNotifications() {
        mLog.entry();
        queryNotificationsCore();
    }

    protected void queryNotificationsCore() {
    }

    public final void resume() {
        mLog.entry();
        resumeCore();
    }

    protected void resumeCore() {
    }

    public final void trackRevenueInUsd(String goalId, double revenueInUsd) {
        mLog.entry(goalId, revenueInUsd);
        trackRevenueInUsdCore(goalId, revenueInUsd);
    }

    protected void trackRevenueInUsdCore(String goalId, double revenueInUsd) {
    }

    /**
     * Starting from 0, update(3) fires the callback with 3, a second update(3) fires nothing, and
     * a later update(0) fires with 0.
     */
    protected void updateNotificationCount(int newNotificationCount) {
        mLog.debug("Updating notification count: {}", newNotificationCount);
        int oldNotificationCount = mNotificationCount;
        mNotificationCount = newNotificationCount;

        if (newNotificationCount != oldNotificationCount) {
            mCallbacks.onNotificationReceived(newNotificationCount);
        }
    }

    public interface Callbacks {

        void onNotificationReceived(int notificationCount);

    }

}
