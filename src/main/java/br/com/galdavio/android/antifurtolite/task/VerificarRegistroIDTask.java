package br.com.galdavio.android.antifurtolite.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.thread.AtualizaRegistroUsuario;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import com.google.android.gcm.GCMRegistrar;

public class VerificarRegistroIDTask extends AsyncTask<String, Void, String> {

	private Context context;
	private Activity activity;
	private String deviceId;
	private String contaEmailDispositivo;
	private int tentativas = 1;
	private ProgressDialog dialog;

	public VerificarRegistroIDTask(Context con, Activity act) {
		this.context = con;
		this.activity = act;
	}

	protected void onPreExecute() {

		// The context must be an Activity, and no dialog is shown while it is finishing, leaving
		// the field null.
		if (!((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, context.getResources().getString(R.string.aguarde),
					context.getResources().getString(R.string.verificando_registro), false, true);
		}

	}

	protected String doInBackground(String... par) {
		UsuarioService webServiceUsuario = new UsuarioService("https://webservice.example/services/UsuarioService");
		deviceId = par[0];
		contaEmailDispositivo = par[1];
		// A null third argument marks the first attempt.
		if (par[2] != null) {
			tentativas = Integer.parseInt(par[2]);
		}

		// The edition is fixed as LITE, matching the location report.
		String resultado = webServiceUsuario.getRegistroDispositivo(deviceId, contaEmailDispositivo, "LITE");

		return resultado;
	}

	protected void onPostExecute(String resultado) {
		try {
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {

		}
		// Any reply containing ERRO is a failure; every other reply is treated as a registration
		// id.
		if (!resultado.contains("ERRO")) {

			String registroAtual = GCMRegistrar.getRegistrationId(context);
			// The comparison ignores case, and any difference starts the update flow with the
			// calling activity.
			if (!resultado.equalsIgnoreCase(registroAtual)) {
				AtualizaRegistroUsuario atualiza = new AtualizaRegistroUsuario(context, activity);
				atualiza.atualizarRegistro();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.registro_funcionando), Toast.LENGTH_SHORT).show();
			}

		} else {
			if (tentativas <= 5) {
				tentativas++;
				new VerificarRegistroIDTask(context, activity).execute(deviceId, contaEmailDispositivo, "" + tentativas);

			} else {
				Toast.makeText(context, "ERRO ao Verificar registro (Retorno):" + resultado, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
