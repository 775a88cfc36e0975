/*
 * Shows the security and privacy screen in portrait. Its back image only calls finish, which
 * returns to the activity that opened it, such as the help screen's privacy row.
 */
package br.com.calveria.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import br.com.calveria.R;

public class SegurancaPrivacidade extends Activity {

	private ImageView btnVoltar;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_seguranca_privacidade);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		

		btnVoltar = (ImageView) findViewById(R.id.btnVoltar);
		btnVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
