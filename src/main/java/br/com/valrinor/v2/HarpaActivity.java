/*
 * Shows the harpa page from the app's bundled HTML assets in the layout's WebView, using the
 * inherited configurarWebView before loading.
 */
package br.com.valrinor.v2;

import android.os.Bundle;
import android.webkit.WebView;

import br.com.valrinor.R;

public class HarpaActivity extends AbstractActivity {

	private static final String HARPA_HTML = "file:///android_asset/www/harpa.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_harpa);
		
		webview = (WebView) findViewById(R.id.webView1);
		
		// Configura WebView
		configurarWebView(savedInstanceState);

		// Carrega a pagina da harpa
		webview.loadUrl(HARPA_HTML);

	}
}
