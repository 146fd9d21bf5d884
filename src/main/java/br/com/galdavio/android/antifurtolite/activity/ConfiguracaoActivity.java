/*
 * Settings menu built on the shared lista_menu layout, with the same header, back button and
 * screen-width ad banner setup as the help screen. carrega lists four entries in a fixed order,
 * and onItemClick maps positions 0 to 3 to opening SenhaActivity, opening ContatarActivity,
 * disabling the Main component after a confirmation, and toggling the alarme_continuo preference.
 * It also holds helpers that add an account, read the device's first email-shaped account name,
 * and run a confirmed uninstall that removes device-admin rights before starting the system
 * uninstaller.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurtolite.receiver.DeviceAdmin;
import br.com.galdavio.android.antifurtolite.util.Util;
import br.com.galdavio.android.antifurtolite.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ConfiguracaoActivity extends Activity implements  OnItemClickListener, OnClickListener {
	private List<MenuVo> menus;
	private ListView listView;
	private MenuListAdapter adapter;
	private static final int RESULT_CONFIRMA = RESULT_OK;
	private AdView adView;
	/**
	 * Request code passed by desinstalar to startActivityForResult and compared in
	 * onActivityResult.
	 */
	private int REQUEST_UNINSTALL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lista_menu);

		init();
		carrega();
	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}		
		super.onDestroy();
	}
	
	private void init(){
		final Button topo = (Button)findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.configuracao));

		final ImageButton btnVoltar = (ImageButton)findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);

		listView = (ListView)findViewById(android.R.id.list);		
		listView.setOnItemClickListener(this);
			
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		final LinearLayout layout = (LinearLayout)findViewById(R.id.Lista_menu_linearLayout);
		// Removes the child at index 1 of the shared layout before the banner is appended at its
		// end.
		layout.removeViewAt(1);
				
		final Display display = getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();  
		final double ratio = (float) width/300;			
		// Keeps a 300:50 ratio against screen width. For example, width 1080 gives ratio 3.6 and a
		// height of 180 pixels.
		final int height = (int) (50 * ratio);
				
		adView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
		
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());				
	}

	private void carrega(){
		menus = new ArrayList<MenuVo>();

		final MenuVo menuSenha = new MenuVo();
		menuSenha.setCodigo(1);		
		// The title joins two strings with a hyphen, so one row leads to both the password and the
		// message settings.
		menuSenha.setNome(getResources().getString(R.string.senhas)+ " - " + getResources().getString(R.string.mensagem));
		menuSenha.setDescricao(getResources().getString(R.string.senhas_descricao));
		menuSenha.setIcone(R.drawable.ic_menu_login);

		menus.add(menuSenha);

		final MenuVo menuContatos = new MenuVo();
		menuContatos.setCodigo(2);		
		menuContatos.setNome(getResources().getString(R.string.contatar));
		menuContatos.setDescricao(getResources().getString(R.string.contatar_descricao));
		menuContatos.setIcone(R.drawable.ic_menu_agenda);

		menus.add(menuContatos);

		final MenuVo menuOcultar = new MenuVo();
		menuOcultar.setCodigo(3);		
		menuOcultar.setNome(getResources().getString(R.string.ocultar_aplicativo));
		menuOcultar.setDescricao(getResources().getString(R.string.ocultar_descricao));		
		menuOcultar.setIcone(R.drawable.ic_menu_view);

		menus.add(menuOcultar);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		final MenuVo menuAlarme = new MenuVo();
		menuAlarme.setCodigo(4);
		menuAlarme.setNome(getResources().getString(R.string.alarme));
		menuAlarme.setDescricao(getResources().getString(R.string.continuar_alarme));		
		// Only this entry sets seleciona. Its selected state is seeded from alarme_continuo, false
		// if never saved, and position 3 in onItemClick toggles it.
		menuAlarme.setSeleciona(true);
		menuAlarme.setSelecionado(preferences.getBoolean("alarme_continuo", false));
		menuAlarme.setIcone(R.drawable.ic_lock_silent_mode_off);
		
		menus.add(menuAlarme);

		adapter = new MenuListAdapter(this, menus);	
		listView.setAdapter(adapter);
	}

	public void onClick(View v) {
		if(v.getId() == R.id.Lista_BtnVoltar){
			finish();
		}	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Positions follow the insertion order in carrega, so reordering the list there means
		// changing these indexes too.
		if(position == 0){
			final Intent viewSenha = new Intent(this, SenhaActivity.class);
			startActivity(viewSenha);

		}else if(position == 1){
			final Intent viewContatar = new Intent(this, ContatarActivity.class);
			startActivity(viewContatar);						

		}else if(position == 2){
			ocultarAplicativo();

		}else if(position == 3){
			final LinearLayout linear = (LinearLayout)view;
			// Assumes the adapter's row is a LinearLayout whose third child is the check box. A
			// different row layout makes this cast fail.
			final CheckBox selecionado = (CheckBox)linear.getChildAt(2);
			selecionado.setChecked(!selecionado.isChecked());
			
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The new state is read back from the box after toggling, so the stored preference
			// always matches what is shown.
			preferences.edit().putBoolean("alarme_continuo", selecionado.isChecked()).commit();
		}
	}

	//ocultando o app
	private void escondeAplicativo(){
		final ComponentName componentToDisable = new ComponentName("br.com.galdavio.android.antifurtolite", "br.com.galdavio.android.antifurtolite.Main" );
		// Disables the component named by the fixed package and class strings above. DONT_KILL_APP
		// leaves the running process alive, so this screen stays open.
		getApplicationContext().getPackageManager().setComponentEnabledSetting(componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	private void ocultarAplicativo(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage(getResources().getString(R.string.depois_de_ocultar));
		// Back cannot dismiss the dialog, so the user has to choose yes or no.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {								
				// Only the yes button disables the component; no merely cancels the dialog.
				escondeAplicativo();				
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		if(!isFinishing()){
			builder.show();
		}
	}

	public static void addGoogleAccount(final Activity activity) {
		final AccountManager accountMgr = AccountManager.get(activity);
		// Passing the activity lets the account manager start its own add-account screens. With a
		// null callback and handler, the result is never read here.
		accountMgr.addAccount("com.google", "my_auth_token", null, null, activity, null, null);
	}

	//captura a conta de email desse dispositivo
	public String getContaDispositivo(){
		return Util.getContaDispositivo(this);
	}

	//retorno da desinstalação
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_UNINSTALL){}
	}

	private void desinstalar(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.executar_desinstalacao));
		builder.setCancelable(false);			
		builder.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {								
				final DevicePolicyManager policyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
				final ComponentName appAdmin = new ComponentName(getApplicationContext(), DeviceAdmin.class);
				// Device-admin rights are removed first, because the system will not uninstall a
				// package that is still an active device administrator.
				policyManager.removeActiveAdmin(appAdmin);
				// The package: scheme tells ACTION_DELETE which installed app to remove.
				final Uri packageURI = Uri.parse("package:br.com.galdavio.android.antifurtolite");
				final Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivityForResult(intent, REQUEST_UNINSTALL);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// As with the hide dialog, nothing is shown if the activity is already finishing.
		if(!isFinishing()){
			builder.show();
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key and value so the saved bundle always holds one entry of its own besides
        // what super stores.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
