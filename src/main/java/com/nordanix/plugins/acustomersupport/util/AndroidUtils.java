package com.nordanix.plugins.acustomersupport.util;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

/**
 * Utility class to handle Android UI thread execution.
 */
public class AndroidUtils {

	/**
	 * @return Returns true if called on the UI thread, false otherwise.
	 */
	private static boolean isOnUIThread() {
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}
	
	/**
	 * Creates and returns a {@link java.util.concurrent.FutureTask} for the
	 * given {@link java.lang.Runnable}. Also schedules it for execution on the
	 * UI thread. Note that you need to provide the value that the future is
	 * getting upon completion.
	 * 
	 * @param runnable
	 *            {@link Runnable} task scheduled to run on UI thread.
	 * @param result
	 *            Value the future will get upon completion.
	 * @return Never null.
	 * @see #runFutureOnUIThread(Callable)
	 */
    public static <V> ListenableFuture<V> runFutureOnUIThread(Runnable runnable, V result) {
        final ListenableFutureTask<V> future = ListenableFutureTask.create(runnable, result);
        runOnUIThread(future);
        return future;
    }

    /**
     * Creates and returns a {@link java.util.concurrent.FutureTask} for the
     * given {@link java.util.concurrent.Callable}. Also schedules it for
     * execution on the UI thread. The future gets the callable's result upon
     * completion.
     * 
     * @param callable
     *            {@link Callable} task scheduled to run on UI thread.
     * @return Never null.
     * @see #runFutureOnUIThread(Runnable, Object)
     */
    public static <V> ListenableFuture<V> runFutureOnUIThread(Callable<V> callable) {
        final ListenableFutureTask<V> future = ListenableFutureTask.create(callable);
        runOnUIThread(future);
        return future;
    }

	/**
	 * Tries to post the given {@link Runnable}'s job to the UI thread using a
	 * {@link Handler} for the {@link Looper#getMainLooper() main Looper}.
	 * 
	 * @param runnable
	 *            {@link Runnable} created task to run on UI thread.
	 */
	public static void runOnUIThread(Runnable runnable) {
		Preconditions.checkNotNull(runnable, "runnable == null");
		runOnUIThreadImpl(runnable);
	}

	/**
	 * Tries to post the given {@link Runnable}'s job to the UI thread using a
	 * {@link Handler} for the {@link Looper#getMainLooper() main Looper}.
	 * 
	 * @param task
	 *            {@link Runnable} created task to run on UI thread.
	 */
	private static void runOnUIThreadImpl(Runnable task) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (!handler.post(task)) {
			/**
			 * Thrown when an attempt is made to post a message to a thread that
			 * is not in a state to accept messages, such as when it has exited.
			 */
			throw new IllegalStateException("Failed to post runnable");
		}
	}

}
