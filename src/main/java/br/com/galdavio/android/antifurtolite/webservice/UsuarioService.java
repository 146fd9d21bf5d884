/*
 * Wraps each operation of the user SOAP web service in its own method, and every method follows
 * the same steps. It builds a SoapObject in the urn:UsuarioService namespace named after the
 * operation, wraps it in a SOAP 1.1 SoapSerializationEnvelope, posts it through a new
 * AntiFurtoHttpTransport to the constructor's url with an empty SOAPAction, and returns the
 * response's toString. Failure handling differs: some methods declare IOException and
 * XmlPullParserException and let them reach the caller, while the rest catch both and return text
 * starting with "ERRO: ". Callers of those must inspect the string instead of catching. Apart from
 * url, no state survives between calls.
 */
package br.com.galdavio.android.antifurtolite.webservice;

import android.content.Context;
import android.util.Log;

import br.com.galdavio.android.antifurtolite.util.Util;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Classe que faz comunicação com WebService Usuário
 * @see Config
 */
public class UsuarioService {
	/**
	 * Log tag used by every method. Each call logs the url before sending and the raw response
	 * after it.
	 */
	private static final String TAG = "ID";
	/**
	 * Fixed at construction. Each method creates its own transport on it, so no connection object
	 * is kept between calls.
	 */
	private final String url;

	public UsuarioService(String url) {
		this.url = url;
	}

	public String verificaEmail(String email) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "verificaEmail";

		// Starts as an empty string and is replaced only after getResponse returns. Nothing after
		// that line throws a caught exception, so in the error text it adds nothing. A failure
		// therefore reads as "ERRO: " plus the exception message, for example "ERRO: timeout", or
		// "ERRO: null" when the exception carries no message.
		Object resposta = "";

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("email", email);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			// The SOAPAction is empty; the operation is identified only by the request element's
			// name and namespace.
			http.call("", envelope);

			// Only the toString of whatever getResponse yields reaches the caller, so typed
			// replies arrive as text.
			resposta = envelope.getResponse();
			Log.i(TAG, "Registrar: " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();

	}

	/**
	 * Chama o metodo excluir do WebService do AntiFurtoDroid
	 * 
	 * @param id
	 *            Id do registro a excluir
	 */
	public String apagarRegistro(int id)
			throws IOException, XmlPullParserException {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "excluir";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// The id is sent as an int property rather than a string. Transport and parse failures
		// propagate to the caller instead of becoming an ERRO string.
		request.addProperty("id", id);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		Log.i(TAG, "Chamando WebService: " + url);
		HttpTransportSE http = new AntiFurtoHttpTransport(url);
		http.call("", envelope);

		Object resposta = envelope.getResponse();
		Log.i(TAG, "Registrar: " + resposta);
		return resposta.toString();
	}

	/**
	 * Chama o metodo registrar do WebService do AntiFurtoDroid
	 * 
	 * @param idRegistro
	 *            Id de registro do GCM
	 * @return Resposta do servidor
	 */
	public String registrar(String email, String senha, String idRegistro)
			throws IOException, XmlPullParserException {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "registrar";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("email", email);
		request.addProperty("senha", senha);
		// The three values go unchanged in this order. Unlike the overload below, nothing is
		// defaulted and no device data is added.
		request.addProperty("idRegistro", idRegistro);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		Log.i(TAG, "Chamando WebService: " + url);
		HttpTransportSE http = new AntiFurtoHttpTransport(url);
		http.call("", envelope);

		Object resposta = envelope.getResponse();
		Log.i(TAG, "Registrar: " + resposta);
		return resposta.toString();
	}

	/**
	 * Registra / autentica o usuario enviando os dados completos do
	 * dispositivo (metodo registrarCompleto)
	 * 
	 * @param deviceId
	 *            Se nulo, usa o androidId
	 */
	public String registrar(Context context, String email, String senha,
			String idRegistro, String emailEsqueceuSenha, String nroTelefone,
			String deviceId, String simSerialNumber,
			String networkOperatorName, String androidId, String versaoName,
			String codigo, String bateria, String contaEmailDispositivo,
			String modelo, String lingua, String versaoAndroid) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "registrarCompleto";

		// Errors in this overload come back as ERRO text, with the same empty prefix described for
		// verificaEmail.
		Object resposta = "";

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			// codigo must parse as a decimal int, so "42" is sent as 42. A null or non-numeric
			// codigo throws NumberFormatException. That is not one of the caught types, so it
			// escapes the method instead of returning an ERRO string.
			request.addProperty("codigo", Integer.parseInt(codigo));
			request.addProperty("email", email);
			request.addProperty("senha", senha);
			request.addProperty("idRegistro", idRegistro);
			// The app field is always LITE for registrations made through this method.
			request.addProperty("app", "LITE");
			request.addProperty("versao", versaoName);
			// datahora is the client's clock from Util.getDateTime at the moment the request is
			// built.
			request.addProperty("datahora", Util.getDateTime());
			// A null phone number, SIM serial or operator name is sent as an empty string. A null
			// deviceId instead falls back to androidId, so a null deviceId with androidId "a1b2"
			// sends "a1b2".
			request.addProperty("nroTelefone", (nroTelefone == null ? ""
					: nroTelefone));
			request.addProperty("deviceId", (deviceId != null ? deviceId
					: androidId));
			request.addProperty("simSerialNumber",
					(simSerialNumber == null ? "" : simSerialNumber));
			request.addProperty("networkOperatorName",
					(networkOperatorName == null ? "" : networkOperatorName));
			// From here on, values are passed through unchanged, with no null substitution.
			request.addProperty("modelo", modelo);
			request.addProperty("lingua", lingua);
			request.addProperty("bateria", bateria);
			request.addProperty("versaoAndroid", versaoAndroid);
			request.addProperty("emailVinculado", contaEmailDispositivo);
			// emailEsqueceuSenha is sent under the property name emailSenha, and
			// contaEmailDispositivo under emailVinculado.
			request.addProperty("emailSenha", emailEsqueceuSenha);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			resposta = envelope.getResponse();
			Log.i(TAG, "Registrar: " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

	/**
	 * Chama o metodo atualizaRegistroID_GCM do WebService do AntiFurtoDroid
	 * 
	 * @param idRegistro
	 *            GCM ID
	 */
	public String atualizaRegistroID_GCM(String deviceID, String emailVinculado,
			String aplicativo, String idRegistro) 		
			throws IOException, XmlPullParserException {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "atualizaRegistroID_GCM";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Here the property name is deviceID with a capital D, while registrarCompleto,
		// atualizarDados and atualizarEmailSenha use deviceId. XML names are case-sensitive, so
		// each spelling must stay as it is.
		request.addProperty("deviceID", deviceID);
		request.addProperty("emailVinculado", emailVinculado);
		request.addProperty("aplicativo", aplicativo);
		request.addProperty("idRegistro", idRegistro);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		Log.i(TAG, "Chamando WebService: " + url);
		HttpTransportSE http = new AntiFurtoHttpTransport(url);
		// Failures propagate as checked exceptions, so the caller decides how to react to a lost
		// connection.
		http.call("", envelope);

		Object resposta = envelope.getResponse();
		Log.i(TAG, "Atualiza Registro C2DM: " + resposta);
		return resposta.toString();
	}

	/**
	 * Usa o WebService do servidor para atualizar a localização
	 */
	public String atualizaLocalizacao(String deviceID, String emailVinculado,
			String aplicativo, String latitude, String longitude,
			float accuracy, String tipo) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "atualizaLocalizacao";

		Object resposta = "";

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("deviceID", deviceID);
			request.addProperty("emailVinculado", emailVinculado);
			request.addProperty("aplicativo", aplicativo);
			// Latitude and longitude pass through as the strings received, so their formatting and
			// precision are set by the caller.
			request.addProperty("latitude", latitude);
			request.addProperty("longitude", longitude);
			request.addProperty("datahora", Util.getDateTime());
			// accuracy is converted with String.valueOf, so 12.5f becomes "12.5" and 10f becomes
			// "10.0".
			request.addProperty("accuracy", String.valueOf(accuracy));
			// tipo is forwarded unchanged; this method gives it no meaning.
			request.addProperty("tipo", tipo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			resposta = envelope.getResponse();
			Log.i(TAG, "Atualiza Localizacao Server: " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

	/**
	 * Chama o metodo servidorOnLine do WebService do AntiFurtoDroid
	 */
	public String servidorOnLine() throws IOException, XmlPullParserException {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "servidorOnLine";

		// The request has no properties; only the operation name is sent.
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		Log.i(TAG, "Chamando WebService: " + url);
		HttpTransportSE http = new AntiFurtoHttpTransport(url);
		// Unlike verificaDispositivo, a network or parse failure throws here instead of returning
		// text. A caller can therefore tell an unreachable server apart from any reply the server
		// sends.
		http.call("", envelope);

		Object resposta = envelope.getResponse();
		Log.i(TAG, "Retorno Servidor OnLine : " + resposta);
		return resposta.toString();
	}

	/**
	 * Método para simples verificar se o dispositivo existe no servidor da Web
	 */
	public String verificaDispositivo(String deviceID,
			String emailVinculado, String aplicativo) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "verificaDispositivo";

		Object resposta = "";		

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("deviceID", deviceID);
			request.addProperty("emailVinculado", emailVinculado);
			request.addProperty("aplicativo", aplicativo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			resposta = envelope.getResponse();
			Log.i(TAG, "Retorno Verifica Dispositivo : " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

	/**
	 * Login mobile (metodo loginMobile_2) para o aplicativo LITE
	 */
	public String loginMobile(String email, String senha,
			String deviceID, String emailVinculado) 
			throws IOException, XmlPullParserException {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "loginMobile_2";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("email", email);
		request.addProperty("senha", senha);
		request.addProperty("deviceID", deviceID);
		request.addProperty("emailVinculado", emailVinculado);
		// aplicativo is always LITE here, while the other device methods take it as a parameter.
		request.addProperty("aplicativo", "LITE");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		Log.i(TAG, "Chamando WebService: " + url);
		HttpTransportSE http = new AntiFurtoHttpTransport(url);
		// Exceptions propagate, so a failed login surfaces as IOException or
		// XmlPullParserException, not as an ERRO string.
		http.call("", envelope);

		Object resposta = envelope.getResponse();
		Log.i(TAG, "Retorno Verifica Dispositivo : " + resposta);
		return resposta.toString();
	}

	/**
	 * Recupera do servidor o registro deste dispositivo
	 */
	public String getRegistroDispositivo(String deviceID,
			String emailVinculado, String aplicativo) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "getRegistroDispositivo";

		Object resposta = "";		

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Same three identifying properties as verificaDispositivo; only the operation name
			// differs.
			request.addProperty("deviceID", deviceID);
			request.addProperty("emailVinculado", emailVinculado);
			request.addProperty("aplicativo", aplicativo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			// The stored record comes back as the response's toString, so any structure in it must
			// be parsed by the caller.
			resposta = envelope.getResponse();
			Log.i(TAG, "Retorno Verifica Dispositivo : " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

	/**
	 * Enviar email para o usuario
	 */
	public String enviarEmail(String para, String assunto, String conteudoHTML,
			String texto) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "enviarEmail";

		Object resposta = "";		

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// The HTML and plain-text bodies are sent as separate properties, unchanged.
			request.addProperty("para", para);
			request.addProperty("assunto", assunto);
			request.addProperty("conteudoHTML", conteudoHTML);
			request.addProperty("texto", texto);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			resposta = envelope.getResponse();
			Log.i(TAG, "Retorno Email : " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

	/**
	 * Envia ao servidor os dados atuais do dispositivo
	 */
	public String atualizarDados(Context context, String nroTelefone,
			String deviceId, String simSerialNumber,
			String networkOperatorName, String aplicativo, String bateria,
			String contaEmailDispositivo) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "atualizarDados";

		Object resposta = "";		

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Unlike registrarCompleto, these values get no null replacement, and deviceId has no
			// androidId fallback.
			request.addProperty("nroTelefone", nroTelefone);
			request.addProperty("deviceId", deviceId);
			request.addProperty("simSerialNumber", simSerialNumber);
			request.addProperty("networkOperatorName", networkOperatorName);
			request.addProperty("aplicativo", aplicativo);
			request.addProperty("bateria", bateria);
			// The device account goes under contaEmailDispositivo here, whereas registrarCompleto
			// sends the same kind of value as emailVinculado.
			request.addProperty("contaEmailDispositivo", contaEmailDispositivo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			resposta = envelope.getResponse();
			Log.i(TAG, "Retorno Email : " + resposta);

		} catch (IOException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

	/**
	 * Webservice para trocar o Email e Senha do dispositivo
	 */
	public String atualizarEmailSenha(Context context, String deviceId,
			String aplicativo, String contaEmailDispositivo, String emailSenha) {
		final String NAMESPACE = "urn:UsuarioService";
		final String METHOD_NAME = "atualizarEmailSenha";

		Object resposta = "";

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Each of the four values is forwarded unchanged, with no defaults applied.
			request.addProperty("deviceId", deviceId);
			request.addProperty("aplicativo", aplicativo);
			request.addProperty("contaEmailDispositivo", contaEmailDispositivo);
			request.addProperty("emailSenha", emailSenha);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			Log.i(TAG, "Chamando WebService: " + url);
			HttpTransportSE http = new AntiFurtoHttpTransport(url);
			http.call("", envelope);

			resposta = envelope.getResponse();
			Log.i(TAG, "Retorno Email : " + resposta);

		} catch (IOException e) {
			// As in the other catching methods, resposta is still empty here, so the result is
			// "ERRO: " followed by the exception message.
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "ERRO: " + resposta.toString() + e.getMessage();
		}
		return resposta.toString();
	}

}
