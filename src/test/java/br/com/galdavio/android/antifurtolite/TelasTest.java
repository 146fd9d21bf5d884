/*
 * Exercises the menu screens by clicking list rows and reading the intent each click starts or the
 * dialog it shows. The helpers share one pattern. clicar idles the main looper around
 * performItemClick and returns the next started intent, or null when nothing started. sim presses
 * an alert's positive button and idles. digitarEConfirmar types into the latest custom dialog and
 * confirms it. The tests cover the main menu with uninstall, the settings rows, the two stored
 * texts, the about screen's links and sharing, and online help with and without a network.
 */
package br.com.galdavio.android.antifurtolite;

import static br.com.galdavio.android.antifurtolite.Ambiente.app;
import static br.com.galdavio.android.antifurtolite.Ambiente.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.galdavio.android.antifurtolite.activity.AjudaActivity;
import br.com.galdavio.android.antifurtolite.activity.AjudaOnlineActivity;
import br.com.galdavio.android.antifurtolite.activity.ConfiguracaoActivity;
import br.com.galdavio.android.antifurtolite.activity.ContatarActivity;
import br.com.galdavio.android.antifurtolite.activity.MenuActivity;
import br.com.galdavio.android.antifurtolite.activity.SenhaActivity;
import br.com.galdavio.android.antifurtolite.activity.SobreActivity;
import br.com.galdavio.android.antifurtolite.receiver.DeviceAdmin;
import br.com.galdavio.android.antifurtolite.vo.MenuVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelasTest {

	/**
	 * Reads the label from the adapter's MenuVo rather than from the row view, so the row need not
	 * be laid out.
	 */
	private static String nome(Activity a, int posicao) {
		return ((MenuVo) ((ListView) a.findViewById(android.R.id.list)).getAdapter().getItem(posicao)).getNome();
	}

	private static Intent clicar(Activity a, int posicao) {
		ListView lista = (ListView) a.findViewById(android.R.id.list);
		// The first idle lets the list lay out its rows; before that, getChildAt(posicao) can give
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		lista.performItemClick(lista.getChildAt(posicao), posicao, posicao);
		// The second idle runs work the click posted, such as showing a dialog or starting an
		// activity. getNextStartedActivity then takes the intent off Robolectric's queue, so a
		// later call won't see it again.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String tela(Intent i) {
		return i.getComponent().getClassName();
	}

	private static void sim() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menu() {
		MenuActivity a = Robolectric.setupActivity(MenuActivity.class);
		// Row order is fixed. Row 1, uninstall, is tested last because it needs an active device
		// admin.
		int[] nomes = { R.string.configuracao, R.string.desinstalar, R.string.ajuda, R.string.appfree, R.string.mais };
		for (int i = 0; i < nomes.length; i++) {
			assertEquals(app().getString(nomes[i]), nome(a, i));
		}
		assertEquals(ConfiguracaoActivity.class.getName(), tela(clicar(a, 0)));
		assertEquals(AjudaActivity.class.getName(), tela(clicar(a, 2)));
		// The row at index 3 opens a store link to the package name without the lite suffix.
		assertEquals("market://details?id=br.com.galdavio.android.antifurto", clicar(a, 3).getDataString());
		assertEquals(SobreActivity.class.getName(), tela(clicar(a, 4)));

		DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app(), DeviceAdmin.class);
		// An admin is made active first, so the test can check that confirming uninstall removes
		// it before starting ACTION_DELETE for this package.
		shadowOf(dpm).setActiveAdmin(admin);
		clicar(a, 1);
		assertEquals(app().getString(R.string.executar_desinstalacao), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		sim();
		assertFalse(dpm.isAdminActive(admin));
		Intent desinstalar = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, desinstalar.getAction());
		assertEquals("package:br.com.galdavio.android.antifurtolite", desinstalar.getDataString());
	}

	@Test
	public void configuracoes() {
		ConfiguracaoActivity a = Robolectric.setupActivity(ConfiguracaoActivity.class);
		assertEquals(4, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals(SenhaActivity.class.getName(), tela(clicar(a, 0)));
		assertEquals(ContatarActivity.class.getName(), tela(clicar(a, 1)));

		clicar(a, 2);
		assertEquals(app().getString(R.string.depois_de_ocultar), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		sim();
		// Confirming the hide dialog disables the Main component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), Main.class)));

		// The checkbox is the third child of row 3's layout. It is fetched before clicking, so the
		// same view is checked as it toggles on and off, with alarme_continuo following it.
		CheckBox caixa = (CheckBox) ((LinearLayout) ((ListView) a.findViewById(android.R.id.list)).getChildAt(3)).getChildAt(2);
		clicar(a, 3);
		assertTrue(caixa.isChecked());
		assertTrue(prefs().getBoolean("alarme_continuo", false));
		clicar(a, 3);
		assertFalse(caixa.isChecked());
		assertFalse(prefs().getBoolean("alarme_continuo", true));
	}

	private static void digitarEConfirmar(String texto) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.custom_dialog_edtTexto)).setText(texto);
		d.findViewById(R.id.custom_dialog_btnConfirmar).performClick();
	}

	@Test
	public void senhas() {
		SenhaActivity a = Robolectric.setupActivity(SenhaActivity.class);
		clicar(a, 0);
		// A blank entry of two spaces is refused with a toast and nothing is stored; the next
		// value is typed into the latest dialog again.
		digitarEConfirmar("  ");
		assertEquals(app().getString(R.string.informe_senha), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("senha_DesativarAlarme"));
		digitarEConfirmar("Chave");
		assertEquals("Chave", prefs().getString("senha_DesativarAlarme", null));
		clicar(a, 1);
		digitarEConfirmar("Devolva, por favor");
		assertEquals("Devolva, por favor", prefs().getString("mensagem_alarme", null));
	}

	@Test
	public void sobre() {
		// The about screen shows the planted versionName and versionCode, so 1.0 and 7 give the
		// description "<versao> 1.0 - 7" and a dialog title ending in " 1.0".
		prefs().edit().putString("versionName", "1.0").putInt("versionCode", 7).commit();
		SobreActivity a = Robolectric.setupActivity(SobreActivity.class);
		ListView lista = (ListView) a.findViewById(android.R.id.list);
		assertEquals(app().getString(R.string.versao) + " 1.0 - 7", ((MenuVo) lista.getAdapter().getItem(0)).getDescricao());
		clicar(a, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith(" 1.0"));

		Intent contato = clicar(a, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contato@appsite.example", contato.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("market://details?id=br.com.galdavio.android.antifurtolite", clicar(a, 2).getDataString());
		assertEquals("market://developer?id=Devapps", clicar(a, 4).getDataString());
		assertEquals("http://www.appsite.example", clicar(a, 5).getDataString());

		// Share items 0 to 2 open a web link with these prefixes. Item 3, null here, starts an
		// intent whose EXTRA_INTENT is an e-mail with the app's subject.
		String[] redes = { "https://www.facebook.com/sharer/", "http://twitter.com/intent/", "https://plusone.google.com/", null };
		for (int i = 0; i < 4; i++) {
			// Each round reopens the share dialog and checks the item's label against the
			// compartilhar array before clicking it.
			clicar(a, 3);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app().getResources().getStringArray(R.array.compartilhar)[i], d.getListView().getAdapter().getItem(i));
			shadowOf(d).clickOnItem(i);
			Intent compartilhar = shadowOf(a).getNextStartedActivity();
			if (redes[i] != null) {
				assertTrue(compartilhar.getDataString().startsWith(redes[i]));
			} else {
				Intent email = compartilhar.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(app().getString(R.string.assunto_email), email.getStringExtra(Intent.EXTRA_SUBJECT));
			}
		}
	}

	@Test
	public void ajuda() {
		AjudaActivity a = Robolectric.setupActivity(AjudaActivity.class);
		Intent online = clicar(a, 0);
		assertEquals(AjudaOnlineActivity.class.getName(), tela(online));
		// The help page is built from the intent the click started, and its layout's last child is
		// taken as the WebView.
		AjudaOnlineActivity pagina = Robolectric.buildActivity(AjudaOnlineActivity.class, online).setup().get();
		LinearLayout layout = (LinearLayout) pagina.findViewById(R.id.ajuda_linearLayout);
		WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals("http://www.help.example/ajuda/Android/lite/pt/ajuda.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(pagina).clickMenuItem(R.id.ajuda_voltar);
		assertTrue(pagina.isFinishing());

		// With no active network, the help row starts nothing and only shows a toast.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(null, clicar(a, 0));
		assertEquals(app().getString(R.string.msg_conectado_internet), ShadowToast.getTextOfLatestToast());
	}
}
