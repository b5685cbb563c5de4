// Stand-in for part of Samsung's IAP helper library (item groups): the outcome of a
// request.
package com.sec.android.iap.lib.vo;

public class ErrorVo {
	private final int mErrorCode;
	private final String mErrorString;

	public ErrorVo(int errorCode, String errorString) {
		mErrorCode = errorCode;
		mErrorString = errorString;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorString() {
		return mErrorString;
	}
}
