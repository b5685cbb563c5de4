/*
 * Exposes the customer support service to Unity through flat string arrays and primitive
 * arguments, forwarding each call to the wrapped CustomerSupport. launch first rebuilds the shared
 * user-data map from alternating key and value entries, so Helpshift reads the new pairs when it
 * builds its FAQ metadata.
 */
package com.nordanix.plugins.acustomersupport;

import java.util.Map;

public class UnityCustomerSupport {

    private CustomerSupport mCustomerSupport;

    public UnityCustomerSupport(CustomerSupport customerSupport) {
        mCustomerSupport = customerSupport;
    }

    public void destroy() {
        mCustomerSupport.destroy();
    }

    public void launch(boolean auto, String[] userData) {
        Map<String, String> customerSupportUserData = mCustomerSupport.getUserData();
        // Clearing first keeps pairs from a previous launch out of this one. A repeated key keeps
        // its last value, so ["a","1","a","2"] leaves a=2.
        customerSupportUserData.clear();
        // A trailing key without a value is ignored.
        for (int i = 0; i + 1 < userData.length; i += 2) {
            customerSupportUserData.put(userData[i], userData[i + 1]);
        }

        mCustomerSupport.launch();
    }

    public void pause() {
        mCustomerSupport.pause();
    }

    public void queryNotifications() {
        mCustomerSupport.queryNotifications();
    }

    public void resume() {
        mCustomerSupport.resume();
    }

    public void trackRevenueInUsd(String goalId, double revenueInUsd) {
        mCustomerSupport.trackRevenueInUsd(goalId, revenueInUsd);
    }

}
