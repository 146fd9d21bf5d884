package br.com.galdavio.android.antifurtolite.webservice;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Cliente http para android chamando Webservices SOAP
 * @see HttpTransportSE
 */

public class AntiFurtoHttpTransport extends HttpTransportSE {
	
	private static final String CATEGORIA = "AntiFurto"; 
	
	public AntiFurtoHttpTransport(String url) {
		super(url);
	}

	@Override
	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		
		byte[] data = createRequestData(envelope);
		// O envelope pode conter senhas; registra apenas o tamanho
		Log.i(CATEGORIA, "Envelope: " + data.length + " bytes");

		super.call(soapAction, envelope);
	}
}
