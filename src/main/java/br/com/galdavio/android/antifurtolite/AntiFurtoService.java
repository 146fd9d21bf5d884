/*
 * Runs in two modes, chosen by the start intent. With the LOCALIZAR action it holds a partial wake
 * lock, clears the round's state and listens to both the GPS and network providers.
 * onLocationChanged then sends the first fix of each provider through EnviarLocalizacaoTask, and
 * once both have arrived it stops listening and releases the round's lock. Any other start,
 * including a null intent, sends the phone's line number, device id, SIM serial, operator, battery
 * level and account e-mail through AtualizarDadosTask. Both paths identify the phone with
 * idDispositivo.
 */
package br.com.galdavio.android.antifurtolite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import br.com.galdavio.android.antifurtolite.task.AtualizarDadosTask;
import br.com.galdavio.android.antifurtolite.task.EnviarLocalizacaoTask;
import br.com.galdavio.android.antifurtolite.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Localiza o aparelho (acao LOCALIZAR) ou envia os dados do aparelho ao servidor
 */
public class AntiFurtoService extends Service implements LocationListener {
	public static final String LOCALIZAR = "br.com.galdavio.android.antifurtolite.LOCALIZAR";

	/**
	 * Created on the first LOCALIZAR start and reused after that. It is not reference counted, so
	 * the single release in onLocationChanged frees it however many locate commands acquired it.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Providers already reported in the current round, stored as "GPS" or "REDE". It is cleared on
	 * each LOCALIZAR start.
	 */
	private final Set<String> enviados = new HashSet<String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && LOCALIZAR.equals(intent.getAction())) {
			if (wakeLock == null) {
				wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"AntiFurto:localizar");
				wakeLock.setReferenceCounted(false);
			}
			wakeLock.acquire();
			enviados.clear();
			// commit writes synchronously, so both sent flags are already false when listening
			// starts.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("enviou_localizacao_gps", false)
					.putBoolean("enviou_localizacao_rede", false).commit();
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} else {
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			new AtualizarDadosTask(this, this).execute(tMgr.getLine1Number(), idDispositivo(), tMgr.getSimSerialNumber(),
					tMgr.getNetworkOperatorName(), "LITE", String.valueOf(Util.nivelBateria(this)),
					Util.getContaDispositivo(this), "1");
		}
		return START_NOT_STICKY;
	}

	private String idDispositivo() {
		String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public void onLocationChanged(Location location) {
		// Any provider other than GPS is labelled REDE. Only the first fix for each label gets
		// past the add below; later fixes return early.
		String via = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? "GPS" : "REDE";
		if (!enviados.add(via)) {
			return;
		}
		// cada envio segura o aparelho acordado ate a sua ultima tentativa; a espera acaba com as duas localizacoes
		PowerManager.WakeLock envio = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "AntiFurto:enviar");
		envio.acquire();
		// Size 2 means both labels have arrived, so updates stop and the round's lock is released.
		// This send still keeps its own lock.
		if (enviados.size() == 2) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			wakeLock.release();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		new EnviarLocalizacaoTask(this, this, envio).execute(String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()),
				Util.getContaDispositivo(this), idDispositivo(), prefs.getString("email_senha", ""), via, "1");
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
