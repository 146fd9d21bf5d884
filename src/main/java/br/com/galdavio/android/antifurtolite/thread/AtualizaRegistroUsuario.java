/*
 * Re-runs GCM registration off the UI thread and reports the result as a toast. atualizarRegistro
 * shows a progress dialog and starts a thread on this object. run subscribes to the shared
 * RegistroObserver before calling GCMRegistrar.register, so a result that arrives quickly still
 * reaches update. update unsubscribes and posts the toast and the dialog dismissal to the UI
 * thread.
 */
package br.com.galdavio.android.antifurtolite.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.observer.RegistroObserver;

import com.google.android.gcm.GCMRegistrar;

import java.util.Observable;
import java.util.Observer;

/**
 * Refaz o registro no GCM e aguarda o resultado via RegistroObserver
 * 
 */
public class AtualizaRegistroUsuario extends Thread implements Observer {
	private RegistroObserver observadorRegistro = null;
	private Context context;
	private Activity activity;
	private ProgressDialog dialog;

	/**
	 * A null activity is replaced by a bare Activity, so the later runOnUiThread calls have a
	 * receiver.
	 */
	public AtualizaRegistroUsuario(Context context, Activity activity) {
		this.context = context;

		this.activity = activity;
		if (activity == null)
			this.activity = new Activity();
	}

	@Override
	public void run() {
		try {
			observadorRegistro = RegistroObserver.getInstance();
			observadorRegistro.addObserver(this);

			GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");
		} catch (Exception e) {
			// The message goes into a final local so the UI runnable can read it. The observer is
			// removed so a failed attempt leaves no subscription behind.
			final String erro = e.getMessage();
			RegistroObserver.getInstance().deleteObserver(this);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.erro_atualizar)
									+ " Registro" + erro,
							Toast.LENGTH_SHORT).show();
					if (dialog != null) 
						dialog.dismiss();
				}
			});
		}
	}

	public void atualizarRegistro() {
		try {
			// The cast requires context to be an Activity. If it is not, the cast throws, the
			// catch finds dialog still null, and no thread starts. The dialog is cancelable and is
			// skipped while the activity is finishing.
			if (!((Activity) context).isFinishing()) {
				dialog = ProgressDialog
						.show(context, context.getResources().getString(
								R.string.app_name), context.getResources()
								.getString(R.string.atualizando_registro),
								false, true);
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

		// Unsubscribing first means this instance handles only the first notification it receives.
		observadorRegistro.deleteObserver(this);

		// update runs on whichever thread notified the observer, so the UI work is posted to the
		// activity.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (registrado) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.atualizado_sucesso),
							Toast.LENGTH_SHORT).show();
				} else {
					// Senão exibe um erro na tela
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.erro_atualizar)
									+ " Registro (Retorno):" + retorno,
							Toast.LENGTH_SHORT).show();
				}
				if (dialog != null) 
					dialog.dismiss();
			}
		});
	}
}
