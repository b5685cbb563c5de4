/*
 * Keeps a static debug flag that init sets and isDebug reads, and logs messages at debug level.
 */
package com.nordanix.plugins.astats;

import android.os.Environment;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AStats {
	private static final XLogger log = XLoggerFactory.getXLogger(AStats.class);
	
	private static boolean debug;
	
	public static void init(boolean forceDebug){
		log.info("AStats Version: {}", "2.7.17");
		// True when forced or when a .gludebug entry exists in external storage; isDebug returns
		// false until init runs.
		debug = forceDebug || new File(Environment.getExternalStorageDirectory(), ".gludebug").exists();
	}

	public static boolean isDebug(){
		return debug;
	}
	
	public static void log(String msg){
		log.debug(msg);
	}
}
