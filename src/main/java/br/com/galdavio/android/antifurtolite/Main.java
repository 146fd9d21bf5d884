package br.com.galdavio.android.antifurtolite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

/**
 * Tela inicial: sem registro no GCM vai para o registro, senao para o acesso
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			startActivity(new Intent(this, RegistroActivity.class));
		} else {
			startActivity(new Intent(this, AcessoActivity.class));
		}
		finish();
	}
}
