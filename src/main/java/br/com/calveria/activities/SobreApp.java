/*
 * Shows the about screen, locked to landscape when ValeMobiApplication.isTablet is set and to
 * portrait otherwise, and finishes on back.
 */
package br.com.calveria.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValeLog;

public class SobreApp extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ValeMobiApplication.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.sobre_app);
		
		ValeLog.d("Cheguei aqui", "Cheguei ate aqui");
	}

	@Override
	public void onBackPressed() {
		// A plain finish returns to the previous activity, unlike the help screen, which goes to
		// login.
		finish();
	}
}
