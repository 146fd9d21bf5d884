package br.com.galdavio.android.antifurtolite.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.thread.RegistroUsuario;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

public class VerificarEmailTask extends AsyncTask<String, Void, String> {

	private Context context;
	private Activity activity;
	private String email;
	private String senha;
	private String emailRetornarSenha;
	private int tentativas = 1;
	private ProgressDialog dialog;

	public VerificarEmailTask(Context con, Activity act) {
		this.context = con;
		this.activity = act;
	}

	protected void onPreExecute() {
		// The dialog is created even when the activity is finishing, but it is shown only
		// otherwise; the cast requires the context to be an Activity.
		dialog = new ProgressDialog(context);
		dialog.setTitle(context.getResources().getString(R.string.app_name));
		dialog.setMessage(context.getResources().getString(R.string.verificando_email));
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}

	}

	protected String doInBackground(String... par) {
		UsuarioService webServiceUsuario = new UsuarioService("https://webservice.example/services/UsuarioService");
		email = par[0];
		senha = par[1];
		emailRetornarSenha = par[2];
		if (par[3] != null) {
			tentativas = Integer.parseInt(par[3]);
		}

		String resultado = webServiceUsuario.verificaEmail(email);

		return resultado;
	}

	protected void onPostExecute(String resultado) {
		try {
			// A failed dismissal is swallowed so the reply is still handled.
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {

		}
		if (!resultado.contains("SUCESSO")) {
			// ERRO is compared whole, ignoring case, so a longer reply that merely contains ERRO
			// is retried rather than leading to registration.
			if (resultado.equalsIgnoreCase("ERRO")) {
				RegistroUsuario registroUsuario = new RegistroUsuario(context, activity);
				registroUsuario.registrar(email, senha, emailRetornarSenha);
			} else {
				if (tentativas <= 5) {
					tentativas++;
					// The new instance shows its own dialog and carries the same email, password
					// and recovery email.
					new VerificarEmailTask(context, activity).execute(email, senha, emailRetornarSenha, "" + tentativas);

				} else {
					Toast.makeText(context, "ERRO ao Verificar EMAIL (Retorno):" + resultado, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}
