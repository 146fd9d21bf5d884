/*
 * Stand-in for the push service's client (com.google.android.gcm), which can't be had here.
 * register makes a registration id and delivers it to the app as the REGISTRATION broadcast,
 * unregister delivers the "unregistered" one; the id is kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFS = "com.google.android.gcm";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		enviar(context, new Intent(REGISTRATION).putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", "")));
	}

	public static void unregister(Context context) {
		enviar(context, new Intent(REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	private static void enviar(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
