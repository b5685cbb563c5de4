/*
 * Static entry point that Unity calls to create a customer support service. It lazily creates one
 * CustomerSupportFactory bound to the Unity platform environment and reuses it for later calls. It
 * turns the flat property array into a map, passes Unity callbacks for the game object, and wraps
 * the started result in UnityCustomerSupport.
 */
package com.nordanix.plugins.acustomersupport;

import java.util.HashMap;
import java.util.Map;

public class UnityCustomerSupportFactory {

    private static CustomerSupportFactory sFactory;

    public static UnityCustomerSupport createCustomerSupport(String gameObject, String[] properties, boolean doEnableConversation, boolean isRooted) {
        CustomerSupportFactory factory = getFactory();
        CustomerSupport customerSupport = factory.createCustomerSupport(new UnityCustomerSupportCallbacks(gameObject), toMap(properties), doEnableConversation, isRooted);
        return new UnityCustomerSupport(customerSupport);
    }

    private static CustomerSupportFactory getFactory() {
        if (sFactory == null) {
            sFactory = new CustomerSupportFactory(new UnityPlatformEnvironment());
        }
        return sFactory;
    }

    private static Map<String, String> toMap(String[] array) {
        Map<String, String> map = new HashMap<>();
        // Rounds the length down to an even number, so a 5-element array yields the pairs at
        // indexes (0,1) and (2,3), and the last key is dropped.
        int length = array.length - (array.length % 2);
        for (int i = 0; i < length; i += 2) {
            map.put(array[i], array[i+1]);
        }
        return map;
    }

}
