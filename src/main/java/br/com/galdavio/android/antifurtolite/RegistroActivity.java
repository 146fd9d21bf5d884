/*
 * Registration screen that gathers a login email, a password with its confirmation and an extra
 * email field, checks them and hands them to a background task. onCreate inflates the layout and
 * calls carregaComponentes, which checks for a device account, wires listeners and prefills fields
 * from saved preferences. It then attaches an ad banner scaled to the screen width and runs the
 * GCM checks. Both the access button and the Enter key on the password field lead to
 * confirmarRegistro, which calls registrar only after every check passes. The ad view is released
 * in onDestroy.
 */
package br.com.galdavio.android.antifurtolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.task.VerificarEmailTask;
import br.com.galdavio.android.antifurtolite.util.Util;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

public class RegistroActivity extends Activity implements View.OnClickListener,View.OnKeyListener {
	
	private Button btnAcessar;
	private EditText edtUsuario;
	private EditText edtSenha;
	private EditText edtConfirma;
	private EditText edtEmailSenha;
	private AdView adView;
	private Button btnBarra;	
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registro);
        
       
        
        // Must run after setContentView, because carregaComponentes looks up views from the
        // inflated layout.
        carregaComponentes();
        
        
        // Propaganda rodape
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// find the LinearLayout in registro.xml
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.Registro_linearLayout);
		Display display = getWindowManager().getDefaultDisplay();		
		
		// The banner is sized as a 300 by 50 box scaled to the screen width: a 480 px wide screen
		// gives ratio 1.6 and a height of 80, with the cast dropping any fraction.
		int width = display.getWidth();
		double ratio = width / 300.0;
		int height = (int) (50 * ratio);

		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
		
		
		adView.setLayoutParams(adParams);
		
		
		linearLayout.addView(adView);

		// Initiate a generic request
		AdRequest request = new AdRequest();
		

		// Load the ad from the ad server
		adView.loadAd(request);
		
		
		 // Make sure the device has the proper dependencies.
		 GCMRegistrar.checkDevice(this);

		 // Make sure the manifest is set up properly.
		 GCMRegistrar.checkManifest(this);
        
    }
    
    private void carregaComponentes() {
    	
    	String contaEmail = Util.getContaDispositivo(RegistroActivity.this);    	
		
		// No device account was found, so a dialog is shown that cannot be dismissed by back or
		// outside touch. One button opens the system add-account screen, and the other shows a
		// toast and closes this activity. show() does not block, so the setup below still runs
		// while the dialog is open.
		if (contaEmail.equalsIgnoreCase("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(RegistroActivity.this);
			builder.setMessage(getResources().getString(R.string.para_registrar));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.adicionar_conta), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT));
					
				}
			});			
			builder.setNegativeButton(getResources().getString(R.string.nao_obrigado), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					dialog.cancel();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.necessario_email_gmail), Toast.LENGTH_SHORT).show();
					
					finish();
					
				}
			});
							
			// Skips the dialog if the activity is already closing.
			if (!isFinishing()){
				// apresenta dialog
				builder.show();
			}
		
		}
    	
    	edtEmailSenha = (EditText) findViewById(R.id.Registro_edtEmailSenha);
    	edtSenha = (EditText) findViewById(R.id.Registro_edtSenha);
    	edtConfirma = (EditText) findViewById(R.id.Registro_edtConfirma);
    	edtUsuario = (EditText) findViewById(R.id.Registro_edtUsuario);
    	btnAcessar = (Button) findViewById(R.id.Registro_btnAcessar);    	
    	btnBarra = (Button) findViewById(R.id.Registro_btnBarra);    	
    	   	
    	
    	
    	btnAcessar.setOnClickListener(this);
    	
    	btnBarra.setText(this.getResources().getString(R.string.registrar_beta));
    	    	
    	// Only the login and password fields get the key listener, so Enter in the other two
    	// fields is not handled here.
    	edtUsuario.setOnKeyListener(this);		
		edtSenha.setOnKeyListener(this);
    	
		// recupera as preferencias
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String email = preferences.getString("email_user", "");
		String senha = preferences.getString("senha_user", "");
		
		// A saved email takes priority over the device account. The saved password is always
		// filled in, and it is empty when none was stored.
		if (!email.equalsIgnoreCase("")){
			edtUsuario.setText(email);
		}else{
			// usa a conta de email do dispositivo (se tiver)					
			edtUsuario.setText(contaEmail);
			
		}
		
		edtSenha.setText(senha);
		
		// Focus moves to the password field only when the login field ended up with some text.
		if (!edtUsuario.getText().toString().equalsIgnoreCase("")){
			edtSenha.requestFocus();
		}
		
		ImageButton btnVoltar = (ImageButton) findViewById(R.id.Registro_BtnVoltar);
    	btnVoltar.setOnClickListener(this);
	
			
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Registro_btnAcessar){
			confirmarRegistro();
		} else if (v.getId() == R.id.Registro_BtnVoltar){
			this.finish();
		} 
			
	}
	
	private void confirmarRegistro() {
		
		
		// Checks run in a fixed order: login, password, extra email field, confirmation, then the
		// match between them. The first failure gets focus and a toast, and later checks are
		// skipped. The empty checks trim spaces, but the match check compares the raw text with
		// case, so "abc " and "abc" do not match.
		if (edtUsuario.getText().toString().trim().equalsIgnoreCase("")){
			
			edtUsuario.requestFocus();
			Toast.makeText(this, this.getResources().getString(R.string.email_acesso_invalido), Toast.LENGTH_SHORT).show();	
		
		}else if (edtSenha.getText().toString().trim().equalsIgnoreCase("")){
			
			edtSenha.requestFocus();
			Toast.makeText(this, this.getResources().getString(R.string.senha_invalida), Toast.LENGTH_SHORT).show();
			
		}else if (edtEmailSenha.getText().toString().trim().equalsIgnoreCase("")){
			
			edtEmailSenha.requestFocus();
			Toast.makeText(this, this.getResources().getString(R.string.email_senha_invalido), Toast.LENGTH_SHORT).show();
		
		}else if (edtConfirma.getText().toString().trim().equalsIgnoreCase("")){
			
			edtConfirma.requestFocus();
			Toast.makeText(this, this.getResources().getString(R.string.informe_confirmacao_senha), Toast.LENGTH_SHORT).show();
		
		}else if (!edtConfirma.getText().toString().equals(edtSenha.getText().toString())){
			edtConfirma.requestFocus();
			Toast.makeText(this, this.getResources().getString(R.string.confirmacao_senha_diferente), Toast.LENGTH_SHORT).show();
			
		}else{
			
			registrar();
			
		}
		
		
					
		
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes only the key-down of Enter and returns false for every other event, including
		// Enter's key-up.
		boolean capturado = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (v.getId() == R.id.Registro_edtUsuario) {					
					
					// passa para o campo de senha
					this.edtSenha.requestFocus();
					
				}else if (v.getId() == R.id.Registro_edtSenha) {					
					// confirma o registro
					confirmarRegistro();
					
				}

				capturado = true;
			}
		}

		return capturado;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the banner only if onCreate got far enough to create it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {	
		
		super.onResume();
		
		
			
	}
	
	
	private void registrar() {

		
		// These checks compare the raw, untrimmed text.
		if (edtUsuario.getText().toString().equalsIgnoreCase("")) {
			this.edtUsuario.requestFocus();
            Toast.makeText(this,
                            this.getResources().getString(R.string.email_invalido),
                            Toast.LENGTH_SHORT).show();
            
			
		} else if (edtSenha.getText().toString().equalsIgnoreCase("")) {
			this.edtSenha.requestFocus();
            Toast.makeText(this,
                            this.getResources().getString(R.string.senha_invalida),
                            Toast.LENGTH_SHORT).show();
            
		}else{
			
			VerificarEmailTask t = new VerificarEmailTask(this,
                    this);

            // The task receives four strings in this order: login, password, extra email field and
            // the literal "1".
            t.execute(this.edtUsuario.getText().toString(), edtSenha.getText().toString(),edtEmailSenha.getText().toString(),"1");
			
		}
		
			
}	
	
	

	
}
