package com.nordanix.plugins.amiscutils;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plugins log through slf4j, which is bound to java.util.logging (slf4j-jdk14): debug maps to
 * FINE. This sets the level of every logger under the plugins' package.
 */
public class LoggingUtils {
	private static final String PLUGINS_LOGGER_NAME = "com.nordanix.plugins";

	// java.util.logging keeps loggers only weakly: held here so the level set on it stays.
	private static final Logger sPluginsLogger = Logger.getLogger(PLUGINS_LOGGER_NAME);
	private static Handler sDebugHandler;

	/**
	 * Debug level when debug is true, info otherwise. The parent handlers pass info and above
	 * only, so debug output goes through a handler of its own.
	 */
	public static synchronized void initLoggers(boolean debug) {
		final Level level = debug ? Level.FINE : Level.INFO;
		sPluginsLogger.setLevel(level);

		if (debug && sDebugHandler == null) {
			sDebugHandler = new ConsoleHandler();
			sDebugHandler.setLevel(Level.FINE);
			sPluginsLogger.addHandler(sDebugHandler);
			sPluginsLogger.setUseParentHandlers(false);
		} else if (!debug && sDebugHandler != null) {
			sPluginsLogger.removeHandler(sDebugHandler);
			sDebugHandler = null;
			sPluginsLogger.setUseParentHandlers(true);
		}
	}
}
