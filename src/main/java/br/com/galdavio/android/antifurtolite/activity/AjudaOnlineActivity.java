/*
 * Displays the online help page inside a WebView built in code and appended to the ajuda layout,
 * keeping every link navigation inside that same view. A WebChromeClient mirrors load progress
 * into the window's progress bar and title, so the progress feature is requested before the
 * content view is set. The back key walks the WebView history and finishes once the current page
 * is the initial URL. The options menu offers a direct back action.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.galdavio.android.antifurtolite.R;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AjudaOnlineActivity extends Activity implements OnClickListener{
	private WebView webview;
	/**
	 * Starting page, which onBackPressed also compares against when deciding to finish the
	 * activity.
	 */
	private String urlInicial = "";
	private AdView adView;
    	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestFeature has to come before setContentView, and setFeatureInt after it switches
		 // the progress indicator on.
		 getWindow().requestFeature(Window.FEATURE_PROGRESS);
		 this.setContentView(R.layout.ajuda);
		 getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		 
		 webview = new WebView(this);
		 webview.getSettings().setJavaScriptEnabled(true);
		 WebView.enablePlatformNotifications();
		 
		 urlInicial ="http://www.help.example/ajuda/Android/lite/pt/ajuda.html";
		 webview.loadUrl(urlInicial);
		 // Loading the URL here and returning true keeps every navigation in this WebView rather
		 // than handing it to another app. Both branches call loadUrl with the same string.
		 webview.setWebViewClient(new WebViewClient() {	
			//Para carregar no proprio webview os links
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.equals(urlInicial)){				        
						view.loadUrl(urlInicial);
				    }else{
				    	//carrega dentro do webview outras paginas
						view.loadUrl(url);
				    }
				    return true;
				}
		});
		 
		 final Activity activity = this;
		 
		 webview.setWebChromeClient(new WebChromeClient() {
		   // titulo
		   public void onProgressChanged(WebView view, int progress) {
		     activity.setTitle("Loading...");
		     // WebChromeClient reports 0 to 100, but Activity.setProgress takes 0 to 10000, so 45
		     // becomes 4500. At 100 the title changes from Loading... back to the app name.
		     activity.setProgress(progress * 100);		     
		     if(progress == 100){
		       activity.setTitle(R.string.app_name);
		     }
		   }
		 });
		 
		 LinearLayout layout = (LinearLayout)findViewById(R.id.ajuda_linearLayout);
		 
		 WebViewDatabase  webViewDB = WebViewDatabase.getInstance(this);		 
		 // Only when this branch runs is the banner sized (300:50 against screen width) and added
		 // before the WebView, so it precedes the page among the layout's children.
		 if(webViewDB == null){		
			 adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			 if (adView != null) {	
				final Display display = getWindowManager().getDefaultDisplay();
				final  int width = display.getWidth();  
				final  double ratio = (float) width/300;
				final  int height = (int) (50 * ratio);
				
				adView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
				
				layout.addView(adView);
				// Initiate a generic request to load it with an ad
				adView.loadAd(new AdRequest());					
			 }
		 }
		 // The WebView is always appended last, after any banner.
		 layout.addView(webview);
	 }
	
	 @Override
     protected void onStart() {
         super.onStart();
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_ajuda, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ajuda_voltar:			
			// Calls the superclass back handling directly, bypassing the history-walking override
			// below.
			super.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {		
		if(webview != null){	 	        	
			try{
				// The comparison ignores case. If getUrl returns nothing yet, the exception from
				// toString is caught and the activity finishes.
				if(urlInicial.equalsIgnoreCase(webview.getUrl().toString())){
					// Destroy the AdView.
					if (adView != null) {
						adView.destroy();
					}	
					finish();
				}
			}catch (Exception e) {
				finish();
			}
	        // This check still runs after finish() above. When there is history and the view is
	        // shown, it steps back one page.
	        if(webview != null && webview.canGoBack() && webview.isShown()){           		
	        	webview.goBack();	            	            
	        }
		}else{
			finish();
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}		
		super.onDestroy();
	}
}
