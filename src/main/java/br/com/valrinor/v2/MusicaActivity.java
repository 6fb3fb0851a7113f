/*
 * Shows one song's detail page from bundled HTML in a WebView, after storing the song code from
 * the launching intent through the inherited setCodigoMusica.
 */
package br.com.valrinor.v2;

import android.os.Bundle;
import android.webkit.WebView;

import br.com.valrinor.R;

public class MusicaActivity extends AbstractActivity {

	private static final String MUSICA_HTML = "file:///android_asset/www/detalheMusica.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musica);
		
		webview = (WebView) findViewById(R.id.webView1);
		
		// Configura WebView
		configurarWebView(savedInstanceState);

		// Carrega o detalhe da musica
    	Bundle extras = this.getIntent().getExtras();
    	String codigoMusica = extras.getString("codigoMusica");
    	
    	// A missing, empty or blank code falls back to "1"; the intent must carry extras, or the
    	// getString call above throws.
    	codigoMusica = codigoMusica == null || codigoMusica.trim().equals("") ? "1" : codigoMusica;
    	setCodigoMusica(codigoMusica);
    	
		webview.loadUrl(MUSICA_HTML);
		
		

	}
}
