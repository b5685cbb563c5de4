package com.nordanix.plugins.astats._amiscutils;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import com.google.common.base.Throwables;

public class AndroidUtils {
	/**
	 * Compares the current thread with the main looper's thread, so this is true only on the UI
	 * thread.
	 */
	private static boolean isOnUIThread(){
		Looper mainLooper = Looper.getMainLooper();
		Thread mainThread = mainLooper.getThread();
		Thread currentThread = Thread.currentThread();
		return(mainThread == currentThread);
	}

	@Deprecated
	public static <T> T runOnUIThreadBlocking(Activity activity, Callable<T> callable) throws Exception{
		T result;
		
		// verify parameters
		if(activity == null){
			throw(new NullPointerException("activity == null"));
		}
		if(callable == null){
			throw(new NullPointerException("callable == null"));
		}
		
		// check if we're already on the UI thread - makes our API smarter
		if(isOnUIThread()){
			result = callable.call();
		}else{
			// create a FutureTask - it'll get filled by the UI thread!
			FutureTask<T> futureTask = new FutureTask<T>(callable);
			// run on the UI thread
			activity.runOnUiThread(futureTask);
			
			// the .get() call will block until the FutureTask has a result!
			result = futureTask.get();
		}
		
		// done
		return(result);
	}
	
	@Deprecated
	public static void runOnUIThreadBlocking(Activity activity, Runnable runnable) throws InterruptedException{
		// verify parameters
		if(activity == null){
			throw(new NullPointerException("activity == null"));
		}
		if(runnable == null){
			throw(new NullPointerException("runnable == null"));
		}
		
		// check if we're already on the UI thread - makes our API smarter
		if(isOnUIThread()){
			runnable.run();
		}else{
			// create a FutureTask - it'll get filled by the UI thread!
			FutureTask<Object> futureTask = new FutureTask<Object>(runnable, null);
			// run on the UI thread
			activity.runOnUiThread(futureTask);
			
			// the .get() call will block until the FutureTask has a result!
			try{
				futureTask.get();
			}catch(ExecutionException e){
				// a Runnable throws only unchecked exceptions
				Throwables.throwIfUnchecked(e.getCause());
				throw(new RuntimeException(e.getCause()));
			}
		}
	}
}
