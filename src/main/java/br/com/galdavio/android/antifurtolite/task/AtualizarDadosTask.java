/*
 * Sends the device's phone number, identifiers, carrier, app name, battery and account email to
 * the user web service off the main thread. It retries on failure and stops the owning service
 * when done. doInBackground reads eight string arguments in a fixed order, the eighth being the
 * attempt number, and stores them in fields. onPostExecute can then pass the same values to a
 * fresh task, since each AsyncTask instance runs only once.
 */
package br.com.galdavio.android.antifurtolite.task;

import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

public class AtualizarDadosTask extends AsyncTask<String, Void, String> {

	private Context context;
	private Service service;
	private String nroTelefone;
	private String deviceId;
	private String simSerialNumber;
	private String networkOperatorName;
	private String aplicativo;
	private String bateria;
	private String contaEmailDispositivo;
	/**
	 * Attempt number; it stays 1 unless the eighth argument gives it.
	 */
	private int tentativas = 1;

	public AtualizarDadosTask(Context con, Service serv) {
		this.context = con;
		this.service = serv;

	}

	protected void onPreExecute() {

	}

	protected String doInBackground(String... par) {
		UsuarioService webServiceUsuario = new UsuarioService("https://webservice.example/services/UsuarioService");
		nroTelefone = par[0];
		deviceId = par[1];
		simSerialNumber = par[2];
		networkOperatorName = par[3];
		aplicativo = par[4];
		bateria = par[5];
		contaEmailDispositivo = par[6];
		// Callers must always pass all eight arguments, and a null eighth marks the first attempt.
		if (par[7] != null) {
			tentativas = Integer.parseInt(par[7]);
		}
		String resultado = webServiceUsuario.atualizarDados(context, nroTelefone, deviceId, simSerialNumber, networkOperatorName,
				aplicativo, bateria, contaEmailDispositivo);

		return resultado;
	}

	protected void onPostExecute(String resultado) {
		// Any reply not containing SUCESSO counts as a failure. Starting from 1, failures relaunch
		// with 2, 3, 4, 5 and 6, and the run with 6 does not retry, so at most six calls are made.
		if (!resultado.contains("SUCESSO")) {
			if (tentativas <= 5) {
				tentativas++;
				new AtualizarDadosTask(context, service).execute(nroTelefone, deviceId, simSerialNumber, networkOperatorName, aplicativo,
						bateria, contaEmailDispositivo, "" + tentativas);
				return;

			} else {
				Toast.makeText(context, "ERRO ao Atualizar Dados (Retorno):" + resultado, Toast.LENGTH_SHORT).show();
			}

		}
		// Reached on success or after the last failure, never while a retry is pending, because
		// the retry branch returns first.
		service.stopSelf();
	}
}
