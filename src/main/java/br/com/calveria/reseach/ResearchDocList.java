/*
 * Portrait screen that lists the documents of one company and opens a chosen one as a PDF.
 * onCreate reads idCompany from the intent, adds a ListView backed by ResearchListDocAdapter and
 * starts ResearchDocGetList, which fetches the document list in the background and hands it to the
 * adapter on the UI thread. Tapping a row starts ResearchDocGetPDF, which downloads that document
 * to a File and passes it to openPdfFile. Both tasks share the one progress dialog, and the
 * progress flag tracks whether the PDF task may still dismiss it.
 */
package br.com.calveria.reseach;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import br.com.calveria.R;
import br.com.calveria.research.vo.ResearchDocuments;
import br.com.calveria.util.ValemobiActivity;

import java.io.File;
import java.util.ArrayList;

public class ResearchDocList extends ValemobiActivity {
	LinearLayout layoutList;
	ArrayList<ResearchDocuments> rsrchDoc = new ArrayList<ResearchDocuments>();
	private ResearchListDocAdapter docAdapter;
	private ListView list;
	/**
	 * True while the PDF task may dismiss the progress dialog; onBackPressed clears it so
	 * onPostExecute skips dismissDialog after the user has left.
	 */
	private boolean progress = true;
	private File file;
	private int idCompany =0;
	protected Context context;
	static final int CARREGANDO_PROGRESS_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(CARREGANDO_PROGRESS_ID);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.researchlistdocs);

		Bundle b = getIntent().getExtras();
		// The intent must carry extras, since b is used without a null check; a missing idCompany
		// extra falls back to 0.
		idCompany  = b.getInt("idCompany", 0);
		String cdPapelResearch = b.getString("cdPapelResearch");
		
		layoutList = (LinearLayout) this.findViewById(R.id.researchlistdocs);
		docAdapter = new ResearchListDocAdapter(context);
		list = new ListView(getApplicationContext());
		

		this.registerForContextMenu(list);

		initData();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

				
				// idCompany is overwritten with the tapped row's document id, which
				// ResearchDocGetPDF then sends as its request argument.
				idCompany = rsrchDoc.get(position).getIdDocument();
				
				new ResearchDocGetPDF().execute();
			}

		});

		layoutList.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		list.setAdapter(docAdapter);

		// resumeBg replaces both the list's adapter and docAdapter with a new adapter built on the
		// application context, so later setResearchDocList calls reach that new adapter.
		resumeBg();
		
		
		new ResearchDocGetList().execute();

	}

	@Override
	public void onBackPressed() {
		progress = false;
		super.onBackPressed();
	}

	public void onResume() {
		super.onResume();
		// Refills the adapter from rsrchDoc, which stays the empty starting list until
		// ResearchDocGetList has replaced it.
		docAdapter.setResearchDocList(rsrchDoc);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case CARREGANDO_PROGRESS_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage("Carregando,por favor aguarde...");
			return progressDialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void resumeBg() {
		list.setAdapter(docAdapter = new ResearchListDocAdapter(
				getApplicationContext()));
	}

	private void openPdfFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file is shared through a FileProvider content URI whose authority is the package
		// name plus .fileprovider, so the manifest provider must declare that authority and cover
		// the file's folder.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/pdf");
		// NO_HISTORY keeps the viewer off the back stack once the user leaves it; the grant lets
		// it read the file.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent intent2 = Intent.createChooser(intent, "Open File");
		try {
			startActivity(intent2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initData() {

	}

	
	private class ResearchDocGetList extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			ResearchServices service = new ResearchServices(
					getApplicationContext());
			// rsrchDoc is replaced on the worker thread and then read on the UI thread by the
			// posted runnable.
			rsrchDoc = service.getResearchesDocs(String.valueOf(idCompany));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					docAdapter.setResearchDocList(rsrchDoc);
					// dismissDialog throws once the screen is destroyed, as when the user left first.
					if (!isDestroyed()) {
						dismissDialog(CARREGANDO_PROGRESS_ID);
					}

				}
			});

			return "OK";
		}

		@Override
		protected void onPostExecute(final String errorCode) {

		}
	}
	
	private class ResearchDocGetPDF extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			progress = true;
			showDialog(CARREGANDO_PROGRESS_ID);
		}
		

		@Override
		protected String doInBackground(Void... params) {
			
			ResearchServices service = new ResearchServices(
					getApplicationContext());
			file = service.getResearchesDocPDF(String.valueOf(idCompany));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
				}
			});

			return "OK";
		}

		@Override
		protected void onPostExecute(final String errorCode) {
			
			if (progress) {
				dismissDialog(CARREGANDO_PROGRESS_ID);
				progress = false;
			}
			// Runs on the UI thread after the download; file is whatever getResearchesDocPDF
			// returned for the current idCompany.
			openPdfFile(file);

		}
	}
}
