package br.com.galdavio.android.antifurtolite.task;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.galdavio.android.antifurtolite.observer.RegistroObserver;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

public class RegistrarTask extends AsyncTask<String, Void, String> {

	private Context context;
	private Service service;
	private String email;
	private String senha;
	private String registrationId;
	private String emailSenha;
	private String nroTelefone;
	private String deviceId;
	private String simSerialNumber;
	private String networkOperatorName;
	private String androidId;
	private String versaoName;
	private String codigo;
	private String bateria;
	private String contaEmailDispositivo;
	private String modelo;
	private String lingua;
	private String versaoAndroid;
	/**
	 * Assigned only when the outcome is published.
	 */
	private RegistroObserver observadorRegistro = null;

	private int tentativas = 1;

	public RegistrarTask(Context con, Service ser) {
		this.context = con;
		this.service = ser;
	}

	@Override
	protected String doInBackground(String... par) {
		UsuarioService webServiceUsuario = new UsuarioService("https://webservice.example/services/UsuarioService");
		email = par[0];
		senha = par[1];
		registrationId = par[2];
		emailSenha = par[3];
		nroTelefone = par[4];
		deviceId = par[5];
		simSerialNumber = par[6];
		networkOperatorName = par[7];
		androidId = par[8];
		versaoName = par[9];
		codigo = par[10];
		bateria = par[11];
		contaEmailDispositivo = par[12];
		modelo = par[13];
		lingua = par[14];
		versaoAndroid = par[15];
		// A null seventeenth argument marks the first attempt.
		if (par[16] != null) {
			tentativas = Integer.parseInt(par[16]);
		}
		String resultado = webServiceUsuario.registrar(context, email, senha, registrationId, emailSenha, nroTelefone, deviceId,
				simSerialNumber, networkOperatorName, androidId, versaoName, codigo, bateria, contaEmailDispositivo, modelo, lingua,
				versaoAndroid);

		return resultado;
	}

	@Override
	protected void onPostExecute(String resultado) {
		// sempre tira a senha quando termina o registrar
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// This runs before the retry check, so the preference is cleared after every attempt.
		// Retries still get the password from the senha field.
		settings.edit().putString("senha_user", "").commit();
		// Success here needs a whole, case-insensitive match with SUCESSO, not just containment.
		if (!resultado.equalsIgnoreCase("SUCESSO")) {

			if (tentativas <= 5) {
				tentativas++;
				new RegistrarTask(context, service).execute(email, senha, registrationId, emailSenha, nroTelefone, deviceId,
						simSerialNumber, networkOperatorName, androidId, versaoName, "" + codigo, bateria, contaEmailDispositivo, modelo,
						lingua, versaoAndroid, "" + tentativas);
				return;
			}
		}
		// After a failure this is reached only once retries are exhausted, when tentativas is 6,
		// so the greater-than-3 check holds. For example, run 6 fails, skips the retry, and
		// publishes registered false with the reply.
		if (resultado.equalsIgnoreCase("SUCESSO") || (tentativas > 3)) {
			observadorRegistro = RegistroObserver.getInstance();
			observadorRegistro.setRegistrado(resultado.equalsIgnoreCase("SUCESSO"));
			observadorRegistro.setRetorno(resultado);
			// The processing flag is cleared last, so anyone watching it reads registrado and
			// retorno already set.
			observadorRegistro.setProcessando(false);

			service.stopSelf();
		}

	}
}
