/*
 * Screen that keeps the display on and shows research for the stock held in the application's
 * shared researches object. When that object already has a stock name it is shown at once.
 * Otherwise a progress dialog opens and ResearchsTask fetches researches off the main thread, then
 * shows them and closes the dialog on the UI thread.
 */
package br.com.calveria.reseach;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValemobiActivity;

public class ResearchDetail extends ValemobiActivity{
	
	
	static final int CARREGANDO_PROGRESS_ID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		if(ValeMobiApplication.researches.getNameStock() != null){
			showResearch();
		}
		else{
			showDialog(CARREGANDO_PROGRESS_ID);
			new ResearchsTask().execute();
		}
	}
	
	
	private void showResearch() {
		//TODO PREENCER A ACTIVITY 
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case CARREGANDO_PROGRESS_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Carregando, aguarde...");
			return progressDialog;

		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Runs the fetch in doInBackground and returns to the UI thread through runOnUiThread itself,
	 * so the dialog is dismissed before onPostExecute runs, and onPostExecute does nothing with
	 * the returned string.
	 */
	private class ResearchsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			new ResearchServices(getApplicationContext()).getResearches();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showResearch();
					dismissDialog(CARREGANDO_PROGRESS_ID);
				}
			});
			
			return "OK";
		}

		@Override
		protected void onPostExecute(final String errorCode) {

		}
	}
	
}
