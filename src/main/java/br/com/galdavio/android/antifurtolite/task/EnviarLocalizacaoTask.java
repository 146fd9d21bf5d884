package br.com.galdavio.android.antifurtolite.task;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

public class EnviarLocalizacaoTask extends AsyncTask<String, Void, String> {

	private Context context;
	private Service service;
	private String latitude;
	private String longitude;
	private String precisao;
	private String contaEmailDispositivo;
	private String deviceId;
	private String emailParaEnviar;
	private String via;
	private int tentativas = 1;
	/**
	 * Holds the email reply; it stays ERRO when no email was sent.
	 */
	private String resultEmail = "ERRO";
	/**
	 * Passed along to each retry so that only the final run releases it.
	 */
	private PowerManager.WakeLock wakeLock;

	public EnviarLocalizacaoTask(Context con, Service serv, PowerManager.WakeLock wakeLock) {
		this.context = con;
		this.service = serv;
		this.wakeLock = wakeLock;
	}

	protected void onPreExecute() {

	}

	protected String doInBackground(String... par) {
		UsuarioService webServiceUsuario = new UsuarioService("https://webservice.example/services/UsuarioService");
		latitude = par[0];
		longitude = par[1];
		precisao = par[2];
		contaEmailDispositivo = par[3];
		deviceId = par[4];
		emailParaEnviar = par[5];
		via = par[6];
		if (par[7] != null) {
			tentativas = Integer.parseInt(par[7]);
		}
		// The accuracy string must parse as a float, e.g. "25.0"; otherwise doInBackground throws.
		float flPrecisao = Float.parseFloat(precisao);
		String resultado = webServiceUsuario.atualizaLocalizacao(deviceId, contaEmailDispositivo, "LITE", latitude,
				longitude, flPrecisao, via);

		String assuntoEmail = context.getResources().getString(R.string.app_name) + " ...";

		String textoLocalizacao = "";
		// Only REDE and GPS get a heading line; any other source leaves just the map link.
		if (via.equalsIgnoreCase("REDE")) {
			textoLocalizacao = context.getResources().getString(R.string.localizado_via_rede) + "\n" + " " + "\n";
		} else if (via.equalsIgnoreCase("GPS")) {
			textoLocalizacao = context.getResources().getString(R.string.localizado_via_gps) + "\n" + " " + "\n" + " ";
		}
		// The link is built from the raw strings, e.g. latitude -23.5 and longitude -46.6 give
		// q=-23.5,-46.6.
		textoLocalizacao += "http://maps.google.com/maps?q=" + latitude + "," + longitude;
		String textoPrecisao = "\n " + context.getResources().getString(R.string.precisao_metros) + " " + precisao;
		String rodape = " \n" + "  " + "\n" + "  site: http://www.site.example " + "\n"
				+ " curta: https://www.facebook.com/ExemploApp " + "\n" + " siga : https://twitter.com/ExemploApp";
		String mensagemEmail = textoLocalizacao + textoPrecisao + rodape;

		// O e-mail sai quando o servidor aceitou a localizacao ou na ultima tentativa
		if (resultado.contains("SUCESSO") || (tentativas == 6)) {
			SharedPreferences valores = PreferenceManager.getDefaultSharedPreferences(context);
			resultEmail = webServiceUsuario.enviarEmail(emailParaEnviar, assuntoEmail, "", mensagemEmail);
			// The flag is set once the email call was made, whatever resultEmail holds.
			if (via.equalsIgnoreCase("GPS")) {
				valores.edit().putBoolean("enviou_localizacao_gps", true).commit();

			} else if (via.equalsIgnoreCase("REDE")) {
				valores.edit().putBoolean("enviou_localizacao_rede", true).commit();
			}

		}

		return resultado;
	}

	protected void onPostExecute(String resultado) {

		if (!resultado.contains("SUCESSO")) {
			// Attempts 1 to 5 relaunch here. The sixth run stops instead, and its email was
			// already sent in doInBackground because tentativas was 6 there.
			if (tentativas <= 5) {
				tentativas++;
				new EnviarLocalizacaoTask(context, service, wakeLock).execute(latitude, longitude, precisao, contaEmailDispositivo, deviceId,
						emailParaEnviar, via, "" + tentativas);
				return;

			} else {
				Toast.makeText(context, "ERRO ao Atualizar localiza\u00e7\u00e3o (Retorno):" + resultado, Toast.LENGTH_SHORT).show();
			}
		}
		// The service is stopped before the wake lock is released, and a failed release is ignored
		// so the task still ends.
		service.stopSelf();
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (Throwable th) {

			}
		}

	}
}
