/*
 * Shows a one-row list screen whose only row opens a dialog for an extra e-mail address, checks
 * the typed address and hands it, with device identifiers, to AtualizarEmailSenhaTask. onCreate
 * sets up the window, then init builds the header, back button, list listener and a banner ad, and
 * carrega fills the list. onItemClick maps the tapped position to emailExtra. The ad view is kept
 * in a field so onDestroy can release it.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.adapter.MenuListAdapter;
import br.com.galdavio.android.antifurtolite.task.AtualizarEmailSenhaTask;
import br.com.galdavio.android.antifurtolite.util.Util;
import br.com.galdavio.android.antifurtolite.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ContatarActivity extends Activity implements OnItemClickListener, OnClickListener{

	
	private static final int RESULT_CONFIRMA = RESULT_OK;
    private ListView listView;
    private int PICK_CONTACT_REQUEST = 8;
    private MenuListAdapter adapter;
    private List<MenuVo> menus;
    private EditText edtPalavra;
    private AdView adView;
    
    /**
	 * Metodo chamado na inicializacao quando a activity e' criada
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_menu);    
        // init has to come first, since carrega sets the adapter on the listView that init looks
        // up.
        this.init();
        this.carrega();
    }
    
    /**
	 * Metodo chamado quando a activity em questao e finalizada
	 */
    @Override 
    protected void onDestroy() {
    	// Null when onCreate failed before init created the ad; the ad is released before the
    	// superclass tears the activity down.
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
    	topo.setText(this.getResources().getString(R.string.contatar));
    	
    	ImageButton btnVoltar = (ImageButton)this.findViewById(R.id.Lista_BtnVoltar);
    	btnVoltar.setOnClickListener(this);
    	
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        	
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.Lista_menu_linearLayout);
        // Drops the layout's second child before the banner is appended as the last child, so the
        // layout must have at least two children here.
        layout.removeViewAt(1);
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		final Display display = this.getWindowManager().getDefaultDisplay(); //Obtenha uma referência para uma tela
		int width = display.getWidth(); //Obtenha a largura da tela
		// Scales a 300-wide, 50-high banner to the screen width: a 480-pixel display gives ratio
		// 1.6 and height 80, and a 320-pixel one gives 53.33, which the cast truncates to 53.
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
    	
    	// Each MenuVo becomes one row, and the list order fixes the positions that onItemClick
    	// tests, so adding or reordering entries needs a matching change there.
    	menus = new ArrayList<MenuVo>();
    	
    	MenuVo menuEmailExtra = new MenuVo();
    	menuEmailExtra.setCodigo(1);
    	menuEmailExtra.setNome(this.getResources().getString(R.string.email_extra));
    	menuEmailExtra.setDescricao(this.getResources().getString(R.string.email_extra_descricao));
    	menuEmailExtra.setIcone(R.drawable.ic_menu_send);
    	menus.add(menuEmailExtra); 	
    	
    	adapter =  new MenuListAdapter(this, menus);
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
    	    	    			    	
	    	// Dispatches on row position, not on the item's codigo; position 0 is the e-mail entry
	    	// added first in carrega.
	    	if (position == 0) {    		
	    		this.emailExtra();
	    	}
    }

	private void emailExtra() {
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(" ...... " + this.getResources().getString(R.string.email_extra) + 
				" ...... ");
		
		final Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
    	final Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);
    	// Kept in the field rather than a local, so the confirm listener reads the text box of the
    	// dialog opened most recently.
    	edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
    	edtPalavra.setHint("");
        
    	String conta = Util.getContaDispositivo(getApplicationContext());
    	
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// Prefills with the value saved under email_senha, or with the device account from Util
    	// when nothing has been saved.
    	edtPalavra.setText(prefs.getString("email_senha", conta));
        	        	    	
    	edtPalavra.requestFocus(View.FOCUS_RIGHT);
    	
    	// Inside the anonymous listener this refers to the listener, so the activity is captured
    	// here for the task constructor.
    	final ContatarActivity activity = this;
    	
    	btnConfirmar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				Boolean flag = true;
				
				// Two checks in order, each showing the same toast and keeping the dialog open:
				// empty text, then text without an @. The first check is not trimmed, so a field
				// of spaces fails only the second.
				if (edtPalavra.getText().toString().equalsIgnoreCase("")) {
	                   
					edtPalavra.requestFocus();
	                Toast.makeText(getApplicationContext(), 
	                        ContatarActivity.this.getResources().getString(R.string.email_invalido), Toast.LENGTH_SHORT).show();
					
	                flag = false;
				}
				
				if (flag) {
					
					if (!edtPalavra.getText().toString().contains("@")) {
		                   
						edtPalavra.requestFocus();
		                Toast.makeText(getApplicationContext(), 
		                        ContatarActivity.this.getResources().getString(R.string.email_invalido), Toast.LENGTH_SHORT).show();
						
		                flag = false;
		                
					}
				}
				
				if (flag) {
	     		
		    		TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		    		String deviceId = tMgr.getDeviceId();
		    		
		    		String contaEmailDispositivo = Util.getContaDispositivo(getApplicationContext());
		    		String version = "LITE";
		    		
		    		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		    		
		    		// sem IMEI, usa o ANDROID_ID como identificador
		    		if (deviceId == null) {
		    			deviceId = android_id;
		    		}
		    		
		    		new AtualizarEmailSenhaTask(activity).execute(
		    				deviceId, version, contaEmailDispositivo, edtPalavra.getText().toString().trim(), "1");
		    					    					  					    				    	
		    		dialog.dismiss();					
				}
	        }
	            
	    });   
    	
    	btnCancelar.setOnClickListener(new OnClickListener() {
        	
            public void onClick(View view) {
            	
                dialog.dismiss();
            }
        });
            
    	// Skips showing when the activity is finishing, since a dialog window cannot attach to an
    	// activity that is going away.
    	if (!this.isFinishing()) {
    		
    		dialog.show();
    	}
	}
}
