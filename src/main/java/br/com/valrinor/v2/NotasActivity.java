/*
 * Shows the verse title and its current note, both taken from the launching intent's extras.
 * gravar sends the edited text and the chapter code back to VersiculoActivity with gravar=true,
 * and that activity stores the note.
 */
package br.com.valrinor.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.valrinor.R;

public class NotasActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notas);

		// Precondition: the starting intent carries extras; with none, extras is null here.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.tituloVersiculo)).setText(extras.getString("tituloVersiculo"));
		((EditText) findViewById(R.id.anotacao)).setText(extras.getString("anotacao"));
	}

	/**
	 * Runs from the gravar button's click.
	 */
	public void gravar(View view)
	{
		Intent intent = new Intent(this, VersiculoActivity.class);
		// If a VersiculoActivity is already in the task, the activities above it are finished, so
		// this note screen leaves the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("codigoCapitulo", getIntent().getExtras().getString("codigoCapitulo"));
		intent.putExtra("gravar", true);
		intent.putExtra("textoNota", ((EditText) findViewById(R.id.anotacao)).getText().toString());
		startActivity(intent);
	}
}
