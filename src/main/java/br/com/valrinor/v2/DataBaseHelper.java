/*
 * Provides the app's SQLite database by copying a prebuilt file from the assets into the app's
 * databases folder when no complete copy is found, then opening it read-write on demand. The
 * constructor sets the folder path and runs the existence check at once. That check opens the file
 * read-only and accepts it only when the CAPITULO row count matches exactly; otherwise the copy
 * runs on a background thread, so the constructor can return before the file is written. When the
 * context is an AbstractActivity, both steps report their outcome through its dataBaseCriada flag.
 */
package br.com.valrinor.v2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper 
{	
	private static  String DB_PATH = ""; 
	private static  String DB_NAME_DEST = "biblia";
	
	private SQLiteDatabase myDataBase; 
	
	private final Context myContext;
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context, Bundle savedInstanceState) 
	{
		super(context, DB_NAME_DEST, null, 1);
		this.myContext = context;
		// DB_PATH is static and rebuilt on every construction; the check, the copy and
		// openDataBase all read it, so it must be set before createDataBase runs.
		DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		createDataBase();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Applies only to connections the helper opens itself, such as the one from
		// getReadableDatabase; the direct openDatabase calls in this class bypass it.
		db.disableWriteAheadLogging();
	}	
	/**
	 * Copies the bundled database into the system folder unless a complete copy is already there.
	 * */
	public void createDataBase() 
	{
		boolean dbExist = checkDataBase();
		if(dbExist)
		{
			//do nothing - database already exist
		}
		else
		{
			copyDataBase();
		}		
		
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		boolean checkDB = false;
		SQLiteDatabase tempDB = null;
		try
		{
			String myPath = DB_PATH + DB_NAME_DEST;
			
			File file = new File(myPath);
			if(file.isDirectory())
			{
				// File.delete removes a directory only when it is empty, so a non-empty directory
				// here still makes the open below fail.
				file.delete();
			}
			file = new File(DB_PATH);
			file.mkdirs();
			
			// Read-only mode never creates the file, so a missing file throws and the catch
			// reports false.
			tempDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS );					
			
			 Cursor cr = tempDB.rawQuery("SELECT COUNT(*) as count, count(lido) as countlido FROM CAPITULO", null);
			 cr.moveToNext();
			 // COUNT(*) is read back as its decimal text; any other value, such as a partly filled
			 // table, gives false and triggers a fresh copy.
			 String count =  cr.getString(cr.getColumnIndex("count"));				
			 cr.close();
			
			 Log.d("sqlite", "teste se banco existe, count de livros : " + count);
			 // A complete database has 1189 chapters
			 checkDB = "1189".equals(count);
			 if(myContext instanceof AbstractActivity)
			 {
				((AbstractActivity) myContext).dataBaseCriada = checkDB;
			 }				

		}catch(Exception e)
		{
			Log.d("sqlite", "Banco nao existe");
			checkDB = false;
		}
		// The connection is closed outside the try, so it is also released when the query throws.
		if(tempDB != null)
			tempDB.close();
	
	return checkDB;
	}
	
	
		
	public void toast(final String texto)
	{
		// The no-argument Handler binds to the calling thread's looper, so toast must be called
		// from a thread that has one.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable(){
			public void run() {
		        Toast.makeText(myContext, texto, Toast.LENGTH_SHORT).show();
		    }
		});
	}
	

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring a byte stream.
	 * */
	private void copyDataBase() 
	{
		
		// Lets SQLiteOpenHelper create or open the target file before the stream overwrites it.
		this.getReadableDatabase();
		
		// Because the copy is asynchronous, callers cannot rely on the file being complete until
		// dataBaseCriada turns true.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{					
					Looper.prepare();
					Log.d("sqlite", "Copiando banco.");
					InputStream myInput = myContext.getAssets().open(DB_NAME_DEST);
					
					// Path to the just created empty db
					String outFileName = DB_PATH + DB_NAME_DEST;
					
					//Open the empty db as the output stream
					OutputStream myOutput = new FileOutputStream(outFileName);
					
					//transfer bytes from the inputfile to the outputfile
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer))>0)
					{
						myOutput.write(buffer, 0, length);
					}
					
					//Close the streams
					myOutput.flush();
					myOutput.close();
					myInput.close();
					
					// Set only after both streams are closed, so true means the whole asset was
					// written.
					if(myContext instanceof AbstractActivity)
					{
						((AbstractActivity) myContext).dataBaseCriada = true;
					}
					
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
				catch(Exception e)
				{
					// A failed copy leaves the flag as the check set it; the next check's row
					// count decides whether to copy again.
					Log.d("sqlite", "Erro ao copiar o banco. "+e.toString());
				}
			}
		});
		t.start();		
	}

	/**
	 * Opens the copied database, where the data is read and written.
	 * */
	public synchronized SQLiteDatabase openDataBase()
	{
		// Reuses the cached connection and reopens only when it is null or closed; synchronized so
		// that two threads don't both open it.
		if(myDataBase == null || !myDataBase.isOpen())
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME_DEST, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return myDataBase;
	}

	@Override
	public synchronized void close() 
	{
		if(myDataBase != null)
		    myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.d("sqlite", "Nova versao, copiando...");
		copyDataBase();
	}

}
