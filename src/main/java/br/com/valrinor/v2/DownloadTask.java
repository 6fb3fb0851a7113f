/*
 * Fetches a numbered audio file over HTTP into the app's private harpaV2 folder and then passes
 * the local file to the activity's tocar. No network request is made when that file already
 * exists. The constructor requires the context to be an AbstractActivity and shows a progress
 * dialog straight away; onPostExecute dismisses it. doInBackground ignores its URL arguments and
 * builds the address from numero. Messages to the user go through runOnUiThread, because
 * doInBackground runs off the UI thread.
 */
package br.com.valrinor.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    AbstractActivity activity;
    Context context;
    String numero;
    private ProgressDialog dialog;
    
    public DownloadTask(Context context, String numero){
    	this.numero = numero;
    	this.context = context;
    	// Throws ClassCastException if the context is not an AbstractActivity.
    	activity = ((AbstractActivity) context);
		// ProgressDialog.show displays the dialog during construction, so onPreExecute only shows
		// it again.
		dialog = ProgressDialog.show(activity, "Baixando arquivo", "Por favor aguarde...", true);
	    dialog.setMax(100);
	    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    
    @Override
    protected void onPreExecute() {
        dialog.show();
    }
    
    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPostExecute(result);
    }
    @Override
    protected String doInBackground(String... sUrl) {
    	// %03d pads to three digits, e.g. numero "7" gives ".../007"; a non-numeric numero throws
    	// here, outside the try.
    	String sUrl2 = String.format("http://audio-server.example/harpamp3/%03d",Integer.parseInt(numero));
        // Keeps the text after the last slash, e.g. "007.mp3".
        String fileName = (sUrl2+".mp3").substring((sUrl2+".mp3").lastIndexOf('/') + 1, (sUrl2+".mp3").length());
        
        // file2 and file point to the same path; file2's existence alone decides whether to
        // download.
        File file2 = new File("/data/data/" + context.getPackageName() + "/harpaV2/", fileName);
        
        if(!file2.exists()){
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
            	ConnectivityManager cm =  (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()) {
                	activity.runOnUiThread(new Runnable() {
						 @Override
						 public void run() {							 
							 activity.toast("Ligue sua rede de dados para baixar o arquivo.");
						 }
					});
                	// Returning here skips tocar; the finally block still runs.
                	return null;
                }else{
                	 
                	URL url = new URL(sUrl2+".mp3");
                	connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.143 Safari/537.36");
                    connection.connect();
    				// A non-200 status returns the status text without calling tocar.
    				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
    	                return "Server returned HTTP " + connection.getResponseCode()
    	                        + " " + connection.getResponseMessage();
    				// getContentLength is -1 when the size is unknown, which is why progress is
    				// only published for a positive length.
    				int fileLength = connection.getContentLength();

                    final File file = new File("/data/data/" + context.getPackageName() + "/harpaV2/", fileName);
                    // Creates harpaV2 on the first download.
                    file.getParentFile().mkdirs();
                    // download the file
                    input = connection.getInputStream();
                    output = new BufferedOutputStream(new FileOutputStream(file));

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            // On cancellation the partial file is deleted; the finally block
                            // closes the output stream.
                            input.close();
                            file.delete();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                	
                	activity.runOnUiThread(new Runnable() {
						 @Override
						 public void run() {							 
							 activity.toast("Arquivo gravado em : " + file.getAbsolutePath());
						 }
					});
                	
                }
            } catch (Exception e) {
                // Removes any partial file so that a later run does not take it as complete
                // through exists().
                file2.delete();
                activity.runOnUiThread(new Runnable() {
    				 @Override
    				 public void run() {							 
    					 activity.toast(e.toString());
    				 }
    			});
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }
        // Reached both when the file already existed and after a full download, still on the
        // background thread.
        activity.tocar(file2);

    	return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
