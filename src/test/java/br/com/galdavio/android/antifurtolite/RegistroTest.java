/*
 * Drives RegistroActivity through its form. The helper registrar fills the four fields and clicks
 * the access button. Each test then checks toasts, the id stored by the GCMRegistrar stub, the
 * app's preferences, and the fake server's accounts, devices and call log. The class extends
 * Ambiente and uses its email, deviceId and servidor, and it waits with esperar on a condition
 * wherever the work does not finish inside the click. The cases covered are form validation, a
 * device with no account, a full registration that lands on AntiFurtoActivity, replacement of an
 * old GCM id, repeated server refusals, and an e-mail the server already knows.
 */
package br.com.galdavio.android.antifurtolite;

import static br.com.galdavio.android.antifurtolite.Ambiente.esperar;
import static br.com.galdavio.android.antifurtolite.Ambiente.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;

import br.com.galdavio.android.antifurtolite.observer.RegistroObserver;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest extends Ambiente {

	/**
	 * Each call sets up a fresh activity, so it starts from empty fields; the click starts
	 * whatever the activity does with the form.
	 */
	private RegistroActivity registrar(String usuario, String senha, String emailSenha, String confirma) {
		RegistroActivity a = Robolectric.setupActivity(RegistroActivity.class);
		((EditText) a.findViewById(R.id.Registro_edtUsuario)).setText(usuario);
		((EditText) a.findViewById(R.id.Registro_edtSenha)).setText(senha);
		((EditText) a.findViewById(R.id.Registro_edtEmailSenha)).setText(emailSenha);
		((EditText) a.findViewById(R.id.Registro_edtConfirma)).setText(confirma);
		a.findViewById(R.id.Registro_btnAcessar).performClick();
		return a;
	}

	private static String texto(int id) {
		return Ambiente.app().getString(id);
	}

	@Test
	public void camposConferidosNaOrdem() {
		// The checks run in a fixed order and report only the first failure. A blank user e-mail
		// is reported before the password is looked at, and each later call fixes one more field
		// to reach the next message.
		registrar(" ", "", "", "");
		assertEquals(texto(R.string.email_acesso_invalido), ShadowToast.getTextOfLatestToast());
		registrar("a@b.c", "", "", "");
		assertEquals(texto(R.string.senha_invalida), ShadowToast.getTextOfLatestToast());
		registrar("a@b.c", "x", "", "");
		assertEquals(texto(R.string.email_senha_invalido), ShadowToast.getTextOfLatestToast());
		registrar("a@b.c", "x", "e@b.c", "");
		assertEquals(texto(R.string.informe_confirmacao_senha), ShadowToast.getTextOfLatestToast());
		registrar("a@b.c", "x", "e@b.c", "y");
		assertEquals(texto(R.string.confirmacao_senha_diferente), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next assertion see a toast from this call, not the
		// identical message left by the previous one.
		ShadowToast.reset();
		// The confirmation is compared case-sensitively, so "Xy" against "xy" still fails.
		registrar("a@b.c", "Xy", "e@b.c", "xy");
		assertEquals(texto(R.string.confirmacao_senha_diferente), ShadowToast.getTextOfLatestToast());
		// No rejected form reached GCM registration, so the stub still returns its empty default.
		assertEquals("", GCMRegistrar.getRegistrationId(Ambiente.app()));
	}

	@Test
	public void semContaNoAparelhoPedeParaAdicionar() {
		// With no accounts on the device, the activity asks for one before registering. The
		// positive button leads to the system's add-account screen.
		shadowOf(android.accounts.AccountManager.get(Ambiente.app())).removeAllAccounts();
		RegistroActivity a = Robolectric.setupActivity(RegistroActivity.class);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(texto(R.string.para_registrar), shadowOf(dialogo).getMessage());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets anything the click posted to the main looper run before the started activity
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void registroCompletoAteATelaPrincipal() throws Exception {
		List<String> senhasGravadas = new ArrayList<String>();
		// Records every value written to senha_user, so the test can prove the typed password
		// never reached the preferences, even for a moment.
		SharedPreferences.OnSharedPreferenceChangeListener ouvinte = (p, chave) -> {
			if ("senha_user".equals(chave)) {
				senhasGravadas.add(p.getString(chave, null));
			}
		};
		prefs().registerOnSharedPreferenceChangeListener(ouvinte);
		RegistroActivity a = registrar(email, "s3nha", "extra@exemplo.com", "s3nha");
		// Registration does not finish inside the click, so esperar waits until the activity has
		// started its next screen.
		esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(AntiFurtoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(texto(R.string.registrado_sucesso), ShadowToast.getTextOfLatestToast());
		// The server account holds the password and the extra e-mail, while the device record
		// links the new GCM id to this e-mail.
		assertEquals("s3nha", servidor.conta(email).get("senha"));
		assertEquals("extra@exemplo.com", servidor.conta(email).get("emailSenha"));
		String regId = GCMRegistrar.getRegistrationId(Ambiente.app());
		assertTrue(regId.startsWith("APA91"));
		assertEquals(regId, servidor.dispositivo(deviceId).get("idRegistro"));
		assertEquals(email, servidor.dispositivo(deviceId).get("email"));
		assertEquals(email, prefs().getString("email_user", null));
		assertEquals("extra@exemplo.com", prefs().getString("email_senha", null));
		// senha_user ends as an empty string, not null, and the recorded values show that "s3nha"
		// was never stored there.
		assertEquals("", prefs().getString("senha_user", null));
		assertFalse(senhasGravadas.contains("s3nha"));

		// Once registered, Main routes to AcessoActivity, as it does in MainTest with a planted
		// id.
		Intent depois = shadowOf(Robolectric.setupActivity(Main.class)).getNextStartedActivity();
		assertEquals(AcessoActivity.class.getName(), depois.getComponent().getClassName());
	}

	@Test
	public void registroNovoDesfazOIdAntigo() throws Exception {
		// An id planted before registration must be replaced, so the test expects a different id
		// both locally and on the server.
		Ambiente.app().getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "APA91antigo").commit();
		// a senha termina com espaco, igual nos dois campos
		RegistroActivity a = registrar(email, "s3nha ", "extra@exemplo.com", "s3nha ");
		esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
		String regId = GCMRegistrar.getRegistrationId(Ambiente.app());
		assertNotEquals("APA91antigo", regId);
		assertEquals(regId, servidor.dispositivo(deviceId).get("idRegistro"));
		assertEquals(texto(R.string.registrado_sucesso), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registroRecusadoAvisaUmaVezNaSextaTentativa() throws Exception {
		// Per the asserts below, an existing account made with another password, plus this e-mail
		// in preferences, is a state in which the device registration ends in ERRO.
		new UsuarioService("https://webservice.example/services/UsuarioService").registrar(email, "outra", "APA91y");
		prefs().edit().putString("email_user", email).commit();
		List<Long> avisos = new ArrayList<Long>();
		// Each notification records how many registrarCompleto calls for this device the server
		// log holds at that moment. A single entry of 6 means the observer was told once, after
		// the sixth attempt, not after each refusal.
		Observer observador = (o, dado) -> avisos.add(servidor.log().stream()
				.filter(l -> l.startsWith("registrarCompleto ") && l.contains(deviceId)).count());
		RegistroObserver.getInstance().addObserver(observador);
		try {
			GCMRegistrar.register(Ambiente.app(), "YOUR_GCM_SENDER_ID");
			esperar(() -> !avisos.isEmpty());
		} finally {
			// RegistroObserver.getInstance() returns a shared instance, so the observer is removed
			// in finally to keep it from firing in later tests.
			RegistroObserver.getInstance().deleteObserver(observador);
		}
		assertEquals(Arrays.asList(6L), avisos);
		assertFalse(RegistroObserver.getInstance().isRegistrado());
		assertEquals("ERRO", RegistroObserver.getInstance().getRetorno());
	}

	@Test
	public void emailJaConhecidoNaoRegistra() throws Exception {
		// The server already knows this e-mail, so the activity stops after verificaEmail: no GCM
		// id, no stored e-mail and no device record.
		new UsuarioService("https://webservice.example/services/UsuarioService").registrar(email, "outra", "APA91y");
		registrar(email, "s3nha", "extra@exemplo.com", "s3nha");
		// Waits until the check has reached the server and the latest dialog has closed, so the
		// asserts don't run while the activity is still working.
		esperar(() -> servidor.log().contains("verificaEmail {email=" + email + "}") && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", GCMRegistrar.getRegistrationId(Ambiente.app()));
		assertNull(prefs().getString("email_user", null));
		assertNull(servidor.dispositivo(deviceId));
	}
}
