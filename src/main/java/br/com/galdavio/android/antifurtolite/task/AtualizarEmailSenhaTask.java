package br.com.galdavio.android.antifurtolite.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

public class AtualizarEmailSenhaTask extends AsyncTask<String, Void, String> {

	private Context context;
	private String deviceId;
	private String aplicativo;
	private String contaEmailDispositivo;
	private String emailSenha;
	private int tentativas = 1;
	private ProgressDialog dialog;

	public AtualizarEmailSenhaTask(Context con) {
		this.context = con;

	}

	protected void onPreExecute() {

		// The context is cast to Activity, so it must be one. No dialog is shown while the
		// activity is finishing, which leaves the field null.
		if (!((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, context.getResources().getString(R.string.aguarde),
					context.getResources().getString(R.string.atualizando_email_contatar), false, true);
		}

	}

	protected String doInBackground(String... par) {
		UsuarioService webServiceUsuario = new UsuarioService("https://webservice.example/services/UsuarioService");
		deviceId = par[0];
		aplicativo = par[1];
		contaEmailDispositivo = par[2];
		emailSenha = par[3];
		if (par[4] != null) {
			tentativas = Integer.parseInt(par[4]);
		}

		String resultado = webServiceUsuario.atualizarEmailSenha(context, deviceId, aplicativo, contaEmailDispositivo, emailSenha);

		return resultado;
	}

	/**
	 * Dismissal is wrapped in a try because the dialog's window may already be gone; the result is
	 * handled either way.
	 */
	protected void onPostExecute(String resultado) {
		try {
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {

		}
		if (resultado.contains("SUCESSO")) {
			SharedPreferences valores = PreferenceManager.getDefaultSharedPreferences(context);
			// The preference is written only after the server accepted the value, so it matches
			// what was stored remotely.
			valores.edit().putString("email_senha", emailSenha).commit();
		} else {
			// Each retry shows its own dialog, because onPreExecute runs again for the new
			// instance; after the sixth failure only a toast appears.
			if (tentativas <= 5) {
				tentativas++;
				new AtualizarEmailSenhaTask(context).execute(deviceId, aplicativo, contaEmailDispositivo, emailSenha, "" + tentativas);

			} else {
				Toast.makeText(context, "ERRO ao Atualizar Email (Retorno):" + resultado, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
