/*
 * Replacement for the app's UsuarioService web service, which can't be had here: a SOAP 1.1
 * server over HTTPS on 127.0.0.1, path /services/UsuarioService, namespace urn:UsuarioService,
 * that keeps accounts and devices in memory and logs every call; the e-mails enviarEmail "sends"
 * go to the log. Its key is the JVM's javax.net.ssl.keyStore (the build makes target/servidor.p12
 * for the app's host names). The port it is given takes the HTTPS proxy's CONNECT and tunnels every
 * host to it, so the JVM settings https.proxyHost/https.proxyPort point the app's host names at it.
 * Start it alone with: java -Djavax.net.ssl.keyStore=target/servidor.p12
 * -Djavax.net.ssl.keyStorePassword=servidor -cp target/classes servidor.ServidorUsuarioService PORT
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The constructor starts the HTTPS server on a free loopback port and the tunnel on the given one;
 * aceitar gives each connection a conectar thread, which skips the CONNECT headers up to the first
 * CRLFCRLF, answers 200, then copies bytes both ways, each direction half-closing its target when
 * its source ends. atender takes the SOAP Body's first element as the operation and its child
 * elements as parameters (xsi:nil gives null), and wraps executar's result in a return element or
 * any exception in a 500 Fault. executar, conta, dispositivo and log share the object's lock, so
 * the maps, log and proximoId change one call at a time.
 */
public class ServidorUsuarioService {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private final HttpsServer https;
	private final ServerSocket tunel;
	private final Map<String, Map<String, String>> contas = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> dispositivos = new LinkedHashMap<String, Map<String, String>>();
	private final List<String> log = new ArrayList<String>();
	private int proximoId = 1;

	public ServidorUsuarioService(int porta) throws IOException, GeneralSecurityException {
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/services/UsuarioService", this::atender);
		https.start();
		tunel = new ServerSocket(porta, 50, InetAddress.getByName("127.0.0.1"));
		Thread aceitar = new Thread(this::aceitar);
		aceitar.setDaemon(true);
		aceitar.start();
	}

	public static void main(String[] args) throws Exception {
		ServidorUsuarioService s = new ServidorUsuarioService(Integer.parseInt(args[0]));
		System.out.println("UsuarioService: proxy HTTPS 127.0.0.1:" + s.porta() + ", caminho /services/UsuarioService");
	}

	/** The port of the HTTPS proxy that leads to this server. */
	public int porta() {
		return tunel.getLocalPort();
	}

	private void aceitar() {
		try {
			while (true) {
				Socket cliente = tunel.accept();
				new Thread(() -> conectar(cliente)).start();
			}
		} catch (IOException e) {
			// o soquete fechou
		}
	}

	/** Answers the CONNECT request, whatever host it names, and tunnels the bytes to the HTTPS server. */
	private void conectar(Socket cliente) {
		try (Socket c = cliente; Socket s = new Socket("127.0.0.1", https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			int fim = 0;
			for (int b; fim < 4 && (b = in.read()) >= 0;) {
				fim = b == "\r\n".charAt(fim % 2) ? fim + 1 : b == '\r' ? 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread volta = new Thread(() -> copiar(s, c));
			volta.start();
			copiar(c, s);
			volta.join();
		} catch (IOException | InterruptedException e) {
			// o cliente desistiu
		}
	}

	private static void copiar(Socket de, Socket para) {
		try {
			de.getInputStream().transferTo(para.getOutputStream());
			para.shutdownOutput();
		} catch (IOException e) {
			// a outra ponta fechou
		}
	}

	public synchronized Map<String, String> conta(String email) {
		return contas.get(email);
	}

	public synchronized Map<String, String> dispositivo(String deviceId) {
		return dispositivos.get(deviceId);
	}

	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	private void atender(HttpExchange troca) throws IOException {
		int status = 200;
		String corpo;
		try {
			Element root = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(troca.getRequestBody())
					.getDocumentElement();
			Element metodo = filho((Element) root.getElementsByTagNameNS(ENV, "Body").item(0));
			Map<String, String> p = new LinkedHashMap<String, String>();
			for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					p.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
				}
			}
			String operacao = metodo.getLocalName();
			String valor = executar(operacao, p);
			corpo = "<ns:" + operacao + "Response xmlns:ns=\"urn:UsuarioService\"><return>" + escapar(valor) + "</return></ns:"
					+ operacao + "Response>";
		} catch (Exception e) {
			status = 500;
			corpo = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escapar(String.valueOf(e.getMessage()))
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] resposta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
				+ "\"><soapenv:Body>" + corpo + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		troca.sendResponseHeaders(status, resposta.length);
		OutputStream out = troca.getResponseBody();
		out.write(resposta);
		out.close();
	}

	private synchronized String executar(String operacao, Map<String, String> p) {
		Map<String, String> semSenha = new LinkedHashMap<String, String>(p);
		semSenha.remove("senha");
		log.add(operacao + " " + semSenha);
		Map<String, String> conta = contas.get(p.get("email"));
		Map<String, String> disp = dispositivos.get(p.containsKey("deviceID") ? p.get("deviceID") : p.get("deviceId"));
		switch (operacao) {
		case "verificaEmail":
			return conta != null ? "SUCESSO" : "ERRO";
		case "loginMobile_2":
			return conta != null && conta.get("senha").equals(p.get("senha")) ? "SUCESSO" : "ERRO";
		case "registrar":
			if (conta == null) {
				conta = novaConta(p.get("email"), p.get("senha"), "");
			} else if (!conta.get("senha").equals(p.get("senha"))) {
				return "ERRO";
			}
			conta.put("idRegistro", p.get("idRegistro"));
			return "SUCESSO";
		case "registrarCompleto":
			String email = p.get("email");
			if (conta == null) {
				conta = novaConta(email, p.get("senha"), p.get("emailSenha"));
			} else if (!conta.get("senha").equals(p.get("senha"))
					&& !(vazio(p.get("senha")) && disp != null && email.equals(disp.get("email")))) {
				return "ERRO";
			}
			if (disp == null) {
				disp = new HashMap<String, String>();
				disp.put("id", String.valueOf(proximoId++));
				dispositivos.put(p.get("deviceId"), disp);
			}
			p.remove("senha");
			disp.putAll(p);
			return "SUCESSO";
		case "getRegistroDispositivo":
			return disp != null ? disp.get("idRegistro") : "ERRO";
		case "verificaDispositivo":
			return disp != null ? "SUCESSO" : "ERRO";
		case "atualizaRegistroID_GCM":
		case "atualizaLocalizacao":
		case "atualizarDados":
			if (disp == null) {
				return "ERRO";
			}
			disp.putAll(p);
			return "SUCESSO";
		case "atualizarEmailSenha":
			if (disp == null) {
				return "ERRO";
			}
			contas.get(disp.get("email")).put("emailSenha", p.get("emailSenha"));
			return "SUCESSO";
		case "enviarEmail":
			if (vazio(p.get("para"))) {
				return "ERRO";
			}
			log.add("E-mail para " + p.get("para") + " | " + p.get("assunto") + " | " + p.get("texto"));
			return "SUCESSO";
		case "excluir":
			return dispositivos.values().removeIf(d -> d.get("id").equals(p.get("id"))) ? "SUCESSO" : "ERRO";
		case "servidorOnLine":
			return "SUCESSO";
		default:
			throw new IllegalArgumentException("Operacao desconhecida: " + operacao);
		}
	}

	private Map<String, String> novaConta(String email, String senha, String emailSenha) {
		Map<String, String> conta = new HashMap<String, String>();
		conta.put("senha", senha == null ? "" : senha);
		conta.put("emailSenha", emailSenha);
		contas.put(email, conta);
		return conta;
	}

	private static boolean vazio(String s) {
		return s == null || s.isEmpty();
	}

	private static Element filho(Element pai) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
