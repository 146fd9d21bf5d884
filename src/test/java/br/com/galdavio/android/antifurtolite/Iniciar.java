/*
 * Starts the launcher activity Main under Robolectric, follows the intent it starts, and builds
 * that screen from the same intent. It then prints the screen's class name and the text of every
 * visible TextView, plus the message of the latest alert dialog if one is still showing.
 * Ambiente.servidor() runs before Main starts.
 */
package br.com.galdavio.android.antifurtolite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's start command: opens the launcher Main and prints the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

	@Test
	@SuppressWarnings("unchecked")
	public void iniciar() throws Exception {
		Ambiente.servidor();
		Intent proxima = shadowOf(Robolectric.setupActivity(Main.class)).getNextStartedActivity();
		// The class comes from the started intent's class name, so the test follows whichever
		// screen Main picks, RegistroActivity or AcessoActivity as MainTest shows. This unchecked
		// cast is why the method suppresses that warning.
		Class<Activity> tela = (Class<Activity>) Class.forName(proxima.getComponent().getClassName());
		// The screen is built with Main's own intent, so any extras Main put on it reach the
		// screen.
		Activity activity = Robolectric.buildActivity(tela, proxima).setup().get();
		System.out.println("Tela: " + tela.getSimpleName());
		imprimir(activity.getWindow().getDecorView());
		// getLatestAlertDialog is null when no alert dialog was made, hence the null check before
		// isShowing.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		if (dialogo != null && dialogo.isShowing()) {
			System.out.println("Dialogo: " + shadowOf(dialogo).getMessage());
		}
	}

	/**
	 * Walks the tree depth first, in child order. EditText and Button extend TextView, so they
	 * print too. An empty TextView with no hint prints "(null)".
	 */
	private static void imprimir(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			TextView t = (TextView) v;
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				imprimir(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
