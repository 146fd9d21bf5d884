/*
 * Robolectric tests of the login screen against Ambiente's local server. A correct password opens
 * AntiFurtoActivity and stores the e-mail, and wrong or empty input shows the matching toast. A
 * failed connection closes the progress dialog, no network shows the connection dialog, and the
 * help button opens AjudaActivity.
 */
package br.com.galdavio.android.antifurtolite;

import static br.com.galdavio.android.antifurtolite.Ambiente.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import br.com.galdavio.android.antifurtolite.activity.AjudaActivity;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcessoTest extends Ambiente {

	@Before
	public void antes() throws Exception {
		// Creates this test's account with the password "segredo". Requests reach the local server
		// because Ambiente points the HTTPS proxy at it.
		new UsuarioService("https://ws.example/services/UsuarioService").registrar(email, "segredo", "APA91z");
	}

	private AcessoActivity acessar(String usuario, String senha) {
		AcessoActivity a = Robolectric.setupActivity(AcessoActivity.class);
		((EditText) a.findViewById(R.id.Acesso_edtEmail)).setText(usuario);
		((EditText) a.findViewById(R.id.Acesso_edtSenha)).setText(senha);
		// The click starts the login. Server answers arrive asynchronously, so callers wait with
		// Ambiente.esperar.
		a.findViewById(R.id.Acesso_btnAcessar).performClick();
		return a;
	}

	@Test
	public void senhaCertaAbreATelaPrincipal() throws Exception {
		AcessoActivity a = acessar(email, "segredo");
		Ambiente.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(AntiFurtoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(email, Ambiente.prefs().getString("email_user", null));
	}

	@Test
	public void senhaErradaOuCamposVazios() throws Exception {
		acessar(email, "errada");
		String invalidos = app().getString(R.string.email_senha_invalidos);
		Ambiente.esperar(() -> invalidos.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Ambiente.prefs().getString("email_user", null));
		// Empty fields are asserted right after the click, without waiting, so these checks happen
		// before any request is made.
		acessar("", "x");
		assertEquals(app().getString(R.string.informar_email_acesso), ShadowToast.getTextOfLatestToast());
		acessar(email, "");
		assertEquals(app().getString(R.string.senha_invalida), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void falhaNaChamadaFechaOProgresso() throws Exception {
		String porta = System.getProperty("https.proxyPort");
		// Opening and closing a socket on port 0 yields a port with nothing listening on it, so
		// the proxied call fails to connect.
		try (ServerSocket livre = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(livre.getLocalPort()));
		}
		try {
			acessar(email, "segredo");
			Ambiente.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erro Login"));
		} finally {
			// Restored in finally so that later tests still reach the local server.
			System.setProperty("https.proxyPort", porta);
		}
		// Checked only after the error toast, so the failure path has already run.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void semConexaoMostraODialogoDoWifi() {
		// A null active network makes Util.verificaConexao report no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		acessar(email, "segredo");
		assertEquals(app().getString(R.string.problema_conexao), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void botaoDeAjuda() {
		AcessoActivity a = Robolectric.setupActivity(AcessoActivity.class);
		a.findViewById(R.id.Acesso_BtnAjuda).performClick();
		assertEquals(AjudaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
