/*
 * Exposes static entry points that build analytics trackers through one shared AStatsFactory tied
 * to the Unity platform environment. Callers pass parameters as flat String arrays of alternating
 * keys and values, and toMap turns them into maps. The richer createKontagent overload starts from
 * session and event data built from the current activity, then overlays the caller's pairs, so
 * caller values win on key clashes. The static block creates the environment before the factory
 * because the factory constructor takes it.
 */
package com.nordanix.plugins.astats.unity;

import com.nordanix.plugins.astats.AStatsFactory;
import com.nordanix.plugins.astats.AStatsPlatformEnvironment;
import com.nordanix.plugins.astats.KontagentDataBuilder;
import com.nordanix.plugins.astats.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

public class UnityAStatsFactory {

    private static final AStatsPlatformEnvironment sPlatformEnvironment;
    private static final AStatsFactory sFactory;

    static {
        sPlatformEnvironment = new UnityPlatformEnvironment();
        sFactory = new AStatsFactory(sPlatformEnvironment);
    }

    public static void createAdX(boolean fEnableAdTracker, boolean fDebug) {
       sFactory.createAdX(fEnableAdTracker, fDebug);
    }

    /**
     * Creates Kontagent instance (regular one - without any customization).
     */
    public static Kontagent createKontagent(String[] pKontagentRegularParams, boolean isRooted, boolean isDebug) {
        // The regular parameters become a map; the third factory argument is passed as null and
        // the rooted flag goes last.
        return sFactory.createKontagent(toMap(pKontagentRegularParams), isDebug, null, isRooted);
    }

    public static Kontagent createKontagent(String[] pKontagentRegularParams, boolean isDebug,
            String[] regularSessionDataParams, String[] regularEventDataParams) {

        // getCurrentActivity throws IllegalStateException when Unity has no activity, so this
        // overload fails before any factory call.
        KontagentDataBuilder builder = new KontagentDataBuilder(sPlatformEnvironment.getCurrentActivity());
        Map<String, String> sessionData = builder.buildSessionStartData();
        Map<String, String> eventData = builder.buildEventData();

        // Caller pairs replace built defaults that share a key; a null array leaves the defaults
        // untouched.
        if (regularSessionDataParams != null) {
            Map<String, String> dataMap = toMap(regularSessionDataParams);
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                sessionData.put(entry.getKey(), entry.getValue());
            }
        }
        if (regularEventDataParams != null) {
            Map<String, String> dataMap = toMap(regularEventDataParams);
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                eventData.put(entry.getKey(), entry.getValue());
            }
        }
        return sFactory.createKontagent(toMap(pKontagentRegularParams), isDebug, null, sessionData, eventData);
    }

    public static void createNanigans(String pAppId, String pFacebookAppId, String pUserId, boolean fDebug) {
        sFactory.createNanigans(pAppId, pFacebookAppId, pUserId, fDebug);
    }

    /**
     * Reads pairs as key then value and drops an odd trailing element: {"a","1","b"} has length 3,
     * so filteredLength is 2 and the map is {a=1}. A repeated key keeps its last value, and null
     * gives an empty map.
     */
    private static Map<String, String> toMap(String[] params) {
        Map<String, String> requestParams = new HashMap<String, String>();
        if (params != null) {
            int filteredLength = params.length - params.length % 2;
            for (int i=0; i < filteredLength; i+=2) {
                requestParams.put(params[i], params[i+1]);
            }
        }
        return requestParams;
    }

}
