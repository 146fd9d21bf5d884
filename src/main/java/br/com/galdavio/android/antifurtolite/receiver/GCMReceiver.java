package br.com.galdavio.android.antifurtolite.receiver;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Recebe as mensagens do GCM e as repassa ao GCMIntentService
 */
public class GCMReceiver extends GCMBroadcastReceiver {
}
