/*
 * Replacement for the ksoap2 SOAP client: posts the envelope over HTTP with its SOAPAction
 * header and puts the answer's value in envelope.bodyIn. A SOAP fault or an HTTP error is
 * thrown as an IOException, an answer that is not XML as an XmlPullParserException.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	protected byte[] createRequestData(SoapEnvelope envelope) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\" xmlns:i=\"").append(SoapEnvelope.XSI)
				.append("\"><v:Body>");
		((SoapObject) envelope.bodyOut).write(xml);
		xml.append("</v:Body></v:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] data = createRequestData(envelope);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setFixedLengthStreamingMode(data.length);
			OutputStream out = con.getOutputStream();
			out.write(data);
			out.close();
			int status = con.getResponseCode();
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			// bodyIn gets the answer's value as a plain String, while ksoap2 stores the parsed
			// response there as a SoapObject, or a SoapFault.
			envelope.bodyIn = parse(readAll(in), status);
		} finally {
			con.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	private static Object parse(byte[] answer, int status) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
		} catch (SAXException e) {
			if (status >= 400) {
				throw new IOException("HTTP " + status);
			}
			throw new XmlPullParserException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		Element body = (Element) root.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		Element response = body == null ? null : child(body);
		if (response == null) {
			throw new IOException("HTTP " + status + ": resposta SOAP sem corpo");
		}
		if (SoapEnvelope.ENV.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName())) {
			Node fault = response.getElementsByTagName("faultstring").item(0);
			throw new IOException(fault == null ? "SOAP Fault" : fault.getTextContent());
		}
		if (status >= 400) {
			throw new IOException("HTTP " + status);
		}
		Element value = child(response);
		return value == null ? response.getTextContent() : value.getTextContent();
	}

	private static Element child(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
