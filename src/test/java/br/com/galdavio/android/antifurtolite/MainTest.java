/*
 * Checks Main's routing. With no GCM registration id stored, Main starts RegistroActivity and
 * finishes itself; once an id is stored, it starts AcessoActivity.
 */
package br.com.galdavio.android.antifurtolite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gcm.GCMRegistrar;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void semRegistroVaiParaRegistroComRegistroParaAcesso() {
		Activity main = Robolectric.setupActivity(Main.class);
		assertEquals(RegistroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, main.isFinishing());

		// Writes "regId" in the "com.google.android.gcm" preferences, where the GCMRegistrar stub
		// keeps the id, so no registration broadcast is needed.
		Ambiente.app().getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "APA91x").commit();
		assertEquals("APA91x", GCMRegistrar.getRegistrationId(Ambiente.app()));
		main = Robolectric.setupActivity(Main.class);
		assertEquals(AcessoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
