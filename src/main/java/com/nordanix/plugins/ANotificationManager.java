package com.nordanix.plugins;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Shows the game's notification file: each non-empty line of it becomes a status-bar notification
 * that opens the game.
 */
public class ANotificationManager {
	private static final XLogger mLog = XLoggerFactory.getXLogger(ANotificationManager.class);

	private static final String CHANNEL_ID = "ANotificationManager";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Fetches the file at url off the UI thread, then posts its lines on the UI thread. A failed
	 * fetch is logged and shows nothing. The last four arguments carry nothing in this build.
	 */
	public static void Init(final Activity activity, final String url, final boolean debug, final String buildType,
			final String reserved1, final String reserved2, final String reserved3, final String reserved4) {
		mLog.entry(activity, url, debug, buildType);
		Preconditions.checkNotNull(activity, "activity == null");
		Preconditions.checkNotNull(url, "url == null");

		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> lines;
				try {
					lines = fetchLines(url);
				} catch (IOException e) {
					mLog.warn("Failed to fetch " + url, e);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNotifications(activity, lines);
					}
				});
			}
		}, "ANotificationManager").start();
	}

	private static List<String> fetchLines(String url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			final int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode);
			}
			final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				final List<String> lines = new ArrayList<String>();
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0) {
						lines.add(line);
					}
				}
				return lines;
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void showNotifications(Activity activity, List<String> lines) {
		final NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final CharSequence title = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
		}

		// Brings the running game to the front, or starts it.
		final Intent intent = new Intent(activity, activity.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final int flags = PendingIntent.FLAG_UPDATE_CURRENT
				| ((Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);
		final PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, flags);

		// One notification per line, its index as the id; the earlier ones are cleared first, so a
		// second fetch replaces the first.
		notificationManager.cancelAll();
		for (int i = 0; i < lines.size(); i++) {
			mLog.debug("Notification {}: {}", i, lines.get(i));
			final Notification.Builder builder = (Build.VERSION.SDK_INT >= 26)
					? new Notification.Builder(activity, CHANNEL_ID) : new Notification.Builder(activity);
			builder.setSmallIcon(activity.getApplicationInfo().icon).setContentTitle(title)
					.setContentText(lines.get(i)).setContentIntent(contentIntent).setAutoCancel(true);
			notificationManager.notify(i, builder.build());
		}
	}
}
