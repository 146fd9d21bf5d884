/*
 * Shows a help menu on the shared lista_menu layout. onCreate calls init, which sets the header
 * text, wires the back button and the list, and appends a banner ad; it then calls carrega, which
 * fills the list with one entry. Tapping that entry opens AjudaOnlineActivity only when
 * Util.verificaConexao reports a connection; otherwise a short toast is shown. init must run
 * before carrega, because carrega uses the listView field that init assigns.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * The activity is the listener for both the back button and the list rows, so onClick routes by
 * view id and onItemClick routes by row position.
 */
public class AjudaActivity extends Activity implements  OnItemClickListener, OnClickListener {
	private List<MenuVo> menus;
	private ListView listView;
	private MenuListAdapter adapter;
	private AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be requested before setContentView, because window features cannot be changed
        // once the content is set.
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
		topo.setText(getResources().getString(R.string.ajuda));
		
		final ImageButton btnVoltar = (ImageButton)findViewById(R.id.Lista_BtnVoltar);
		btnVoltar.setOnClickListener(this);
		
		listView = (ListView)findViewById(android.R.id.list);		
		listView.setOnItemClickListener(this);
		
		final LinearLayout layout = (LinearLayout)findViewById(R.id.Lista_menu_linearLayout);
		// Drops the child at index 1 of the shared layout before the ad is appended at the end of
		// the same layout.
		layout.removeViewAt(1);
				
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			
		final Display display = getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();  
		// Keeps a 300:50 aspect ratio against the screen width, and the float cast keeps the
		// division fractional. For example, width 480 gives ratio 1.6 and height 80 pixels, and
		// width 720 gives 2.4 and 120.
		final double ratio = (float) width/300;
		final int height = (int) (50 * ratio);
			
		adView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
			
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());			
	}
	
	private void carrega(){
		menus = new ArrayList<MenuVo>();
		
		final MenuVo menuAjudaOnline = new MenuVo();
		menuAjudaOnline.setCodigo(1);		
		menuAjudaOnline.setNome(getResources().getString(R.string.ajudaNome));
		menuAjudaOnline.setDescricao(getResources().getString(R.string.ajudaDescricao));
		menuAjudaOnline.setIcone(R.drawable.ic_menu_help);
		
		menus.add(menuAjudaOnline);
		
		adapter = new MenuListAdapter(this, menus);
		listView.setAdapter(adapter);
	
	}

	public void onClick(View v) {
    	if(v.getId() == R.id.Lista_BtnVoltar){
    		finish();
    	}	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// carrega adds only one entry, so position 0 is the only row a tap can hit.
		if(position == 0){
			// Without a connection the online page is never opened, and the user only sees the
			// msg_conectado_internet toast.
			if(Util.verificaConexao(this)){
				// abre a ajuda online
				final Intent intent = new Intent(this, AjudaOnlineActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText
				( 	 this
					,getResources().getString(R.string.msg_conectado_internet)
					,Toast.LENGTH_SHORT
				).show();
			}
		}
	}
}
