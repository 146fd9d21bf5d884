/*
 * Offers a two-row list whose rows each open a dialog that edits one text value kept in the
 * default SharedPreferences: the alarm-deactivation password and the message shown with the alarm.
 * A third dialog of the same shape edits the access password. All three dialogs share one flow:
 * load the stored value or a default into the text box, save it on confirm when it is not blank,
 * and close on cancel. The preference keys are the only link to the stored values, so renaming one
 * loses what was saved under the old key.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import br.com.galdavio.android.antifurtolite.vo.MenuVo;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SenhaActivity extends Activity implements OnItemClickListener, OnClickListener {

    private ListView listView;
    private MenuListAdapter adapter;
    private List<MenuVo> menus;
    
    private AdView adView;

    /**
	 * Metodo chamado na inicializacao quando a activity e' criada
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        // Has to run before setContentView, because requesting a window feature afterwards throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_menu);
        
        // init looks up listView, which carrega needs in order to attach its adapter, so the order
        // is fixed.
        this.init();
        this.carrega();
    }
    
    /**
	 * Metodo chamado quando a activity em questao e finalizada
	 */
    @Override 
    protected void onDestroy() {
    	// Null if onCreate failed before init built the ad.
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
	    topo.setText(this.getResources().getString(R.string.senhas));
	    	
	    ImageButton btnVoltar = (ImageButton)this.findViewById(R.id.Lista_BtnVoltar);
	    btnVoltar.setOnClickListener(this);
	    	
	    listView = (ListView) findViewById(android.R.id.list);
	    listView.setOnItemClickListener(this);
        
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.Lista_menu_linearLayout);
        // Removes the layout's second child before the banner is appended as the last child, so at
        // least two children are required.
        layout.removeViewAt(1);
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		final Display display = this.getWindowManager().getDefaultDisplay(); //Obtenha uma referência para uma tela
		int width = display.getWidth(); //Obtenha a largura da tela
		// Scales the 300-by-50 banner to the screen width: a display 540 pixels wide gives ratio
		// 1.8 and height 90.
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
	
		// Row order fixes the positions onItemClick tests: the alarm password row is 0 and the
		// alarm message row is 1.
		menus = new ArrayList<MenuVo>();
		
		MenuVo menuAlarme = new MenuVo();
		menuAlarme.setCodigo(1);
		menuAlarme.setNome(this.getResources().getString(R.string.desativar_alarme));
		menuAlarme.setDescricao(this.getResources().getString(R.string.alarme_senha_descricao));
		menuAlarme.setIcone(R.drawable.ic_lock_silent_mode_off);
		menus.add(menuAlarme);
		
		MenuVo menuFraseAlarme = new MenuVo();
		menuFraseAlarme.setCodigo(2);
		menuFraseAlarme.setNome(this.getResources().getString(R.string.mensagem_alarme));
		menuFraseAlarme.setDescricao(this.getResources().getString(R.string.descricao_mensagem_alarme));
		menuFraseAlarme.setIcone(R.drawable.ic_menu_sort_alphabetically);
		menus.add(menuFraseAlarme);
				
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
    
        // Matches on position only, and any other position does nothing.
        if (position == 0) {
        	
        	this.dialogDesativarAlarme();
        }
        else if (position == 1) {
        
        	this.dialogMensagemAlarme();
        }
    }
    
	/**
	 * Metodo que captura a senha para desativacao do alarme
	 */
	private void dialogDesativarAlarme() {
		
		// Each call builds a fresh Dialog, so nothing from an earlier opening carries over except
		// what was saved to preferences.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(this.getResources().getString(R.string.senha_desativar_alarme));
		
		final Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
    	final Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);
    	final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
    	edtPalavra.setHint("");
        
    	// Prefills with the saved password, or with the desativar string resource when none is
    	// stored yet.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	edtPalavra.setText(prefs.getString("senha_DesativarAlarme", 
    			this.getResources().getString(R.string.desativar)));
    	
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
                
                // The blank check trims, but the untrimmed text is what gets stored: " abc "
                // passes and is saved with its spaces, while "   " shows the informe_senha toast
                // and leaves the dialog open.
                if (!edtPalavra.getText().toString().trim().equals("")) {
                	                							
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// commit writes synchronously and runs before the dismiss, so the value is
					// stored by the time the dialog closes.
					prefs.edit().putString("senha_DesativarAlarme", edtPalavra.getText().toString()).commit();
					
                    dialog.dismiss();                 
                 } 
                 else {
                	 
                	 Toast.makeText(getApplicationContext(), 
                			 SenhaActivity.this.getResources().getString(R.string.informe_senha), Toast.LENGTH_SHORT).show();
                 }
	         }         
	    });   
    	
    	btnCancelar.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
            
    	// Skips showing when the activity is finishing, because the dialog window cannot attach to
    	// it.
    	if (!this.isFinishing()) {
    		
    		dialog.show();
    	}
    	// Runs after show, so focus goes to the text box of the dialog now on screen; it still
    	// runs when the dialog was not shown.
    	edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}

	/**
	 * Metodo que captura a senha que valida o acesso a aplicacao
	 */
	private void dialogSenhaAcesso() {
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(this.getResources().getString(R.string.senha_acesso));
		
		final Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
    	final Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);
    	final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
    	edtPalavra.setHint("");
        
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// Empty default, so with no access password saved the box starts empty rather than with a
    	// suggestion.
    	edtPalavra.setText(prefs.getString("senha_acesso", ""));
    	
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
                
                // Same rule as the alarm password: an entry that is blank after trimming is
                // refused with a toast, and an accepted entry is stored as typed, spaces included.
                if (!edtPalavra.getText().toString().trim().equals("")) {
                	                							
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// Written under senha_acesso, the same key the prefill above reads back.
					prefs.edit().putString("senha_acesso", edtPalavra.getText().toString()).commit();
					
                    dialog.dismiss();                 
                 } 
                 else {
                	 
                	 Toast.makeText(getApplicationContext(), 
                			 SenhaActivity.this.getResources().getString(R.string.informe_senha), Toast.LENGTH_SHORT).show();
                 }
	         }         
	    });   
    	
    	btnCancelar.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	
                dialog.dismiss();
            }
        });
            
    	if (!this.isFinishing()) {
    		
    		dialog.show();
    	}
    	edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}
	
	/**
	 * Metodo que captura a frase que deve ser exibida pelo aplicativo em estado de alerta
	 */
	private void dialogMensagemAlarme() {
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(this.getResources().getString(R.string.mensagem));
		
		final Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
    	final Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);
    	final EditText edtPalavra = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
    	edtPalavra.setHint("");
        
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// Defaults to the favor_devolver string until a custom message is saved.
    	edtPalavra.setText(prefs.getString("mensagem_alarme", 
    			this.getResources().getString(R.string.favor_devolver)));
        
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
                
                // There is no else branch here, unlike the password dialogs: a blank message is
                // neither saved nor reported, and the dialog simply stays open.
                if (!edtPalavra.getText().toString().trim().equals("")) {
                	                							
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.edit().putString("mensagem_alarme", edtPalavra.getText().toString()).commit();
					
                    dialog.dismiss();                 
                 } 
            }
	    });   
    	
    	btnCancelar.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	
                dialog.dismiss();
            }
        });
            
    	if (!this.isFinishing()) {
    		
    		dialog.show();
    	}
    	edtPalavra.requestFocus(View.FOCUS_RIGHT);
	}
}
