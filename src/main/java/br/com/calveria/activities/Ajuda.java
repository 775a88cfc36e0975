/*
 * Shows the help screen in portrait. It fills a version label from the package's versionName and
 * an "updated on" label from the install file's modification time, and leaves each label blank if
 * its lookup throws. The back image and the system back key both end in onBackPressed, which
 * closes this screen and sends the user to the login screen. Tapping the privacy row opens
 * SegurancaPrivacidade.
 */
package br.com.calveria.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Ajuda extends Activity {

	private ImageView btnVoltar;
	private TextView txtVersao;
	private TextView txtData;
	private RelativeLayout layPrivacidade;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_ajuda);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		txtVersao = (TextView) findViewById(R.id.txtVersao);
		txtData = (TextView) findViewById(R.id.txtData);
		
		
		
		// The version lookup has its own try block, so if it fails the date label below is still
		// filled.
		try{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			txtVersao.setText("Versão " + pInfo.versionName);
			
		}
		catch(Exception x){
			txtVersao.setText("");
		}

		try{
			// The date is the last-modified time of this app's APK file, shown as day/month/year.
			// If the lookup throws, the label is left empty.
			ApplicationInfo f = ((Context) getApplicationContext()).getPackageManager().getApplicationInfo(getPackageName(), 0);
			String appFile = f.sourceDir;		
			long installed = new File(appFile).lastModified(); //Epoch Time
			
			// Two-digit day, two-digit month and four-digit year, separated by slashes.
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			txtData.setText("Atualizado em " + sf.format(new Date(installed)));

		}
		catch(Exception x){
			txtData.setText("");
		}

		btnVoltar = (ImageView) findViewById(R.id.btnVoltar);
		btnVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		layPrivacidade = (RelativeLayout) findViewById(R.id.laySegurancaPrivacidade);
		layPrivacidade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), SegurancaPrivacidade.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an instance of SegurancaPrivacidade already in the
				// task is reused and the activities above it are cleared, so a second copy is not
				// stacked.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
	}
	
	
	/**
	 * The back image calls this method too, so both ways back finish this activity and then go
	 * through ValeMobiApplication.goToLoginScreenCleaningAll, rather than returning to the
	 * previous screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
		ValeMobiApplication.goToLoginScreenCleaningAll(getBaseContext());
	}

	
}
