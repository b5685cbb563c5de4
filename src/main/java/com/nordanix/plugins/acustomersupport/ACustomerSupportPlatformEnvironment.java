/*
 * Gives support code the activity it should currently work with.
 */
package com.nordanix.plugins.acustomersupport;

import android.app.Activity;

public interface ACustomerSupportPlatformEnvironment {

    Activity getCurrentActivity();

}
