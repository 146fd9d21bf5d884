/*
 * Saves the user's credentials and drives GCM registration on a worker thread, then reacts to the
 * outcome. registrar stores the three values in fields and starts the thread. run persists two of
 * them, hands the password to GCMIntentService, subscribes to RegistroObserver and then either
 * unregisters or registers. update unsubscribes and either opens AntiFurtoActivity or shows the
 * server's reply. The fields must be set by registrar before run reads them.
 */
package br.com.galdavio.android.antifurtolite.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.AntiFurtoActivity;
import br.com.galdavio.android.antifurtolite.GCMIntentService;
import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.observer.RegistroObserver;

import com.google.android.gcm.GCMRegistrar;

import java.util.Observable;
import java.util.Observer;

/**
 * Grava os dados do usuario, registra no GCM e aguarda o resultado via
 * RegistroObserver
 * 
 */
public class RegistroUsuario extends Thread implements Observer {
	private RegistroObserver observadorRegistro = null;
	private String email, senha, emailSenha;

	private Context context;
	private Activity activity;
	private ProgressDialog dialog;

	/**
	 * A null activity is replaced by a bare Activity, giving runOnUiThread and finish a receiver.
	 */
	public RegistroUsuario(Context context, Activity activity) {
		this.context = context;

		this.activity = activity;
		if (activity == null)
			this.activity = new Activity();
	}

	@Override
	public void run() {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this.context);

			// Each edit is committed synchronously. Because this runs on the worker thread, the
			// disk write does not block the UI.
			prefs.edit().putString("email_senha", this.emailSenha).commit();
			prefs.edit().putString("email_user", this.email).commit();
			// The password is not written to preferences here; it passes through a static field
			// that every instance shares.
			GCMIntentService.senhaRegistro = this.senha;

			observadorRegistro = RegistroObserver.getInstance();
			observadorRegistro.addObserver(this);

			// getRegistrationId returns an empty string, not null, when no id is stored, so
			// equals("") is the test.
			final String regId = GCMRegistrar.getRegistrationId(context);

			// Se ja existe registro, desregistra; senao registra
			if (!regId.equals("")) {
				GCMRegistrar.unregister(context);
			} else
				GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");

		} catch (Exception e) {
			final String erro = e.getMessage();
			// Drops the subscription so a failed attempt leaves no listener. The exception text
			// follows the fixed prefix directly.
			RegistroObserver.getInstance().deleteObserver(this);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "ERRO ao Registrar" + erro,
							Toast.LENGTH_SHORT).show();
					if (dialog != null)
						dialog.dismiss();
				}
			});

		}
	}

	public void registrar(String email, String senha, String emailSenha) {
		this.email = email;
		this.senha = senha;
		this.emailSenha = emailSenha;
		try {
			// The cast requires an Activity context; otherwise it throws, dialog stays null and no
			// thread starts.
			if (!((Activity) context).isFinishing()) {
				dialog = ProgressDialog
						.show(context, context.getResources().getString(
								R.string.app_name), context.getResources()
								.getString(R.string.registrando), false, true);
			}
			new Thread(this).start();
		} catch (Exception e) {
			if (dialog != null)
				dialog.dismiss();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		RegistroObserver rObservable = (RegistroObserver) observable;

		final boolean registrado = rObservable.isRegistrado();
		final String retorno = rObservable.getRetorno();

		// Removing itself first makes this instance handle only one notification.
		observadorRegistro.deleteObserver(this);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (registrado) {
					// Se o registro eh confirmado chama a classe principal
					Toast.makeText(context,
							context.getResources().getString(R.string.registrado_sucesso),
							Toast.LENGTH_SHORT).show();
					// On success the main screen starts and the current activity finishes,
					// removing it from the back stack.
					Intent view = new Intent(context, AntiFurtoActivity.class);
					context.startActivity(view);
					activity.finish();
				} else {
					// Senão exibe um erro na tela
					Toast.makeText(context,
							"ERRO ao Registrar (Retorno):" + retorno,
							Toast.LENGTH_SHORT).show();
				}
				if (dialog != null)
					dialog.dismiss();
			}
		});
	}
}
