// Stand-in for the Nanigans SDK's NanigansEventParameter (an outside analytics SDK): a named event
// parameter with its values, shown as name=[values] in the manager's log.
package com.nanigans.android.sdk;

import java.util.Arrays;

public class NanigansEventParameter {
	private final String mName;
	private final Object[] mValues;

	public NanigansEventParameter(String name, Object[] values) {
		mName = name;
		mValues = values;
	}

	@Override
	public String toString() {
		return mName + "=" + Arrays.toString(mValues);
	}
}
