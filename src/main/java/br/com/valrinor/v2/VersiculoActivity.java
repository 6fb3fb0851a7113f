/*
 * Shows a chapter's verses in a WebView and builds a context menu for each verse, with options to
 * share, highlight and add notes. The chapter code and search text come from the launching intent.
 * When the intent carries gravar, checkGravar saves textoNota through webAppInterface. The notes
 * option starts NotasActivity with the verse title, the chapter code and the current note.
 */
package br.com.valrinor.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import br.com.valrinor.R;

public class VersiculoActivity extends AbstractActivity {

	private static final String VERSICULO_HTML = "file:///android_asset/www/versiculo.html";
	
	private String tituloVersiculo;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_capitulo);
		
		webview = (WebView) findViewById(R.id.webView1);
		
		// Configura WebView
		configurarWebView(savedInstanceState);		

    	Bundle extras = this.getIntent().getExtras();
    	setCodigoCapitulo(extras.getString("codigoCapitulo"));
    	setTextoBusca(extras.getString("textoBusca"));

		// Carrega a pagina de versiculos
		webview.loadUrl(VERSICULO_HTML);
		// onResume follows onCreate, so checkGravar runs twice on start; removing the extra on the
		// first run stops a second save.
		checkGravar();

	}
	@Override
    protected void onResume() {
        super.onResume();
        checkGravar();
        
    }
	private void checkGravar(){
		 Bundle extras = getIntent().getExtras();
			// getBoolean yields false when the key is absent.
			boolean gravar = extras.getBoolean("gravar");
			if(gravar){
				webAppInterface.gravarNotas(getIntent().getExtras().getString("textoNota"));
				// Changes the activity's own intent, so later onResume calls see false until a new
				// intent sets the flag.
				getIntent().removeExtra("gravar");
			}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
	 ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);
	    
	    // This local variable hides the field; the field is set through setTituloVersiculo and
	    // read later by the notes option.
	    String tituloVersiculo = "Versículo " + getNumeroVersiculo();
	    
	     setTituloVersiculo(tituloVersiculo);
	    	
		if (menu != null) {
			menu.setHeaderTitle(tituloVersiculo);
		}  
		
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu, menu);
	    // Index 2 is the third item inflated from context_menu; its title switches with
	    // isDestaque, so reordering the menu resource changes which item is relabelled.
	    MenuItem item = menu.getItem(2);
	    if(isDestaque()){
	    	item.setTitle("Retirar destaque");
	    }else{
	    	item.setTitle("Destacar");
	    }
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.compartilharVersiculo:
	        	webAppInterface.compartilharVersiculo(false);
	            break;
	        case R.id.compartilharCapitulo:
	        	webAppInterface.compartilharCapitulo();
	            break;	 
	        case R.id.compartilharWpp:
	        	webAppInterface.compartilharWpp();
	            break;
	        case R.id.marcarVersiculo:
	        	webAppInterface.marcarVersiculo();
	            break;
	        case R.id.anotacoes:
	        	Intent intent = new Intent(this, NotasActivity.class);
	        	// Uses the title stored when the menu was last built.
	        	intent.putExtra("tituloVersiculo", tituloVersiculo);
	        	intent.putExtra("codigoCapitulo", getCodigoCapitulo());
	        	intent.putExtra("anotacao", webAppInterface.obterAnotacao());
	    		startActivity(intent);
	            break;	
	        default:
	            break;
	    }
	    // The superclass result is returned for every item, handled ones included.
	    return super.onContextItemSelected(item);		
	}
	public String getTituloVersiculo() {
		return tituloVersiculo;
	}
	public void setTituloVersiculo(String tituloVersiculo) {
		this.tituloVersiculo = tituloVersiculo;
	}
}
