/*
 * Displays a local HTML store page in a WebView, using the inherited webview field and
 * configuration helper before loading it.
 */
package br.com.valrinor.v2;

import android.os.Bundle;
import android.webkit.WebView;

import br.com.valrinor.R;

public class LojaActivity extends AbstractActivity {

	private static final String LOJA_HTML = "file:///android_asset/www/loja.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_harpa);

		webview = (WebView) findViewById(R.id.webView1);
		configurarWebView(savedInstanceState);
		webview.loadUrl(LOJA_HTML);
	}


}
