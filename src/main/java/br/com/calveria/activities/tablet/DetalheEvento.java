/*
 * Shows the date, time, title and description of an event passed as Intent extras, in landscape
 * with the screen kept on. start() builds the view and is called again by resumeFromBackground to
 * rebuild it. The rest implements ValemobiScreen: the activity registers itself with
 * ValeMobiApplication while resumed, and dialogs for reconnecting, disconnection, errors, session
 * renewal and urgent notices are created on demand by id.
 */
package br.com.calveria.activities.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.vo.NotificationVO;

public class DetalheEvento extends FragmentActivity implements ValemobiScreen {

	private TextView data;
	private TextView hora;
	private TextView titulo;
	private TextView descricao;

	private NotificationVO urgentNotify;
	private static final int DIALOG_CARREGANDO = 1;
	private Dialog urgentNotificationDialog;

	private String errorMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		start();
	}

	public void start() {

		setContentView(R.layout.detalhe_evento);

		Bundle extras = getIntent().getExtras();

		data = (TextView)findViewById(R.id.vlData);
		hora = (TextView)findViewById(R.id.vlHora);
		titulo = (TextView)findViewById(R.id.vlTitulo);
		descricao = (TextView)findViewById(R.id.vlDescricao);

		// Each field is guarded on its own, so a missing extras Bundle leaves all four views at
		// their layout defaults; a missing key instead gives the text "Data: null" here, while
		// titulo and descricao receive a null text.
		try{data.setText("Data: "+ extras.getString("data"));}catch(Exception e){}
		try{hora.setText("Hora: "+ extras.getString("hora"));}catch(Exception e){}
		try{titulo.setText( extras.getString("titulo"));}catch(Exception e){}
		try{descricao.setText( extras.getString("descricao"));}catch(Exception e){}
	}

	public void resume() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids match the search screen: 100000 reconnecting, 420 disconnected, 5000 urgent notice,
		// 120 session renewal, DIALOG_CARREGANDO loading, 20 error; any other id returns null.
		Dialog dialog = null;
		switch (id) {
			case 100000:
				dialog = dialogReconectando();
				break;
			case 420:
				dialog = disconnectDialog();
				break;
			case 5000:
				dialog = dialogNotificationUrget();
				break;
			case 120:
				dialog = sessionRenewDialog();
				break;
			case DIALOG_CARREGANDO:
				ProgressDialog dialog2;
				dialog2 = new ProgressDialog(this);
				dialog2.setMessage(getResources().getText(R.string.carregando));
				dialog2.setIndeterminate(true);
				dialog2.setCancelable(true);
				dialog = dialog2;
				break;
			case 20:
				dialog = cancelErrorDialog();
				break;
		}

		return dialog;
	}

	@Override
	protected void onPause() {
		// Paired with addActivity in onResume, so the application only lists this screen while it
		// is in the foreground.
		ValeMobiApplication.removeActivity(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// If any call in this block throws IllegalStateException, the user is sent to login and
		// the screen closes; super.onResume is still called first, as Android requires.
		try {
			ValeMobiApplication.getStockList();
			if (!ValeMobiApplication.isInForeground) {
				// Shows the reconnecting dialog when the application is not in the foreground;
				// resumeFromBackground removes it later.
				showDialog(100000);
			}
			ValeMobiApplication.addActivity(this);
			super.onResume();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
			super.onResume();
			finish();
		}
	}

	@Override
	public void resumeFromBackground() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(100000);
				// Runs on the UI thread and re-reads the same Intent extras into freshly inflated
				// views.
				start();
			}
		});
	}

	@Override
	public ValeMobiApplication getApp() {
		return ((ValeMobiApplication) getApplication());
	}

	@Override
	public void showOrderFeed(String errorMessage) {
		this.errorMessage = errorMessage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dropping the cached dialog makes onCreateDialog rebuild it so the newly stored
				// errorMessage is displayed.
				removeDialog(20);
				showDialog(20);
			}
		});
	}

	protected AlertDialog cancelErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aten\u00e7\u00e3o").setIcon(R.drawable.icon).setCancelable(false).setMessage(errorMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dismissDialog(20);
			}
		});
		return builder.create();
	}

	protected ProgressDialog dialogReconectando() {
		ProgressDialog dialog;
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(R.string.reconectando));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	protected AlertDialog dialogNotificationUrget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(urgentNotify.showTitle()).setCancelable(false).setMessage(urgentNotify.ds_body).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		return builder.create();
	}

	protected AlertDialog disconnectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aten\u00e7\u00e3o").setIcon(R.drawable.icon).setCancelable(false).setMessage("Voc\u00ea foi desconectado.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dismissDialog(420);

				// The screen finishes before the global logout, which is run through the first
				// entry in runingActivity, and then the return to login starts.
				finish();
				ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
				ValeMobiApplication.logoutAndGoToLogin(DetalheEvento.this);
			}
		});
		AlertDialog dis = builder.create();
		return dis;
	}

	protected AlertDialog sessionRenewDialog() {
		return ValeMobiApplication.getRenewSessionAlert(this);
	}

	@Override
	public void bubbleUpNotifications(NotificationVO urgent) {
		this.urgentNotify = urgent;
		// Shown directly instead of through the managed id 5000, using the notice stored just
		// above.
		urgentNotificationDialog = dialogNotificationUrget();
		urgentNotificationDialog.show();
	}

	@Override
	public void showDisconnectDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(420);
			}

		});
	}

	@Override
	public void dismissRenewSessionDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog(120);
			}

		});
	}

	@Override
	public void showRenewSessionDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(120);
			}

		});
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key press restarts the application's session timer.
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}
}
