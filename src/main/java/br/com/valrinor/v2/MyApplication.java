/*
 * Application subclass that initialises the Mobile Ads SDK at startup and keeps a static reference
 * to itself; getInstance returns null until onCreate has run.
 */
package br.com.valrinor.v2;

import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends MultiDexApplication{
	private static MyApplication singleton;

	private Handler handler;
	
	public static MyApplication getInstance(){
		return singleton;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		MobileAds.initialize(this);
		singleton = this;
		
		// Bound to the main looper, so runOnUiThread posts work to the UI thread.
		handler = new Handler(getApplicationContext().getMainLooper());
	}
	private void runOnUiThread(Runnable action){
		handler.post(action);
	}
	
	
}
