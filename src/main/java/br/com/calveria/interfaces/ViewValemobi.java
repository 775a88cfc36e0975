/*
 * Lifecycle-style callbacks, an activity-result handler, and a boolean query.
 */
package br.com.calveria.interfaces;

import android.content.Intent;

public interface ViewValemobi {
	

	void onResume();
	void onPause();
	void onStart();
	void onStop();
	void onCreate();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	boolean janelaAberta();

}
