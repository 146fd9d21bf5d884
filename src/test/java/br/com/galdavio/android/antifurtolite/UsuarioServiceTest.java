/*
 * Calls UsuarioService directly against the fake server from Ambiente.servidor(). One test walks
 * an account and a device through the SOAP operations, each answering SUCESSO or ERRO. The other
 * points at an unknown path to show how HTTP errors come back.
 */
package br.com.galdavio.android.antifurtolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorUsuarioService;

/** The web-service calls that no screen reaches, and an HTTP error. */
@RunWith(RobolectricTestRunner.class)
public class UsuarioServiceTest {
	private final UsuarioService ws = new UsuarioService("https://webservice.example/services/UsuarioService");

	@Test
	public void operacoesSemTela() throws Exception {
		ServidorUsuarioService servidor = Ambiente.servidor();
		// A nanoTime suffix gives a new e-mail each run, so the first registrar succeeds and a
		// second one with another password gets ERRO.
		String email = "ws" + System.nanoTime() + "@exemplo.com";
		String id = Ambiente.aparelho();
		assertEquals("SUCESSO", ws.servidorOnLine());
		assertEquals("SUCESSO", ws.registrar(email, "s3nha", "APA91a"));
		assertEquals("ERRO", ws.registrar(email, "errada", "APA91a"));
		// The device is unknown until Ambiente.registrado adds it.
		assertEquals("ERRO", ws.verificaDispositivo(id, email, "LITE"));
		assertEquals("SUCESSO", Ambiente.registrado(email, id, "APA91b"));
		assertEquals("SUCESSO", ws.verificaDispositivo(id, email, "LITE"));
		assertEquals("SUCESSO", ws.atualizaRegistroID_GCM(id, email, "LITE", "APA91c"));
		assertEquals("APA91c", ws.getRegistroDispositivo(id, email, "LITE"));
		// apagarRegistro takes the server's numeric record id, read from the device record. After
		// it, a second delete and a lookup both give ERRO.
		int numero = Integer.parseInt(servidor.dispositivo(id).get("id"));
		assertEquals("SUCESSO", ws.apagarRegistro(numero));
		assertEquals("ERRO", ws.apagarRegistro(numero));
		assertEquals("ERRO", ws.getRegistroDispositivo(id, email, "LITE"));
	}

	@Test
	public void erroHttpViraErro() throws Exception {
		Ambiente.servidor();
		UsuarioService errado = new UsuarioService("https://webservice.example/services/Nenhum");
		// The two calls fail differently: verificaEmail returns a string starting "ERRO: ", while
		// servidorOnLine throws an IOException whose message names status 404.
		assertTrue(errado.verificaEmail("a@b.c").startsWith("ERRO: "));
		try {
			errado.servidorOnLine();
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}
}
