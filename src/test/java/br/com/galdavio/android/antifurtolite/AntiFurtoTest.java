/*
 * Robolectric tests of the main screen. They cover the device-admin request and its refusal, and
 * the check of the phone's push id against the server's copy, with re-registration when the two
 * differ or the phone has none. They also cover the error for a device not linked to the account,
 * the low-battery data send and its six attempts, the menu buttons, and the rating dialog shown on
 * back. Each test starts logged in, with the battery at 80 and a fresh phone from Ambiente.
 */
package br.com.galdavio.android.antifurtolite;

import static br.com.galdavio.android.antifurtolite.Ambiente.app;
import static br.com.galdavio.android.antifurtolite.Ambiente.esperar;
import static br.com.galdavio.android.antifurtolite.Ambiente.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import br.com.galdavio.android.antifurtolite.activity.MenuActivity;
import br.com.galdavio.android.antifurtolite.receiver.DeviceAdmin;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiFurtoTest extends Ambiente {

	@Before
	public void antes() throws Exception {
		// Sets the logged-in account and a battery level above the 20% threshold, so no data send
		// starts by itself.
		prefs().edit().putString("email_user", email).commit();
		bateria(80);
	}

	/** The device registered on the server with the given push id, which the phone also holds. */
	private void registrado(String idNoServidor, String idNoAparelho) {
		assertEquals("SUCESSO", Ambiente.registrado(email, deviceId, idNoServidor));
		// Writes the phone-side push id into the preference file that the tests read back through
		// GCMRegistrar.getRegistrationId.
		app().getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", idNoAparelho).commit();
	}

	private static void bateria(int nivel) {
		// The broadcast is sticky, so Util.nivelBateria's registerReceiver(null, ...) sees it.
		// With scale 100 the level is the percent.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, nivel)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	private static AntiFurtoActivity comAdmin() {
		// An active DeviceAdmin lets the activity skip the admin request.
		shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app(), DeviceAdmin.class));
		return Robolectric.setupActivity(AntiFurtoActivity.class);
	}

	private static void esperarToast(int id) throws Exception {
		esperar(() -> app().getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static boolean dialogoGps() {
		// Scans every dialog shown so far, not only the latest one.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& app().getString(R.string.nao_permite_alternar_gps).equals(shadowOf((AlertDialog) d).getMessage()));
	}

	@Test
	public void pedeAdminRecusadoFecha() {
		AntiFurtoActivity a = Robolectric.setupActivity(AntiFurtoActivity.class);
		// Without an active admin, the screen's first step is the ACTION_ADD_DEVICE_ADMIN request.
		Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, pedido.getAction());
		shadowOf(a).receiveResult(pedido, Activity.RESULT_CANCELED, null);
		assertEquals(app().getString(R.string.permissao_negada), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void adminConcedidoCarregaComRegistroFuncionando() throws Exception {
		registrado("APA91igual", "APA91igual");
		AntiFurtoActivity a = Robolectric.setupActivity(AntiFurtoActivity.class);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(app().getString(R.string.permissao_sucesso), ShadowToast.getTextOfLatestToast());
		// Granting admin stores the app's version and marks the unsupported-GPS notice as shown.
		assertEquals(1, prefs().getInt("versionCode", 0));
		assertEquals("1.0", prefs().getString("versionName", null));
		assertTrue(prefs().getBoolean("mostrou_sem_suporte", false));
		assertTrue(dialogoGps());
		esperarToast(R.string.registro_funcionando);

		// On the second launch, after the dialogs are cleared, mostrou_sem_suporte is already set,
		// so the GPS dialog stays hidden.
		ShadowDialog.reset();
		comAdmin();
		assertFalse(dialogoGps());
	}

	@Test
	public void idDiferenteDoServidorRegistraDeNovo() throws Exception {
		// The phone and the server hold different ids, so the app registers again. The new id
		// differs from the phone's old one and is stored on the server.
		registrado("APA91servidor", "APA91aparelho");
		comAdmin();
		esperarToast(R.string.atualizado_sucesso);
		String novo = GCMRegistrar.getRegistrationId(app());
		assertNotEquals("APA91aparelho", novo);
		assertEquals(novo, servidor.dispositivo(deviceId).get("idRegistro"));
	}

	@Test
	public void semIdRegistra() throws Exception {
		registrado("APA91velho", "");
		comAdmin();
		esperarToast(R.string.atualizado_sucesso);
		assertEquals(GCMRegistrar.getRegistrationId(app()), servidor.dispositivo(deviceId).get("idRegistro"));
	}

	@Test
	public void aparelhoSemVinculoMostraOErro() throws Exception {
		// The three-argument registrar leaves this device without a server record, so the update
		// is refused.
		new UsuarioService("https://webservice.example/services/UsuarioService").registrar(email, "s3nha", "APA91x");
		comAdmin();
		String erro = app().getString(R.string.erro_atualizar) + " Registro (Retorno):ERRO";
		esperar(() -> erro.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(servidor.dispositivo(deviceId));
	}

	@Test
	public void bateriaBaixaEnviaOsDados() throws Exception {
		registrado("APA91igual", "APA91igual");
		comAdmin();
		// At 80% no service is started.
		assertNull(shadowOf(app()).peekNextStartedService());
		bateria(15);
		comAdmin();
		// At 15% the launch starts AntiFurtoService with no action; esperar runs it and the data
		// reaches the server.
		assertEquals(AntiFurtoService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
		esperar(() -> "15".equals(servidor.dispositivo(deviceId).get("bateria")));
		assertEquals(deviceId, servidor.dispositivo(deviceId).get("deviceId"));
		assertEquals("LITE", servidor.dispositivo(deviceId).get("aplicativo"));
	}

	@Test
	public void dadosRecusadosSoParamNaSextaTentativa() throws Exception {
		// The service is started without the LOCALIZAR action and with the device unregistered, so
		// the server refuses the data. Each proximaTarefa runs one attempt's result, and only the
		// sixth stops the service.
		AntiFurtoService s = Robolectric.buildService(AntiFurtoService.class).create().startCommand(0, 1).get();
		for (int feitas = 1; feitas <= 6; feitas++) {
			Ambiente.proximaTarefa();
			assertEquals(feitas == 6, shadowOf(s).isStoppedBySelf());
		}
		// Expects six atualizarDados calls carrying this device id.
		assertEquals(6, servidor.log().stream().filter(l -> l.startsWith("atualizarDados ") && l.contains(deviceId)).count());
	}

	@Test
	public void imagemEOpcoesAbremOMenu() {
		AntiFurtoActivity a = comAdmin();
		a.findViewById(R.id.principal_imgPrincipal).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.principal_btnOpcoes).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static AntiFurtoActivity voltarEClicar(int botao) {
		AntiFurtoActivity a = comAdmin();
		// Back shows the rating dialog, and any of its buttons finishes the activity.
		a.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(botao).performClick();
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void voltarMostraAAvaliacao() {
		// Testando leaves mostra_avaliacao true and NaoObrigado sets it false. Avaliar opens the
		// store page and also sets it false.
		voltarEClicar(R.id.custom_dialog_avaliar_btnTestando);
		assertTrue(prefs().getBoolean("mostra_avaliacao", true));
		voltarEClicar(R.id.custom_dialog_avaliar_btnNaoObrigado);
		assertFalse(prefs().getBoolean("mostra_avaliacao", true));
		prefs().edit().putBoolean("mostra_avaliacao", true).commit();
		Intent loja = shadowOf(voltarEClicar(R.id.custom_dialog_avaliar_btnAvaliar)).getNextStartedActivity();
		assertEquals("market://details?id=br.com.galdavio.android.antifurtolite", loja.getDataString());
		assertFalse(prefs().getBoolean("mostra_avaliacao", true));
	}
}
