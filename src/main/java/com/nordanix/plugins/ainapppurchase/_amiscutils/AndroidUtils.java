package com.nordanix.plugins.ainapppurchase._amiscutils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AndroidUtils {

	/**
	 * Runs the runnable on the UI thread and waits for it. Inline when already on the UI thread;
	 * what the runnable throws reaches the caller.
	 */
	public static void runOnUIThreadBlocking(Runnable runnable) throws Exception {
		if (runnable == null) {
			throw new NullPointerException("runnable == null");
		}

		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper.getThread() == Thread.currentThread()) {
			runnable.run();
			return;
		}

		FutureTask<Object> futureTask = new FutureTask<Object>(runnable, null);
		if (!new Handler(mainLooper).post(futureTask)) {
			throw new IllegalStateException("Failed to post runnable");
		}
		try {
			futureTask.get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			throw (cause instanceof Exception) ? (Exception) cause : e;
		}
	}
}
