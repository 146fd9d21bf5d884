/*
 * Robolectric tests of the owner's push commands and of the extra e-mail setting. A push is a GCM
 * RECEIVE broadcast: "alarme" opens AlarmeActivity, which plays the siren until the right password
 * is entered. "localizar" makes AntiFurtoService send the GPS and network fixes, which the server
 * mails to the extra address.
 */
package br.com.galdavio.android.antifurtolite;

import static br.com.galdavio.android.antifurtolite.Ambiente.app;
import static br.com.galdavio.android.antifurtolite.Ambiente.esperar;
import static br.com.galdavio.android.antifurtolite.Ambiente.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import br.com.galdavio.android.antifurtolite.activity.AlarmeActivity;
import br.com.galdavio.android.antifurtolite.activity.ContatarActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The owner's push commands, and the extra e-mail they are sent to. */
@RunWith(RobolectricTestRunner.class)
public class ComandosTest extends Ambiente {

	@Before
	public void antes() throws Exception {
		// Registers this device with push id APA91a. email_senha is the extra address that
		// AntiFurtoService sends with each location.
		Ambiente.registrado(email, deviceId, "APA91a");
		prefs().edit().putString("email_senha", "extra@exemplo.com").commit();
	}

	private static void push(String comando) throws Exception {
		String pacote = app().getPackageName();
		// Package and category are set to the app's own package so the broadcast goes to its GCM
		// receiver.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pacote).addCategory(pacote)
				.putExtra("comando", comando));
		// A condition that is always true makes esperar run the main looper and the started
		// services once, which delivers the command to GCMIntentService.
		esperar(() -> true);
	}

	private static void senha(AlarmeActivity a, String senha) {
		a.findViewById(R.id.alarme_imgAlarme).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).setText(senha);
		d.findViewById(R.id.custom_dialog_btnConfirmar).performClick();
	}

	@Test
	public void alarmeTocaAteASenha() throws Exception {
		// Registers the siren resource with ShadowMediaPlayer, 1000 ms long with no prepare delay,
		// so the activity can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.siren),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		prefs().edit().putString("mensagem_alarme", "Devolva ao dono").putString("senha_DesativarAlarme", "Chave").commit();
		push("alarme");
		assertTrue(prefs().getBoolean("alarme_ativo", false));
		Intent aberta = shadowOf(app()).getNextStartedActivity();
		// The activity is started from a service, hence the NEW_TASK flag.
		assertTrue((aberta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityController<AlarmeActivity> c = Robolectric.buildActivity(AlarmeActivity.class, aberta).setup();
		AlarmeActivity a = c.get();
		assertEquals("Devolva ao dono", ((TextView) a.findViewById(R.id.alarme_txtMensagem)).getText().toString());
		// The player is private, so it is read by reflection.
		Field campo = AlarmeActivity.class.getDeclaredField("player");
		campo.setAccessible(true);
		MediaPlayer player = (MediaPlayer) campo.get(a);
		assertTrue(player.isPlaying() && player.isLooping());

		// Leaving the screen posts a notification whose content intent reopens AlarmeActivity.
		c.pause().stop();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent reabre = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(AlarmeActivity.class.getName(), reabre.getComponent().getClassName());
		c.start().resume();

		// A wrong password keeps the siren playing. "CHAVE" is accepted against the stored
		// "Chave", so the check ignores case. Success clears alarme_ativo, nulls the player field
		// and finishes the activity.
		senha(a, "errada");
		assertEquals(app().getString(R.string.senha_invalida), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isPlaying());
		senha(a, "CHAVE");
		assertEquals(app().getString(R.string.alarme_finalizado), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("alarme_ativo", true));
		assertNull(campo.get(a));
		assertTrue(a.isFinishing());
	}

	private static Location fix(String provedor, double lat, double lon, float precisao) {
		Location l = new Location(provedor);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(precisao);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void localizarEnviaGpsERede() throws Exception {
		// Grants both permissions, matching the two providers AntiFurtoService listens to.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		push("localizar");
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// One fix comes from each provider, so both labels reach the set in onLocationChanged and
		// the round ends.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, -23.5, -46.625, 12));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -23.25, -46.5, 800));
		esperar(() -> prefs().getBoolean("enviou_localizacao_gps", false) && prefs().getBoolean("enviou_localizacao_rede", false));
		List<String> emails = servidor.log().stream().filter(l -> l.startsWith("E-mail para extra@exemplo.com")).collect(Collectors.toList());
		assertEquals(2, emails.size());
		String gps = emails.stream().filter(l -> l.contains(app().getString(R.string.localizado_via_gps))).findFirst().get();
		assertTrue(gps.contains("http://maps.google.com/maps?q=-23.5,-46.625"));
		// The accuracy 12f is written as "12.0" by String.valueOf.
		assertTrue(gps.contains(app().getString(R.string.precisao_metros) + " 12.0"));
		String rede = emails.stream().filter(l -> l.contains(app().getString(R.string.localizado_via_rede))).findFirst().get();
		assertTrue(rede.contains("http://maps.google.com/maps?q=-23.25,-46.5"));
		// The two sends run separately and may finish in either order, so the server's stored
		// latitude is checked against whichever type it kept last.
		assertEquals("REDE".equals(servidor.dispositivo(deviceId).get("tipo")) ? "-23.25" : "-23.5",
				servidor.dispositivo(deviceId).get("latitude"));
	}

	@Test
	public void localizacaoRecusadaSeguraOAparelhoAteASextaTentativa() throws Exception {
		// Uses a fresh phone that is not registered on the server, so the location send is refused
		// and retried.
		aparelho();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AntiFurtoService s = Robolectric.buildService(AntiFurtoService.class, new Intent(AntiFurtoService.LOCALIZAR)).create()
				.startCommand(0, 1).get();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// There is only a GPS fix, so the set holds one label and the service's own wake lock
		// stays held.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, -10.5, -40.25, 5));
		Ambiente.proximaTarefa();
		// The latest lock is the per-send one from onLocationChanged, created after the service's
		// lock.
		PowerManager.WakeLock envio = ShadowPowerManager.getLatestWakeLock();
		for (int feitas = 1; feitas <= 6; feitas++) {
			Ambiente.proximaTarefa();
			// The per-send lock stays held through five refused attempts. On the sixth it is
			// released and the service stops itself.
			assertEquals(feitas < 6, envio.isHeld());
			assertEquals(feitas == 6, shadowOf(s).isStoppedBySelf());
		}
		// The mail to the extra address still goes out, even though the device update is refused.
		assertTrue(servidor.log().stream().anyMatch(l -> l.startsWith("E-mail para extra@exemplo.com") && l.contains("q=-10.5,-40.25")));
	}

	@Test
	public void emailExtra() throws Exception {
		ContatarActivity a = Robolectric.setupActivity(ContatarActivity.class);
		// An empty text and one without an at sign are both rejected.
		for (String invalido : new String[] { "", "semarroba" }) {
			a.onItemClick(null, null, 0, 0);
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).setText(invalido);
			d.findViewById(R.id.custom_dialog_btnConfirmar).performClick();
			assertEquals(app().getString(R.string.email_invalido), ShadowToast.getTextOfLatestToast());
		}
		a.onItemClick(null, null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog is prefilled with the stored extra address.
		assertEquals("extra@exemplo.com", ((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).getText().toString());
		((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).setText(" outro@exemplo.com ");
		d.findViewById(R.id.custom_dialog_btnConfirmar).performClick();
		esperar(() -> "outro@exemplo.com".equals(prefs().getString("email_senha", null)));
		assertEquals("outro@exemplo.com", servidor.conta(email).get("emailSenha"));
		assertEquals(1, servidor.log().stream().filter(l -> l.startsWith("atualizarEmailSenha {deviceId=" + deviceId)).count());
	}
}
