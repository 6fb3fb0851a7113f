/*
 * Bridges the WebView pages and the SQLite data. Methods marked @JavascriptInterface are called by
 * page JavaScript as Android.*, and the others by the activity's Java code, such as its context
 * menu. Every read goes through consultar, which turns rows into column-to-string maps that are
 * then serialized as JSON. The current chapter, verse, music and search text all live in the
 * activity, so each call acts on whatever was last selected there.
 */
package br.com.valrinor.v2;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WebAppInterface {

	/**
	 * The query ends with the chapter filter, so callers append " AND ..." or " ORDER BY ...".
	 * c.numero is aliased to capitulo so it does not collide with v.numero in the row map.
	 */
	private static final String VERSICULO_SQL = "SELECT v.numero, v.texto, v.destaque, v.anotacao, c.livro, c.numero AS capitulo"
			+ " FROM VERSICULO v JOIN CAPITULO c ON c.codigo = v.codigoCapitulo WHERE v.codigoCapitulo = ?";

	private AbstractActivity activity;

	public WebAppInterface(AbstractActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every value is read with getString, so numbers come back as strings ("1", not 1) and SQL
	 * NULL stays null. Columns with the same name would overwrite each other in the map.
	 */
	private List<Map<String, String>> consultar(String sql, String... parametros) {
		Cursor cursor = activity.dataBaseHelper.openDataBase().rawQuery(sql, parametros);
		List<Map<String, String>> linhas = new ArrayList<Map<String, String>>();
		while (cursor.moveToNext()) {
			Map<String, String> linha = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				linha.put(cursor.getColumnName(i), cursor.getString(i));
			linhas.add(linha);
		}
		cursor.close();
		return linhas;
	}

	Map<String, String> obterVersiculo() {
		// get(0) throws IndexOutOfBoundsException when no row matches, for example when no verse
		// is selected.
		return consultar(VERSICULO_SQL + " AND v.numero = ?", activity.getCodigoCapitulo(), activity.getNumeroVersiculo()).get(0);
	}

	@JavascriptInterface
	public boolean dataBaseCriada() {
		return activity.dataBaseCriada;
	}

	@JavascriptInterface
	public String listarMusicas() {
		// Produces, for example, [{"codigo":"1","titulo":"..."}].
		return new JSONArray(consultar("SELECT codigo, titulo FROM MUSICA ORDER BY codigo")).toString();
	}

	@JavascriptInterface
	public void abrirMusica(String codigoMusica) {
		activity.startActivity(new Intent(activity, MusicaActivity.class).putExtra("codigoMusica", codigoMusica));
	}

	@JavascriptInterface
	public String obterMusica() {
		// get(0) throws when no hymn has the current code.
		return new JSONObject(consultar("SELECT codigo, titulo, letra FROM MUSICA WHERE codigo = ?", activity.getCodigoMusica()).get(0)).toString();
	}

	@JavascriptInterface
	public void tocarMusica() {
		// Bridge calls arrive on a WebView background thread, but an AsyncTask must be executed
		// from the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new DownloadTask(activity, activity.getCodigoMusica()).execute();
			}
		});
	}

	@JavascriptInterface
	public String listarVersiculos() {
		List<Map<String, String>> versiculos = consultar(VERSICULO_SQL + " ORDER BY v.numero", activity.getCodigoCapitulo());
		String busca = activity.getTextoBusca();
		// A null or blank search skips highlighting. For "LUZ caminho" the pattern is
		// \QLUZ\E|\Qcaminho\E. Quoting makes regex characters literal, and matching ignores case,
		// so "luz" becomes <mark>luz</mark> and keeps its own case. There are no word boundaries,
		// so the match also fires inside longer words.
		if (busca != null && busca.trim().length() > 0) {
			StringBuilder palavras = new StringBuilder();
			for (String palavra : busca.trim().split("\\s+"))
				palavras.append(palavras.length() == 0 ? "" : "|").append(Pattern.quote(palavra));
			Pattern padrao = Pattern.compile(palavras.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			for (Map<String, String> versiculo : versiculos)
				versiculo.put("texto", padrao.matcher(versiculo.get("texto")).replaceAll("<mark>$0</mark>"));
		}
		return new JSONArray(versiculos).toString();
	}

	@JavascriptInterface
	public void selecionarVersiculo(String numeroVersiculo) {
		// The number is stored in the static field, so later menu actions and the note save refer
		// to this verse.
		activity.setNumeroVersiculo(numeroVersiculo);
	}

	public void marcarVersiculo() {
		// 1 - destaque flips 0 and 1. The reload makes the page fetch listarVersiculos again with
		// the new flag.
		activity.dataBaseHelper.openDataBase().execSQL("UPDATE VERSICULO SET destaque = 1 - destaque WHERE codigoCapitulo = ? AND numero = ?",
				new Object[] { activity.getCodigoCapitulo(), activity.getNumeroVersiculo() });
		activity.webview.reload();
	}

	public void gravarNotas(String textoNota) {
		// The note is written to whatever chapter and verse are current when this runs, not when
		// the note screen opened.
		activity.dataBaseHelper.openDataBase().execSQL("UPDATE VERSICULO SET anotacao = ? WHERE codigoCapitulo = ? AND numero = ?",
				new Object[] { textoNota, activity.getCodigoCapitulo(), activity.getNumeroVersiculo() });
	}

	public String obterAnotacao() {
		return obterVersiculo().get("anotacao");
	}

	public void compartilharVersiculo(boolean whatsapp) {
		Map<String, String> versiculo = obterVersiculo();
		// Produces text such as "...\nGênesis 1:2".
		compartilhar(versiculo.get("texto") + "\n" + versiculo.get("livro") + " " + versiculo.get("capitulo") + ":" + versiculo.get("numero"), whatsapp);
	}

	public void compartilharCapitulo() {
		StringBuilder texto = new StringBuilder();
		List<Map<String, String>> versiculos = consultar(VERSICULO_SQL + " ORDER BY v.numero", activity.getCodigoCapitulo());
		for (Map<String, String> versiculo : versiculos)
			texto.append(versiculo.get("numero")).append(" ").append(versiculo.get("texto")).append("\n");
		// Each verse becomes "n text\n", then book and chapter are appended. get(0) throws for a
		// chapter with no verses.
		compartilhar(texto + versiculos.get(0).get("livro") + " " + versiculos.get(0).get("capitulo"), false);
	}

	public void compartilharWpp() {
		compartilharVersiculo(true);
	}

	private void compartilhar(String texto, boolean whatsapp) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, texto);
		// Limited to the WhatsApp package, startActivity throws ActivityNotFoundException if that
		// app is not installed. Otherwise a chooser titled "Compartilhar" is shown.
		if (whatsapp)
			activity.startActivity(intent.setPackage("com.whatsapp"));
		else
			activity.startActivity(Intent.createChooser(intent, "Compartilhar"));
	}
}
