/*
 * Builds the app's main menu: a five-row list plus a banner ad, where each row leads to another
 * screen, an uninstall flow or the store. onCreate sets the window and layout, init wires the
 * header, back button, list listener and ad, and carrega fills the rows. onItemClick then routes
 * by row position. The uninstall path first gives up device-administrator status and then asks the
 * system to remove the package.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

public class MenuActivity extends Activity  implements OnItemClickListener, OnClickListener {

    private ListView listView;
    private List<MenuVo> menus;
    private AdView adView;
    	
    /**
	 * Metodo chamado na inicializacao quando a activity e' criada
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        // Has to precede setContentView, which would otherwise make this request throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_menu);
        
        // The order matters: carrega sets the adapter on the listView that init looks up.
        this.init();  
        this.carrega();
    }
    
    /**
	 * Metodo chamado quando a activity em questao e finalizada
	 */
    @Override 
    protected void onDestroy() {
    	
    	// Guards against onCreate having failed before init created the ad.
    	if (adView != null) {
    		adView.destroy();
    	}
    	
    	super.onDestroy();
    }
	
	/**
	 * Metodo que inicializa os atributos da classe
	 */
	private void init() {
		
	    Button topo = (Button)this.findViewById(R.id.Lista_menu_btnBarra);
	    topo.setText(this.getResources().getString(R.string.app_name));
	    	
	    ImageButton btnVoltar = (ImageButton)this.findViewById(R.id.Lista_BtnVoltar);
	    btnVoltar.setOnClickListener(this);
	    	
	    listView = (ListView) findViewById(android.R.id.list);
	    listView.setOnItemClickListener(this);
	    
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.Lista_menu_linearLayout);
        // Removes the layout's second child before the ad is appended, so the layout needs at
        // least two children.
        layout.removeViewAt(1);
	    
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		final Display display = this.getWindowManager().getDefaultDisplay(); //Obtenha uma referência para uma tela
		int width = display.getWidth(); //Obtenha a largura da tela
		// Keeps the banner's 300-by-50 proportion at full width: a 720-pixel display gives ratio
		// 2.4 and a height of 120.
		double ratio = width / 300.0;
		
		int height = (int) (50 * ratio);
		
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height);
		adView.setLayoutParams(params);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Metodo que carrega a lista de menu de acesso
	 */
	private void carrega() {
		
		// Rows appear in the order added, and that order, not setCodigo, is what onItemClick
		// matches: configuracao is 0, desinstalar 1, ajuda 2, appfree 3 and mais 4.
		menus = new ArrayList<MenuVo>();
		
		MenuVo menuConfig = new MenuVo();
		menuConfig.setCodigo(1);
		menuConfig.setNome(this.getResources().getString(R.string.configuracao));
		menuConfig.setDescricao("...");
		menuConfig.setIcone(R.drawable.ic_menu_preferences);
		menus.add(menuConfig);
		
		MenuVo menuDesinstalar = new MenuVo();
		menuDesinstalar.setCodigo(2);
		menuDesinstalar.setNome(this.getResources().getString(R.string.desinstalar));
		menuDesinstalar.setDescricao("...");
		menuDesinstalar.setIcone(R.drawable.ic_menu_delete);
		menus.add(menuDesinstalar);
		
		MenuVo menuAjuda = new MenuVo();
		menuAjuda.setCodigo(3);
		menuAjuda.setNome(this.getResources().getString(R.string.ajuda));
		menuAjuda.setDescricao("...");
		menuAjuda.setIcone(R.drawable.ic_menu_help);
		menus.add(menuAjuda);
		
		MenuVo menuApp = new MenuVo();
		menuApp.setCodigo(4);
		menuApp.setNome(this.getResources().getString(R.string.appfree));
		menuApp.setDescricao("...");
		menuApp.setIcone(R.drawable.ic_menu_forward);
		menus.add(menuApp);
		
		MenuVo menuMais = new MenuVo();
		menuMais.setCodigo(5);
		menuMais.setNome(this.getResources().getString(R.string.mais));
		menuMais.setDescricao("...");
		menuMais.setIcone(R.drawable.ic_menu_more);
		menus.add(menuMais);
				
		MenuListAdapter adapter =  new MenuListAdapter(this, menus); 
		listView.setAdapter(adapter);
	}

    /**
	 * Metodo que INTERCEPTA os cliques realizados
	 */
    @Override
    public void onClick(View v) {
    
        if (v.getId() == R.id.Lista_BtnVoltar) {
            
            	this.finish();
        }
    }
    
	/**
	 * Metodo que INTERCEPTA os cliques nos itens da lista
	 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow carrega's order, and the last row, mais, opens SobreActivity.
        if (position == 0) {
            
        	Intent intent = new Intent(this, ConfiguracaoActivity.class);
        	startActivity(intent);
        }
        else if (position == 1) {
        	
        	this.desinstalar();
        }
        else if (position == 2) {
        	
        	this.ajuda();
        }
        else if (position == 3) {
        	
            this.downloadAppFree();
        }
        else if (position == 4) {
            
        	Intent intent = new Intent(this, SobreActivity.class);
        	startActivity(intent);
        }
    }

    /**
	 * Metodo que abre a tela de ajuda
	 */
	private void ajuda() {

		Intent view = new Intent(this, AjudaActivity.class);
	    startActivity(view);
	}
    
	/**
	 * Metodo que desinstala ou desativa o AntiFurto
	 */
	private void desinstalar() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setMessage(getResources().getString(R.string.executar_desinstalacao));
	    // Not cancelable, so back or an outside touch cannot dismiss it; only the two buttons
	    // close it.
	    dialog.setCancelable(false);
	    
	    dialog.setPositiveButton(getResources().getString(R.string.sim), 
	    		
	    		new DialogInterface.OnClickListener() {
	    	
	            public void onClick(DialogInterface dialog, int id) {
	            	
	            	// Deactivates the app as device administrator before asking to uninstall,
	            	// because Android refuses to remove a package that is still an active admin.
	            	DevicePolicyManager policyManager = (DevicePolicyManager) MenuActivity.this
	                		.getSystemService(Context.DEVICE_POLICY_SERVICE);
	            	
	                ComponentName appAdmin = new ComponentName(MenuActivity.this.getApplicationContext(), DeviceAdmin.class);
	                policyManager.removeActiveAdmin(appAdmin);         
	                
	                Uri packageURI = Uri.parse("package:br.com.galdavio.android.antifurtolite");
	                // ACTION_DELETE with a package: URI opens the system uninstall confirmation.
	                // The user can still decline there, which leaves the app installed but no
	                // longer an admin.
	                Intent intent = new Intent (Intent.ACTION_DELETE, packageURI);
	                MenuActivity.this.startActivity(intent);
	            }
        });
	    
	    dialog.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
	    	
	            public void onClick(DialogInterface dialog, int id) {
	                    
	            	// Cancel only closes the dialog and leaves admin status and the package
	            	// untouched.
	            	dialog.cancel();
	            }
	    });    
	    
	    // Not shown when the activity is finishing, as the dialog could not attach to a window
	    // that is going away.
	    if (!this.isFinishing()) {
	    	
	    	dialog.show();
	    }
	}
	
	/**
	 * Metodo que direciona para o download da versao completa da aplicacao
	 */
	private void downloadAppFree() {
		
        // Tries the store app's market: URI first. If no activity can take it, startActivity
        // throws and the catch opens the same listing on the web store in a browser.
        try {
        	Uri marketUri = Uri.parse("market://details?id=br.com.galdavio.android.antifurto");
            Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(marketUri);
            this.startActivity(goMarket);
        }
        catch (Exception e) {

    		Util.openBrowser(this, "https://play.google.com/store/apps/details?id=br.com.galdavio.android.antifurto");
        }  
	}    
}
