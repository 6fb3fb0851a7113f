/*
 * Base for the app's WebView screens. A subclass assigns webview and then calls configurarWebView,
 * which exposes a WebAppInterface to page JavaScript as "Android" and opens the DataBaseHelper
 * that onDestroy closes. The interface reads the music code, chapter code, search text and verse
 * number back through this class's getters, so these must be set before the page or the menu needs
 * them.
 */
package br.com.valrinor.v2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

public abstract class AbstractActivity extends Activity {

	protected WebView webview;
	protected WebAppInterface webAppInterface;
	protected DataBaseHelper dataBaseHelper;
	/**
	 * Volatile so that a write from one thread is seen by other threads, such as the JavaScript
	 * bridge in WebAppInterface.dataBaseCriada and the test that polls it.
	 */
	public volatile boolean dataBaseCriada;
	MediaPlayer player;

	private String codigoMusica;
	private String codigoCapitulo;
	private String textoBusca;
	// O versiculo escolhido vale tambem para o capitulo aberto de novo ao gravar uma nota
	private static String numeroVersiculo;

	/**
	 * The caller must assign webview first, because it is dereferenced at once.
	 */
	protected void configurarWebView(Bundle savedInstanceState)
	{
		webview.getSettings().setJavaScriptEnabled(true);
		webAppInterface = new WebAppInterface(this);
		webview.addJavascriptInterface(webAppInterface, "Android");
		registerForContextMenu(webview);
		dataBaseHelper = new DataBaseHelper(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Precondition: configurarWebView ran; otherwise dataBaseHelper is null here.
		dataBaseHelper.close();
		super.onDestroy();
	}

	public boolean isDestaque() {
		// The flag arrives as a string, so only "1" counts; "0" or a null column both give false.
		return "1".equals(webAppInterface.obterVersiculo().get("destaque"));
	}

	public void toast(String texto) {
		Toast.makeText(this, texto, Toast.LENGTH_SHORT).show();
	}

	public void tocar(final File arquivo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The old player is released first, so only one MediaPlayer holds the audio
					// resources at a time.
					if (player != null)
						player.release();
					player = new MediaPlayer();
					player.setDataSource(arquivo.getAbsolutePath());
					player.prepare();
					player.start();
				} catch (Exception e) {
					// A failure in setDataSource, prepare or start ends up here and only shows a
					// toast.
					toast("Não foi possível tocar " + arquivo.getName());
				}
			}
		});
	}

	public String getCodigoMusica() {
		return codigoMusica;
	}
	public void setCodigoMusica(String codigoMusica) {
		this.codigoMusica = codigoMusica;
	}
	public String getCodigoCapitulo() {
		return codigoCapitulo;
	}
	public void setCodigoCapitulo(String codigoCapitulo) {
		this.codigoCapitulo = codigoCapitulo;
	}
	public String getTextoBusca() {
		return textoBusca;
	}
	public void setTextoBusca(String textoBusca) {
		this.textoBusca = textoBusca;
	}
	public String getNumeroVersiculo() {
		return numeroVersiculo;
	}
	public void setNumeroVersiculo(String numeroVersiculo) {
		AbstractActivity.numeroVersiculo = numeroVersiculo;
	}
}
