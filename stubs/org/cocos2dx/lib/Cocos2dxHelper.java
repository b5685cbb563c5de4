// Stand-in for Cocos2d-x's Cocos2dxHelper, part of the engine (a host, not rebuilt). The game
// activity is the context, and runOnGLThread queues work on one "GLThread" that runs it in order,
// as the engine's GL thread would; nothing runs inline.
package org.cocos2dx.lib;

import android.content.Context;

import com.lormetro.pfgamelibsx.PFNativeActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxHelper {
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static Context getContext() {
		return PFNativeActivity.sInstance;
	}

	public static void runOnGLThread(Runnable runnable) {
		sGLThread.execute(runnable);
	}
}
