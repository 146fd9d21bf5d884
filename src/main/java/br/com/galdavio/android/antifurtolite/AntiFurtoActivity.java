/*
 * Runs the main screen that opens after login. On creation it registers a receiver for a GCM retry
 * broadcast. If the app is not yet a device administrator, it asks for the grant; carrega then
 * runs right away or after the grant in onActivityResult, and a refusal closes the screen. carrega
 * stores the installed version and warns once when Util.podeAlternarGPS is false. It then either
 * starts GCM registration or verifies the existing registration id before adding a banner ad.
 * Pressing back offers a rating dialog until the user rates the app or declines.
 */
package br.com.galdavio.android.antifurtolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.activity.MenuActivity;
import br.com.galdavio.android.antifurtolite.receiver.DeviceAdmin;
import br.com.galdavio.android.antifurtolite.receiver.GCMReceiver;
import br.com.galdavio.android.antifurtolite.task.VerificarRegistroIDTask;
import br.com.galdavio.android.antifurtolite.thread.AtualizaRegistroUsuario;
import br.com.galdavio.android.antifurtolite.util.Util;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

public class AntiFurtoActivity extends Activity implements View.OnClickListener {

	/**
	 * Lets onActivityResult tell the device-admin grant apart from other results.
	 */
	private static final int REQUEST_CODE_ENABLE_ADMIN = 1;

	private Button btnConfiguracao;
	private static final int RESULT_CONFIRMA = RESULT_OK;
	private static final int RESULT_CANCELADO = RESULT_CANCELED;
	/**
	 * Fallback values that get stored if the package lookup in carrega fails.
	 */
	private int versaoCod = 1;
	private String versaoName = "1";
	
	/**
	 * The same instance must reach both registerReceiver in onCreate and unregisterReceiver in
	 * onDestroy.
	 */
	private final GCMReceiver _GCMReceiver = new GCMReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
		
		btnConfiguracao = (Button) findViewById(R.id.principal_btnOpcoes);
        btnConfiguracao.setOnClickListener(this);
        
        IntentFilter filter = new IntentFilter("br.com.galdavio.android.antifurtolite.gcm.intent.RETRY");
        filter.addCategory(this.getPackageName());
        this.registerReceiver(_GCMReceiver, filter);
        
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName appAdmin = new ComponentName(this, DeviceAdmin.class);
        
        // When admin rights are missing, carrega is deferred to onActivityResult, so no ad or
        // registration work happens until the user answers.
        if(!policyManager.isAdminActive(appAdmin)){
        	Intent intent = new Intent( DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN );
            intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, appAdmin );
            intent.putExtra( DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.admin_solicitacao));
            startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
        } else {
        	carrega();
        }
	}
	
	private void carrega(){
		
		try {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			PackageInfo pInfo = packageManager.getPackageInfo("br.com.galdavio.android.antifurtolite", PackageManager.GET_META_DATA);
			
			versaoCod = pInfo.versionCode;
			versaoName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		
		// The version is written on every call to carrega, keeping the stored values in line with
		// the installed package after an update.
		preferences.edit().putInt("versionCode", versaoCod).commit();
		preferences.edit().putString("versionName", versaoName).commit();
		
		ImageView imgPrincipal = (ImageView) findViewById(R.id.principal_imgPrincipal);
		imgPrincipal.setOnClickListener(this);
		
		// Keeps the GPS notice to at most one showing. The flag is set right after show(),
		// whichever button is pressed, and even if the dialog was skipped because the activity was
		// finishing.
		mostrou_sem_suporte = preferences.getBoolean("mostrou_sem_suporte", false);
		if(!Util.podeAlternarGPS(this) && !mostrou_sem_suporte){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(getResources().getString(R.string.nao_permite_alternar_gps));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.acessar_configuracoes_gps), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	 Intent gpsOptionsIntent = new Intent(  
	                         Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
	                 startActivity(gpsOptionsIntent);
	            }
	        });
	          
			builder.setNegativeButton(getResources().getString(R.string.nao_obrigado), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) 
	        	{
	        		dialog.cancel();
	            }
	        });
	         
	        if(!this.isFinishing())
	        	builder.show();
	        
	        preferences.edit().putBoolean("mostrou_sem_suporte", true).commit();
		}
		
		String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
		
		// GCMRegistrar reports an empty id when the device has no registration, so registration is
		// requested. Otherwise the existing id is checked on the server.
		if (regId.equals(""))
		{	
			Log.v("GCMTest", "Sem registro" );
			
			AtualizaRegistroUsuario atualiza = new AtualizaRegistroUsuario(this, this);
			atualiza.atualizarRegistro();
		}
		else
		{
			TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	        
			String deviceId = tMgr.getDeviceId();
	        String contaEmailDispositivo = Util.getContaDispositivo(getApplicationContext());
	        
	        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
			
	        // Same fallback as the login screen: ANDROID_ID is used when telephony gives no device
	        // id.
	        if(deviceId == null)
	        	deviceId = android_id;
	        
			new VerificarRegistroIDTask(this, this).execute(deviceId, contaEmailDispositivo, "1");
		}

		Util.batteryLevel20(getApplicationContext());
		
	    adView = new AdView(this, AdSize.BANNER, ADVERTISEMENTS_ID);

	    LinearLayout layout = (LinearLayout)findViewById(R.id.principal_linearLayout);
	    
	    // Banner height scaled to the screen width
	    Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		double percent = width / 300.0;
		int height = (int) ((percent * 50) );
	 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
		adView.setLayoutParams(params);
	    // Index 0 places the banner first in the layout. The height is scaled from width as on the
	    // login screen, so 900 px gives 150 px.
	    layout.addView(adView, 0);

	    AdRequest request = new AdRequest();
	    adView.loadAd(request);

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
       if(requestCode == REQUEST_CODE_ENABLE_ADMIN){  
           // Any result other than RESULT_OK, including backing out of the system screen, counts
           // as a refusal and closes this activity.
           if(resultCode == RESULT_CONFIRMA){      
           	Toast.makeText(this, getResources().getString(R.string.permissao_sucesso) , Toast.LENGTH_SHORT).show();      
           	carrega();
           }  
           else{    
        	Toast.makeText(this, getResources().getString(R.string.permissao_negada) , Toast.LENGTH_SHORT).show();  
			finish();
		   }  
       }  
       super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unboxed from getBoolean, which returns false when the key is absent.
	 */
	private Boolean mostrou_sem_suporte;
	
	@Override
	protected void onDestroy() {
	    // adView is only created in carrega, so it is still null when admin rights were refused.
	    // The ad view is stopped and detached from the layout before it is destroyed.
	    if (adView != null) {
	    	adView.stopLoading();
	    	LinearLayout layout = (LinearLayout) findViewById(R.id.principal_linearLayout);
	    	layout.removeView(adView);
	    	adView.destroy();
	    	adView = null;
	    }
	    // Pairs with the registration in onCreate, which always runs before this method.
	    unregisterReceiver(_GCMReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to true, so the rating dialog appears until the user rates the app or picks "no
		// thanks". "Testing" leaves the flag set, so the dialog comes back on the next back press.
		Boolean mostra_avaliacao = preferences.getBoolean("mostra_avaliacao", true);
		if(mostra_avaliacao) {
			// super.onBackPressed is never called; each path ends with finish().
			final Dialog dialog = new Dialog(this);
			
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setContentView(R.layout.custom_dialog_avaliar);
			
			Button btnAvaliar = (Button) dialog.findViewById(R.id.custom_dialog_avaliar_btnAvaliar);
			Button btnTestando = (Button) dialog.findViewById(R.id.custom_dialog_avaliar_btnTestando);
			Button btnNaoObrigado = (Button) dialog.findViewById(R.id.custom_dialog_avaliar_btnNaoObrigado);
			
			btnAvaliar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					preferences.edit().putBoolean("mostra_avaliacao", false).commit();
					
					avaliar();
					dialog.dismiss();
					finish();
				}
			});
			
			btnTestando.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					dialog.dismiss();
					finish();
				}
			});
			
			btnNaoObrigado.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					preferences.edit().putBoolean("mostra_avaliacao", false).commit();
					dialog.dismiss();
					finish();
				}
			});
			if(!this.isFinishing())
				dialog.show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The image gets this listener only inside carrega, so before admin is granted only the
		// options button responds.
		if (v.getId() == R.id.principal_imgPrincipal || v.getId() == R.id.principal_btnOpcoes) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
		}
	}
	
	private void avaliar(){
		try
		{
			// The market: scheme opens the store app. If no app handles it, startActivity throws,
			// and the catch falls back to the store web page through Util.openBrowser.
			Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			startActivity(intent);
		}
		catch (Exception e)
		{
			Util.openBrowser(this, "https://play.google.com/store/apps/details?id=br.com.galdavio.android.antifurtolite");
		}
		
	}
	
    private static final String ADVERTISEMENTS_ID = "YOUR_ADMOB_PUBLISHER_ID";

    private AdView adView;
}
