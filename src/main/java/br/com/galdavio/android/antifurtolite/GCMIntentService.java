/*
 * Handles the GCM callbacks. On registration it sends the new push id to the server through
 * RegistrarTask, together with phone, app and account details; on unregistration it registers
 * again; on a message it runs the owner's command. The "alarme" command sets the alarme_ativo
 * preference and opens AlarmeActivity, and "localizar" starts AntiFurtoService with the LOCALIZAR
 * action. Any other or missing command is ignored.
 */
package br.com.galdavio.android.antifurtolite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import br.com.galdavio.android.antifurtolite.activity.AlarmeActivity;
import br.com.galdavio.android.antifurtolite.task.RegistrarTask;
import br.com.galdavio.android.antifurtolite.util.Util;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Servico que recebe do GCM o registro e os comandos enviados pelo dono do aparelho
 */
public class GCMIntentService extends GCMBaseIntentService {
	/** Senha do registro em andamento: fica so na memoria, nunca nas preferencias */
	public static volatile String senhaRegistro = "";

	@Override
	protected void onRegistered(Context context, String regId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// These fallback version values are sent when the package lookup throws.
		String versaoName = "1";
		int versaoCod = 1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versaoName = pInfo.versionName;
			versaoCod = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Copies and then clears the in-memory password, so only the first onRegistered after it
		// was set sends it. Later calls send an empty string.
		String senha = senhaRegistro;
		senhaRegistro = "";
		new RegistrarTask(context, this).execute(prefs.getString("email_user", ""), senha, regId,
				prefs.getString("email_senha", ""), tMgr.getLine1Number(), tMgr.getDeviceId(), tMgr.getSimSerialNumber(),
				tMgr.getNetworkOperatorName(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
				versaoName, String.valueOf(versaoCod), String.valueOf(Util.nivelBateria(context)),
				Util.getContaDispositivo(context), Build.MODEL, context.getResources().getString(R.string.lingua),
				Build.VERSION.RELEASE, "1");
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String comando = intent.getStringExtra("comando");
		if ("alarme".equals(comando)) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("alarme_ativo", true).commit();
			Intent alarme = new Intent(context, AlarmeActivity.class);
			// NEW_TASK is needed because the context here is a service, not an activity.
			alarme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alarme);
		} else if ("localizar".equals(comando)) {
			// This explicit intent carries the LOCALIZAR action, which selects the locate branch
			// in AntiFurtoService.onStartCommand.
			context.startService(new Intent(AntiFurtoService.LOCALIZAR, null, context, AntiFurtoService.class));
		}
	}
}
