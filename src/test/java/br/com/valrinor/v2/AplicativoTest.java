/*
 * Drives the real activities under Robolectric and calls WebAppInterface methods as the page
 * JavaScript would. It then checks the database, downloaded files, started intents, toasts and
 * MediaPlayer state. Each test begins as a fresh install. abrir waits for the database copy to
 * finish before returning an activity, and playback tests must idle the main looper before
 * asserting.
 */
package br.com.valrinor.v2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import br.com.valrinor.R;

// Robolectric is the Android host; the audio stand-in of stubs/ must be running (see README).
@RunWith(RobolectricTestRunner.class)
public class AplicativoTest {

	/**
	 * Expected locations: the database copy at databases/biblia, and hymn downloads under harpaV2
	 * named with three digits, so code 1 becomes 001.mp3.
	 */
	private static final File DADOS = new File("/data/data/br.com.valrinor");
	private static final File BANCO = new File(DADOS, "databases/biblia");
	private static final File MP3 = new File(DADOS, "harpaV2/001.mp3");

	@Before
	public void primeiraExecucao() {
		// Deleting both files forces every test to copy the database and download the audio again.
		BANCO.delete();
		MP3.delete();
		// AsyncTask background work runs inline on the calling thread, so once the main looper is
		// idled the download has finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Gives every data source empty media info, so the shadow player accepts the downloaded
		// file instead of failing in tocar.
		ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Extras are passed as key, value pairs; an odd count throws at extras[i + 1].
	 */
	private static <T extends AbstractActivity> T abrir(Class<T> classe, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), classe);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return abrir(classe, intent);
	}

	private static <T extends AbstractActivity> T abrir(Class<T> classe, Intent intent) throws Exception {
		// setup() runs create, start and resume. The loop then waits up to 500 × 10 ms = 5 s for
		// the database copy to set dataBaseCriada.
		T activity = Robolectric.buildActivity(classe, intent).setup().get();
		for (int i = 0; i < 500 && !activity.dataBaseCriada; i++)
			Thread.sleep(10);
		assertTrue("banco copiado", activity.dataBaseCriada);
		return activity;
	}

	private static WebAppInterface pagina(AbstractActivity activity) {
		// Returns the object configurarWebView registered as "Android", which is exactly what the
		// page script calls.
		return (WebAppInterface) shadowOf(activity.webview).getJavascriptInterface("Android");
	}

	private static String url(AbstractActivity activity) {
		return shadowOf(activity.webview).getLastLoadedUrl();
	}

	private static ContextMenuBuilder menu(VersiculoActivity activity) {
		// Builds a real menu and fills it the way a long press on the WebView would.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, activity.webview, null);
		return menu;
	}

	private static String textoCompartilhado(Intent intent) {
		// Chooser shares wrap the real intent in EXTRA_INTENT, while WhatsApp shares do not, so
		// both are unwrapped to reach the text.
		Intent enviado = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		return enviado.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static long capitulos(AbstractActivity activity) {
		// The chapter count tells whether the full database is present: 1189 when complete.
		return DatabaseUtils.longForQuery(activity.dataBaseHelper.openDataBase(), "SELECT COUNT(*) FROM CAPITULO", null);
	}

	@Test
	public void inicioCopiaOBancoUmaVez() throws Exception {
		assertNotNull(MyApplication.getInstance());
		assertEquals(1189, capitulos(abrir(HarpaActivity.class)));
		// A fixed mtime lets the test see whether the second start rewrote the file. Since it
		// stays the same, the copy happened only once.
		BANCO.setLastModified(1000000000000L);
		assertTrue(Robolectric.buildActivity(HarpaActivity.class).setup().get().dataBaseCriada);
		assertEquals(1000000000000L, BANCO.lastModified());
	}

	@Test
	public void bancoIncompletoECopiadoDeNovo() throws Exception {
		// Removing chapters above 1000 leaves an incomplete database, which the next start must
		// copy again in full.
		abrir(HarpaActivity.class).dataBaseHelper.openDataBase().execSQL("DELETE FROM CAPITULO WHERE codigo > 1000");
		assertEquals(1189, capitulos(abrir(HarpaActivity.class)));
	}

	@Test
	public void harpaListaOsHinosEAbreUm() throws Exception {
		HarpaActivity activity = abrir(HarpaActivity.class);
		assertEquals("file:///android_asset/www/harpa.html", url(activity));
		JSONArray musicas = new JSONArray(pagina(activity).listarMusicas());
		assertEquals(4, musicas.length());
		assertEquals("Canto de exemplo", musicas.getJSONObject(0).getString("titulo"));

		pagina(activity).abrirMusica("2");
		// abrirMusica only starts an intent, so the test inspects the intent instead of a new
		// screen.
		Intent aberta = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicaActivity.class.getName(), aberta.getComponent().getClassName());
		assertEquals("2", aberta.getStringExtra("codigoMusica"));
	}

	@Test
	public void musicaMostraNumeroTituloELetra() throws Exception {
		MusicaActivity activity = abrir(MusicaActivity.class, "codigoMusica", "3");
		assertEquals("file:///android_asset/www/detalheMusica.html", url(activity));
		JSONObject musica = new JSONObject(pagina(activity).obterMusica());
		assertEquals("3", musica.getString("codigo"));
		assertEquals("Louvor de amostra", musica.getString("titulo"));
		assertTrue(musica.getString("letra").startsWith("Uma linha de louvor"));
	}

	@Test
	public void musicaSemCodigoMostraOHinoUm() throws Exception {
		// A blank code still resolves to hymn 1.
		MusicaActivity activity = abrir(MusicaActivity.class, "codigoMusica", " ");
		assertEquals("1", new JSONObject(pagina(activity).obterMusica()).getString("codigo"));
	}

	@Test
	public void tocarBaixaOHinoUmaVezETocaOArquivo() throws Exception {
		MusicaActivity activity = abrir(MusicaActivity.class, "codigoMusica", "1");
		pagina(activity).tocarMusica();
		shadowOf(Looper.getMainLooper()).idle();
		// 648 bytes is the size the audio server returns for hymn 1.
		assertEquals(648, MP3.length());
		assertTrue(activity.player.isPlaying());

		// An unchanged mtime after the second play shows the existing file was reused and not
		// downloaded again.
		MP3.setLastModified(1000000000000L);
		pagina(activity).tocarMusica();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000000000000L, MP3.lastModified());
		assertTrue(activity.player.isPlaying());
	}

	@Test
	public void semRedeOuSemArquivoNoServidorNadaEBaixado() throws Exception {
		// Hymn 4 has no file on the server, so nothing is saved and no player is created.
		MusicaActivity activity = abrir(MusicaActivity.class, "codigoMusica", "4");
		pagina(activity).tocarMusica();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(DADOS, "harpaV2/004.mp3").exists());
		assertNull(activity.player);
		// doInBackground is called directly on a cancelled task to check that cancellation stops
		// the write.
		DownloadTask cancelada = new DownloadTask(activity, "1");
		cancelada.cancel(false);
		cancelada.doInBackground();
		assertFalse(MP3.exists());

		activity = abrir(MusicaActivity.class, "codigoMusica", "1");
		// With no active network the download is refused, and only a toast is shown.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pagina(activity).tocarMusica();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("Ligue sua rede de dados para baixar o arquivo."));
		assertFalse(MP3.exists());
		assertNull(activity.player);
	}

	@Test
	public void capituloMostraVersiculosDestaquesEBusca() throws Exception {
		// The mixed-case "LUZ caminho" checks both case-insensitive matching and multi-word
		// highlighting.
		VersiculoActivity activity = abrir(VersiculoActivity.class, "codigoCapitulo", "1", "textoBusca", "LUZ caminho");
		assertEquals("file:///android_asset/www/versiculo.html", url(activity));
		JSONArray versiculos = new JSONArray(pagina(activity).listarVersiculos());
		assertEquals(4, versiculos.length());
		assertEquals("0", versiculos.getJSONObject(0).getString("destaque"));
		assertEquals("1", versiculos.getJSONObject(1).getString("destaque"));
		assertEquals("Terceira frase de teste, que fala de <mark>luz</mark> e de <mark>caminho</mark>.",
				versiculos.getJSONObject(2).getString("texto"));
	}

	@Test
	public void menuDoVersiculoCompartilhaEDestaca() throws Exception {
		VersiculoActivity activity = abrir(VersiculoActivity.class, "codigoCapitulo", "1");
		// Verse 2 of chapter 1 starts highlighted, so the third menu item offers to remove the
		// highlight.
		pagina(activity).selecionarVersiculo("2");
		ContextMenuBuilder menu = menu(activity);
		assertEquals("Versículo 2", menu.getHeaderTitle());
		assertEquals("Retirar destaque", menu.getItem(2).getTitle());

		// Items are looked up in the first menu; onContextItemSelected only needs their ids.
		activity.onContextItemSelected(menu.findItem(R.id.marcarVersiculo));
		assertEquals("Destacar", menu(activity).getItem(2).getTitle());

		activity.onContextItemSelected(menu.findItem(R.id.compartilharVersiculo));
		Intent escolha = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		assertEquals("Segunda linha de amostra: a luz da tela mostra cada palavra.\nGênesis 1:2", textoCompartilhado(escolha));

		activity.onContextItemSelected(menu.findItem(R.id.compartilharCapitulo));
		String capitulo = textoCompartilhado(shadowOf(activity).getNextStartedActivity());
		// The chapter share starts with verse 1 and ends with the book and chapter number.
		assertTrue(capitulo.startsWith("1 Texto de exemplo") && capitulo.endsWith("simples.\nGênesis 1"));

		activity.onContextItemSelected(menu.findItem(R.id.compartilharWpp));
		Intent wpp = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", wpp.getPackage());
		// The WhatsApp share sends the same verse text, but without a chooser.
		assertEquals(textoCompartilhado(escolha), textoCompartilhado(wpp));
	}

	@Test
	public void notaGravadaFicaNoVersiculo() throws Exception {
		VersiculoActivity capitulo = abrir(VersiculoActivity.class, "codigoCapitulo", "2");
		pagina(capitulo).selecionarVersiculo("3");
		capitulo.onContextItemSelected(menu(capitulo).findItem(R.id.anotacoes));
		Intent abrirNotas = shadowOf(capitulo).getNextStartedActivity();

		// The note screen is built from the exact intent the menu started, so it sees the same
		// extras.
		NotasActivity notas = Robolectric.buildActivity(NotasActivity.class, abrirNotas).setup().get();
		assertEquals("Versículo 3", ((TextView) notas.findViewById(R.id.tituloVersiculo)).getText().toString());
		((EditText) notas.findViewById(R.id.anotacao)).setText("Minha nota de teste");
		notas.findViewById(R.id.gravar).performClick();
		Intent gravar = shadowOf(notas).getNextStartedActivity();
		assertTrue(gravar.getBooleanExtra("gravar", false));

		// The gravar intent carries a boolean extra, so it goes through the Intent overload of
		// abrir. Starting the activity with it saves the note.
		VersiculoActivity depois = abrir(VersiculoActivity.class, gravar);
		depois.onContextItemSelected(menu(depois).findItem(R.id.anotacoes));
		assertEquals("Minha nota de teste", shadowOf(depois).getNextStartedActivity().getStringExtra("anotacao"));
		pagina(depois).selecionarVersiculo("2");
		depois.onResume();
		// After selecting verse 2, no note is found, so the saved note belongs to verse 3 only.
		assertNull(pagina(depois).obterAnotacao());
	}

	@Test
	public void lojaAbreNoLayoutDaHarpa() throws Exception {
		LojaActivity activity = abrir(LojaActivity.class);
		assertEquals("file:///android_asset/www/loja.html", url(activity));
		// The store screen must reuse the harpa layout's webView1 as its webview.
		assertSame(activity.findViewById(R.id.webView1), activity.webview);
	}
}
