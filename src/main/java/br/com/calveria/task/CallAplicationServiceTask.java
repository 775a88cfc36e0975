/*
 * AsyncTask with Object type parameters whose background step does nothing and returns null;
 * applicationContext starts null.
 */
package br.com.calveria.task;

import android.content.Context;
import android.os.AsyncTask;

public class CallAplicationServiceTask extends AsyncTask<Object, Object, Object> {
	
	protected Context applicationContext = null;
	
	
	@Override
	protected Object doInBackground(Object... params) {
	
		return null;
	}
	
	protected void onPostExecute(String result) {
	}

}
