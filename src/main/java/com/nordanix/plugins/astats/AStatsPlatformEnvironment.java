/*
 * Lets the AStats code ask its host for the current Android Activity.
 */
package com.nordanix.plugins.astats;

import android.app.Activity;

public interface AStatsPlatformEnvironment {

	Activity getCurrentActivity();
}
