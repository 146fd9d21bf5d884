package br.com.galdavio.android.antifurtolite;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorUsuarioService;

/**
 * The host around the app in the tests: the server replacement, started services, waiting. Tests
 * that extend it get the running server, a new phone (deviceId) and a new account e-mail.
 */
public class Ambiente {
	private static ServidorUsuarioService instancia;
	private static int contador;
	protected ServidorUsuarioService servidor;
	protected String deviceId;
	protected final String email = "dono" + System.nanoTime() + "@exemplo.com";

	@Before
	public void prepararAparelho() throws Exception {
		servidor = servidor();
		deviceId = aparelho();
	}

	public static synchronized ServidorUsuarioService servidor() throws Exception {
		if (instancia == null) {
			instancia = new ServidorUsuarioService(0);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(instancia.porta()));
		}
		return instancia;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** A new phone with its own device id and a device account; returns the device id. */
	public static String aparelho() {
		String id = "imei-" + System.nanoTime() + "-" + (++contador);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
		shadowOf(AccountManager.get(app())).addAccount(new Account("dono" + contador + "@exemplo.com", "com.google"));
		return id;
	}

	/** Registers the device on the server for the account, with the given push id. */
	public static String registrado(String email, String deviceId, String regId) {
		return new UsuarioService("https://webservice.example/services/UsuarioService").registrar(app(), email, "s3nha", regId,
				"extra@exemplo.com", null, deviceId, null, null, null, "1.0", "1", "90", "", "m", "pt", "15");
	}

	/** Runs the main looper and the services the app started until the condition holds. */
	public static void esperar(BooleanSupplier condicao) throws Exception {
		long fim = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			rodarServicos();
			if (condicao.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < fim);
		throw new AssertionError("tempo esgotado");
	}

	/** Waits for the main looper's next task (an AsyncTask's result) and runs that one alone. */
	public static void proximaTarefa() throws Exception {
		long fim = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > fim) {
				throw new AssertionError("tempo esgotado");
			}
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@SuppressWarnings("unchecked")
	public static void rodarServicos() throws Exception {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			Class<?> c = Class.forName(i.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(c)) {
				Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent();
			} else {
				Robolectric.buildService((Class<Service>) c, i).create().startCommand(0, 1);
			}
		}
	}
}
