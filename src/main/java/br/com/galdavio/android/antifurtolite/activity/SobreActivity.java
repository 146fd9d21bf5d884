/*
 * Shows an about screen as a six-row menu with a scaled ad banner appended to the layout, and
 * turns each row tap into an action: a version dialog, a feedback email, a store page, a share
 * picker, a developer page or a website. onCreate runs init before carrega, because carrega sets
 * its adapter on the listView field that init assigns. Version name, version code and the
 * mostrou_sem_suporte flag are read from the default SharedPreferences in several methods. Row
 * actions are chosen by list position, so the order in which carrega adds rows must match the
 * branches in onItemClick.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurtolite.util.Util;
import br.com.galdavio.android.antifurtolite.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SobreActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private List<MenuVo> menus;
	private ListView listView;
	/**
	 * Kept so onDestroy can release the banner; it stays null until init creates it.
	 */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_menu);
        init();
        carrega();
	}
	
	@Override
	protected void onDestroy() {
		// Guards the case where onCreate stopped before init created the banner.
		if (adView != null)
			adView.destroy();
		
		super.onDestroy();
	}

	private void init() {
		Button topo = (Button) findViewById(R.id.Lista_menu_btnBarra);
		topo.setText(getResources().getString(R.string.app_name));
		
		ImageButton btnVoltar = (ImageButton) findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.Lista_menu_linearLayout);
        // Removes the layout's child at index 1 before the banner is appended below as the last
        // child.
        layout.removeViewAt(1);
        
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_PUBLISHER_ID");
		// Scale the 300x50 banner height to the screen width
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Dividing by 300.0 keeps the fraction; int / int would truncate, for example
		// 480 / 300 to 1.
		double ratio_largura = width / 300.0;
		// The banner keeps a 50:300 height-to-width ratio. A 480-pixel display gives ratio 1.6 and
		// height 80. A 500-pixel display gives about 1.667, or 83.3, which the cast truncates to
		// 83.
		int altura = (int) (50 * ratio_largura);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, altura);
		adView.setLayoutParams(params);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

    private void carrega() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When the keys are absent, the name falls back to an empty string and the code to 1. The
        // description then has nothing between the versao text and the separator before the 1.
        String versaoName = preferences.getString("versionName", "");
        String versionCode = String.valueOf(preferences.getInt("versionCode", 1));
        
		// Rows are added in display order, and onItemClick maps positions 0 to 5 onto them.
		// Inserting or reordering a row means changing those branches too. The codigo values are
		// set here but the dispatch never reads them.
		menus = new ArrayList<MenuVo>();
		
		MenuVo menuAppVersao = new MenuVo();
		menuAppVersao.setCodigo(1);
		menuAppVersao.setNome(getResources().getString(R.string.app_name));
		menuAppVersao.setDescricao(getResources().getString(R.string.versao) + " " + versaoName + " - " + versionCode);
		menuAppVersao.setIcone(R.drawable.ic_menu_info_details);
		menus.add(menuAppVersao);
		
		MenuVo menuContato = new MenuVo();
		menuContato.setCodigo(2);
		menuContato.setNome(getResources().getString(R.string.fale_conosco));
		menuContato.setDescricao(getResources().getString(R.string.envie_comentarios));
		menuContato.setIcone(R.drawable.ic_menu_send);
		menus.add(menuContato);
		
		MenuVo menuAvaliar = new MenuVo();
		menuAvaliar.setCodigo(3);
		menuAvaliar.setNome(getResources().getString(R.string.avaliar));
		menuAvaliar.setDescricao(getResources().getString(R.string.assim_gostou));
		menuAvaliar.setIcone(R.drawable.ic_menu_star);
		menus.add(menuAvaliar);
		
		MenuVo menuCompartilhar = new MenuVo();
		menuCompartilhar.setCodigo(4);
		menuCompartilhar.setNome(getResources().getString(R.string.compartilhar));
		menuCompartilhar.setDescricao(getResources().getString(R.string.compartilhar_redes));
		menuCompartilhar.setIcone(R.drawable.ic_menu_share);
		menus.add(menuCompartilhar);
		
		MenuVo menuGaldavio = new MenuVo();
		menuGaldavio.setCodigo(5);
		menuGaldavio.setNome("Devapps");
		menuGaldavio.setDescricao("Apps Devapps.");
		menuGaldavio.setIcone(R.drawable.ic_menu_gallery);
		menus.add(menuGaldavio);
		
		MenuVo menuSite = new MenuVo();
		menuSite.setCodigo(6);
		menuSite.setNome("Site");
		menuSite.setDescricao("www.appsite.example");
		menuSite.setIcone(R.drawable.ic_menu_forward);
		menus.add(menuSite);
		
		MenuListAdapter adapter = new MenuListAdapter(this, menus);
		
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Lista_BtnVoltar) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order in which carrega added rows. Any other position does nothing.
		if (position == 0) {
			sobre();
		} else if (position == 1) {
			contato();
		} else if (position == 2) {
			avaliar();
		} else if (position == 3) {
			compartilhar();
		} else if (position == 4) {
			appsGaldavio();
		} else if (position == 5) {
			Util.openBrowser(this, "http://www.appsite.example");
		}
	}

	private void sobre() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When true, an extra notice line is added to the dialog message. The default is false.
        boolean mostrou_sem_suporte = preferences.getBoolean("mostrou_sem_suporte", false);
        String versaoName = preferences.getString("versionName", "");
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.sobre) + "\n" + getResources().getString(R.string.app_name) + " " + versaoName);
		String msg = getResources().getString(R.string.messagem_sobre);
		if (mostrou_sem_suporte)
			msg += "\n" + getResources().getString(R.string.nao_permite_alternar_gps);
		alertDialog.setMessage(msg);
		alertDialog.setIcon(R.drawable.iconedroidbluelite);
		// The listener is empty. The button still closes the dialog, because AlertDialog buttons
		// dismiss it by default.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Skips showing when the activity is already finishing, since the dialog would attach to a
		// window being torn down.
		if (!isFinishing())
			alertDialog.show();
	}

	private void contato() {
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	     boolean mostrou_sem_suporte = preferences.getBoolean("mostrou_sem_suporte", false);
	     String versaoName = preferences.getString("versionName", "");
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] recipients = { "contato@appsite.example" };
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		// Fields are joined with hyphens, for example MODEL-RELEASE-1.2-true-lingua-LITE. The flag
		// is negated, so it reads true when the preference is false or absent.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, Build.MODEL + "-" + Build.VERSION.RELEASE + "-" + versaoName + "-" + !mostrou_sem_suporte + "-" + getResources().getString(R.string.lingua) + "-" + "LITE");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.setType("message/rfc822");
		try {
			// The chooser lets the user pick a mail app. When none can start,
			// ActivityNotFoundException is caught and a short toast is shown instead.
			startActivity(Intent.createChooser(emailIntent, "Email..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getResources().getString(R.string.erro_email), Toast.LENGTH_SHORT).show();
		}
	}

	private void avaliar() {
		// Any exception from launching the market link, such as no installed app handling that
		// scheme, falls back to opening the store's web address through Util.openBrowser.
		try	{
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			Util.openBrowser(this, "https://play.google.com/store/apps/details?id=br.com.galdavio.android.antifurtolite");
		}
	}

	private void appsGaldavio() {
		try {
			// Uses the same market-link-then-browser fallback as avaliar, pointed at the developer
			// listing instead of this app.
			Uri uri = Uri.parse("market://developer?id=Devapps");
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			Util.openBrowser(this, "https://play.google.com/store/apps/developer?id=Devapps");
		}
	}

	private void compartilhar() {
		// Dialog entries come from the compartilhar array resource, and their order must match the
		// posicao branches below. Entries 0 to 2 open share pages in a viewer, and entry 3 sends
		// email. Any further entries do nothing.
		String[] qualAppUsarArray = getResources().getStringArray(R.array.compartilhar);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, qualAppUsarArray);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.compartilhar) + " ...");
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int posicao) {
				if (posicao == 0) {
					String compartilhar = "https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dbr.com.galdavio.android.antifurtolite&t=A sua Melhor prote\u00e7\u00e3o Anti Furto para Android";
					Uri uri = Uri.parse(compartilhar);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (posicao == 2) {
					String compartilhar = "https://plusone.google.com/_/+1/confirm?hl=" + getResources().getString(R.string.lingua) + "&url=https://play.google.com/store/apps/details?id=br.com.galdavio.android.antifurtolite";
					Uri uri = Uri.parse(compartilhar);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (posicao == 1) {
					String compartilhar = "http://twitter.com/intent/session?return_to=%2Fintent%2Ftweet%3Ftext%3DConfira%2BAnti%2BFurto%2BDroid%2BFree%2Bno%2BGoogle%2BPlay%2521%26url%3Dhttps%253A%252F%252Fplay.google.com%252Fstore%252Fapps%252Fdetails%253Fid%253Dbr.com.galdavio.android.antifurtolite&text=Confira+Anti+Furto+Droid+Free+no+Google+Play%21&url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dbr.com.galdavio.android.antifurto";
					Uri uri = Uri.parse(compartilhar);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (posicao == 3) {
					enviarEmail();
				}
			}
		});
		AlertDialog alert = builder.create();
		if (!isFinishing())
			alert.show();
	}

	private void enviarEmail() {
		// No recipient is set, so the user fills it in within the chosen mail app. Failure
		// handling matches contato.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.assunto_email));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.corpo_email));
		emailIntent.setType("message/rfc822");
		try {
			startActivity(Intent.createChooser(emailIntent, "Email..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getResources().getString(R.string.erro_email), Toast.LENGTH_SHORT).show();
		}
	}
}
