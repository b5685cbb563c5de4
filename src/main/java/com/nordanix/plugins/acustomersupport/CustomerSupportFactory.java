/*
 * Chooses and starts the customer support implementation from a string property map. A Helpshift
 * instance is built when the API key, domain and app id are all non-empty; otherwise the no-op
 * CustomerSupport base is used. Because an empty domain is replaced by a fixed default first, in
 * practice only the API key and app id decide the choice. Tags, the conversation tier and the
 * rooted flag are used only for Helpshift, and init is called on either result before it is
 * returned.
 */
package com.nordanix.plugins.acustomersupport;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CustomerSupportFactory {

    private ACustomerSupportPlatformEnvironment mPlatformEnvironment;

    public CustomerSupportFactory(ACustomerSupportPlatformEnvironment platformEnvironment) {
        mPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");

        XLogger log = XLoggerFactory.getXLogger(getClass());
        // The version is logged once for each factory constructed.
        log.info("CustomerSupport: {}", getVersion());
    }

    public static String getVersion() {
        return "1.0.6";
    }

    public CustomerSupport createCustomerSupport(CustomerSupport.Callbacks callbacks, Map<String, String> properties, boolean doEnableConversation, boolean isRooted) {
        Preconditions.checkNotNull(callbacks, "callbacks == null");
        Preconditions.checkNotNull(properties, "properties == null");

        String apiKey = properties.get("ACS_HELPSHIFT_API_KEY");
        String domain = properties.get("ACS_HELPSHIFT_DOMAIN");
        String appId = properties.get("ACS_HELPSHIFT_APP_ID");
        if (Strings.isNullOrEmpty(domain)) {
            domain = "customer-support.example";
        }

        CustomerSupport customerSupport;
        if (!Strings.isNullOrEmpty(apiKey) && !Strings.isNullOrEmpty(domain) && !Strings.isNullOrEmpty(appId)) {
            // A set, so a BUILD_TYPE of "rooted" on a rooted device gives a single tag.
            Collection<String> tags = new HashSet<>();

            if (isRooted) {
                tags.add("rooted");
            }

            String buildType = properties.get("BUILD_TYPE");
            if (!Strings.isNullOrEmpty(buildType)) {
                tags.add(buildType);
            }

            String tierConversationEnabledString = properties.get("ACS_HELPSHIFT_CONVERSATION_ENABLED_TIER");
            int tierConversationEnabled = 0;
            if (!Strings.isNullOrEmpty(tierConversationEnabledString)) {
                // A non-numeric value throws NumberFormatException out of this method, and a
                // negative one is rejected later by the Helpshift constructor. For example, "2"
                // means users need tier 2 or higher before Contact Us is offered without a pending
                // notification.
                tierConversationEnabled = Integer.parseInt(tierConversationEnabledString);
            }

            customerSupport = new Helpshift(mPlatformEnvironment, callbacks, apiKey, domain, appId, tags, tierConversationEnabled);
        } else {
            customerSupport = new CustomerSupport(callbacks);
        }

        // Calling init here hands callers a started instance; for Helpshift this loads the stored
        // lifetime value and begins SDK setup.
        customerSupport.init();

        return customerSupport;
    }

}
