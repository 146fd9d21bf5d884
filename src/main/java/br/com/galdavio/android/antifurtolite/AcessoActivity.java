/*
 * Shows a login screen that prefills the last successfully used e-mail, checks that e-mail and
 * password are filled in, and sends them with a device identifier and the device account e-mail to
 * a remote user service on a background task. The task shows a progress dialog while it runs. On
 * "SUCCESS" it saves the e-mail, closes this screen and opens AntiFurtoActivity. On "ERRO" it
 * shows an invalid-credentials toast, and on any other reply it starts a fresh task with a higher
 * attempt count. Without a connection, a dialog offers the Wi-Fi settings instead.
 */
package br.com.galdavio.android.antifurtolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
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

import br.com.galdavio.android.antifurtolite.activity.AjudaActivity;
import br.com.galdavio.android.antifurtolite.util.Util;
import br.com.galdavio.android.antifurtolite.webservice.UsuarioService;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AcessoActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

	private EditText edtSenha, edtEmail;
	private Button btnAcessar;
	private ImageButton btnAjuda;
	private static final int RESULT_CONFIRMA = RESULT_OK;
	/**
	 * Returned to the caller when the user backs out, so a screen that started this one for a
	 * result sees a cancellation.
	 */
	private static final int RESULT_CANCELADO = RESULT_CANCELED;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acesso);
		// Needs the layout inflated by the previous line, since it looks up every view by id.
		carregaComponentes();
		
	    adView = new AdView(this, AdSize.BANNER, ADVERTISEMENTS_ID);
	    
	    LinearLayout layout = (LinearLayout)findViewById(R.id.Acesso_linearLayout);
	    
	    // Banner height scaled to the screen width
	    Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		double percent = width / 300.0;
		// Keeps the 300:50 proportion at any width: a 600 px wide screen gives percent 2.0 and a
		// banner height of 100 px.
		int height = (int) ((percent * 50) );
	 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
		adView.setLayoutParams(params);
	    layout.addView(adView);

	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELADO);
		super.onBackPressed();
	}
	
	private void carregaComponentes(){
		edtSenha = (EditText) findViewById(R.id.Acesso_edtSenha);
		edtEmail = (EditText) findViewById(R.id.Acesso_edtEmail);
		btnAcessar = (Button) findViewById(R.id.Acesso_btnAcessar);
		btnAcessar.setOnClickListener(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The "email_user" key is written by LoginMobileTask only after a successful login, so on
		// first use the field starts empty.
		edtEmail.setText(prefs.getString("email_user", ""));
		
		btnAjuda = (ImageButton) findViewById(R.id.Acesso_BtnAjuda);
		btnAjuda.setOnClickListener(this);
		
		// Lets Enter on the password field submit through onKey without touching the button.
		edtSenha.setOnKeyListener(this);
		
		edtSenha.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnAcessar.getId()) {
			// E-mail is checked before password, so with both empty only the e-mail warning
			// appears. Text made only of spaces passes both checks.
			if (edtEmail.getText().toString().equalsIgnoreCase(""))
			{
				edtEmail.requestFocus();
				Toast.makeText(this, getResources().getString(R.string.informar_email_acesso), Toast.LENGTH_SHORT).show();
			}
			else if (edtSenha.getText().toString().equalsIgnoreCase(""))
			{
				edtSenha.requestFocus();
				Toast.makeText(this, getResources().getString(R.string.senha_invalida), Toast.LENGTH_SHORT).show();
			}
			else
				acessar();
		}
		else if (v.getId() == btnAjuda.getId())
		{
			Intent view = new Intent(this, AjudaActivity.class);
			startActivity(view);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean retorno = false;
		// Filtering on ACTION_DOWN stops a single Enter press from firing twice, once for down and
		// once for up.
		if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
		{
			// Every Enter key-down is reported as consumed, even on views other than the password
			// field.
			retorno = true;
			if(v.getId() == edtSenha.getId())
			{
				acessar();
			}	
		}
		return retorno;
	}
	
	private static final String ADVERTISEMENTS_ID = "YOUR_ADMOB_PUBLISHER_ID";

	private AdView adView;

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void acessar(){
		TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		// getDeviceId can return null, for example on devices without telephony, so the settings
		// ANDROID_ID is used in its place.
		String deviceId = tMgr.getDeviceId();
	    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
	    
	    if(deviceId == null)
	    	deviceId = android_id;
	    
	    String contaEmailDispositivo = Util.getContaDispositivo(getApplicationContext());
	    if(Util.verificaConexao(getApplicationContext()))
			new LoginMobileTask(this, this).execute(edtEmail.getText().toString(), edtSenha.getText().toString(), deviceId, 
					contaEmailDispositivo, "1");
		else
			dialogSemAcessoInternet();
	}
	
	
	public class LoginMobileTask extends AsyncTask<String, Void, String> {
		private Context context;
		private Activity activity;
	    private ProgressDialog dialog;
	    /**
	     * Attempt number of this run, taken from the fifth execute parameter; each retry creates a
	     * new task carrying the incremented value.
	     */
	    private int tentativas = 1;
	    
	    private String erro, email, senha, deviceId, emailVinculado;
		
		public LoginMobileTask(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// A progress dialog is only shown on a live activity; while the activity is finishing,
			// dialog remains null.
			if(!activity.isFinishing())
				dialog = ProgressDialog.show(context, getResources().getString(R.string.app_name), getResources().getString(R.string.verificando_login), false, true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String retorno = "";
			try
			{
				UsuarioService user = new UsuarioService("https://ws.example/services/UsuarioService");
				// Parameter order is fixed: e-mail, password, device id, device account e-mail,
				// attempt count.
				email = params[0];
				senha = params[1];
				deviceId = params[2];
				emailVinculado = params[3];
				
				if(params[4] != null)
					tentativas = Integer.parseInt(params[4]);
				
				retorno = user.loginMobile(email, senha, deviceId, emailVinculado);
			}
			catch (Exception e)
			{
				erro = e.getMessage();
				// Any failure is turned into the sentinel "catch" and its message is kept in erro,
				// so onPostExecute can report it on the UI thread.
				retorno = "catch";
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Replies are matched case-insensitively. "catch" means an exception, "ERRO" means bad
			// credentials, "SUCESSO" means success, and anything else is treated as a server
			// problem and retried.
			if(!result.equalsIgnoreCase("catch")){
				if(result.equalsIgnoreCase("ERRO"))
				{
					Toast.makeText(context, getResources().getString(R.string.email_senha_invalidos), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				else if(result.equalsIgnoreCase("SUCESSO"))
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					prefs.edit().putString("email_user", email).commit();
					 
					dialog.dismiss();
					// Finishing before starting the main screen removes the login screen from the
					// back stack.
					activity.finish();
					Intent view = new Intent(context, AntiFurtoActivity.class);
					context.startActivity(view);
				}
				else
				{
					dialog.dismiss();
					// Retries are counted from the first task's value of 1. The tasks then run
					// with 2, 3 and 4. The task with 4 fails this check and shows the server
					// reply, so at most four requests are sent.
					if(tentativas <= 3)
					{
						tentativas++;
						new LoginMobileTask(context, activity).execute(email, senha, deviceId, emailVinculado, 
								String.valueOf(tentativas));
					}	
					else
						Toast.makeText(context, "Erro verificação Servidor/Server: "+result, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				dialog.dismiss();
				Toast.makeText(context, "Erro Login: "+erro, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
/**
 * Builds a non-cancelable dialog, so the user has to choose one of its two buttons. The negative
 * button only closes it.
 */
private void dialogSemAcessoInternet(){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setTitle(getResources().getString(R.string.problema_conexao));
        alert.setMessage(getResources().getString(R.string.msg_conectado_internet));
        alert.setCancelable( false );
         
        alert.setPositiveButton(getResources().getString(R.string.verificar_wifi), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) 
        	{
        		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
          
        alert.setNegativeButton(getResources().getString(R.string.nao_obrigado)+"\n", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) 
        	{
            }
        });
         
         
		// Showing a dialog on a finishing activity would fail because its window is going away.
		if(!this.isFinishing())
	    	alert.show();
      
	}
}
