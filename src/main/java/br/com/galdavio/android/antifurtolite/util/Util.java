/*
 * Static helpers over system services: the device account, connectivity, GPS toggle support,
 * battery level, a low-battery trigger for AntiFurtoService, opening a URL and formatting the
 * current time.
 */
package br.com.galdavio.android.antifurtolite.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.Patterns;

import br.com.galdavio.android.antifurtolite.AntiFurtoService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Metodos utilitarios usados pelas telas, tarefas e servicos
 */
public class Util {

	//captura a conta de email desse dispositivo
	public static String getContaDispositivo(Context context) {
		// Returns the first account whose name is an e-mail address, in AccountManager order, or
		// an empty string when none matches.
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}

	public static boolean verificaConexao(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * O GPS so pode ser alternado pelo aplicativo quando o widget de configuracoes do sistema
	 * esta exportado
	 */
	public static boolean podeAlternarGPS(Context context) {
		try {
			// A lookup failure, a missing receivers list or no exported match all yield false.
			PackageInfo pacInfo = context.getPackageManager().getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
			if (pacInfo.receivers != null) {
				for (ActivityInfo actInfo : pacInfo.receivers) {
					if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/** Nivel da bateria em porcentagem */
	public static int nivelBateria(Context context) {
		// A null receiver just returns the current sticky battery intent. When there is none, 100
		// is assumed.
		Intent bateria = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (bateria == null) {
			return 100;
		}
		// The percent uses integer division: level 7 with scale 8 gives 700 / 8 = 87. A missing
		// extra defaults to 100.
		return bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100 / bateria.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	/** Com 20% de bateria ou menos envia os dados do aparelho ao servidor */
	public static void batteryLevel20(Context context) {
		if (nivelBateria(context) <= 20) {
			// The service is started without an action, so it takes its data-update branch. A
			// level of exactly 20 also triggers it.
			context.startService(new Intent(context, AntiFurtoService.class));
		}
	}

	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getDateTime() {
		// Uses the default time zone, with zero-padded 24-hour fields.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
