/*
 * A base screen built on AppCompatActivity that logs its lifecycle, registers itself with
 * ValeMobiApplication while resumed, and shows the app's alert, progress, session and disconnect
 * dialogs through the managed-dialog id scheme. Calls that may come from other threads post to the
 * UI thread and then call showDialog, removeDialog or dismissDialog; onCreateDialog turns each id
 * into one of the builder methods. Two fields carry data into those builders: errorMessage must be
 * set before id 20 is built, and urgentNotify before the notification dialog is built. Subclasses
 * hook in through resume, pause and resumeBg, and can show a top snackbar message or rescale
 * fonts.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.vo.NotificationVO;

import com.androidadvance.topsnackbar.TSnackbar;

@SuppressWarnings("deprecation")
public class ValemobiActivity extends AppCompatActivity  implements ValemobiScreen {
	
	/**
	 * Text of the error alert; showOrderFeed stores it before asking for dialog 20, and
	 * cancelErrorDialog reads it when the dialog is built.
	 */
	private String errorMessage;
	
	private Dialog urgentNotificationDialog;
	
	/**
	 * Read by dialogNotificationUrget, so it must be set before that builder runs; while it is
	 * null, building throws NullPointerException.
	 */
	private NotificationVO urgentNotify;

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores a fixed string under "sobrenome", which onRestoreInstanceState reads back and
		// logs.
		savedInstanceState.putString("sobrenome", "teste");
		ValeLog.i("ON SAVE INSTANCE STATE -->", "ACTIVITY");
	}

	/**
	 * Subclass hook that resumeFromBackground runs on the UI thread after the reconnecting dialog
	 * has been removed.
	 */
	public void resumeBg() {
		ValeLog.i("RESUME BG -->", "ACTIVITY");
	}

	/**
	 * Subclass hook that onResume runs last, after super.onResume and after this screen is
	 * registered with the application.
	 */
	public void resume() {
		ValeLog.i("RESUME -->", "ACTIVITY");
	}

	/**
	 * Subclass hook that onPause runs after this screen is unregistered and before super.onPause.
	 */
	public void pause() {
		ValeLog.i("PAUSE -->", "ACTIVITY");
	}
	
	@Override
    public void onStart(){
		ValeLog.i("ON START -->", "ACTIVITY");
        super.onStart();
    }
	
	@Override
    public void onStop(){
		ValeLog.i("ON STOP -->", "ACTIVITY");
        super.onStop();
    }

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP means that if a Main instance is already in the task, the activities
	 * above it are finished and that instance receives the intent with isInit false.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, Main.class);
		
		Bundle b = new Bundle();
		b.putBoolean("isInit", false);
		i.putExtras(b);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return i;
	}
	
	/**
	 * Managed dialogs are cached after their first creation, so showOrderFeed removes id 20 before
	 * showing it again; only that way does this builder run again and pick up the new
	 * errorMessage.
	 */
	protected AlertDialog cancelErrorDialog() {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Atenção")
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setMessage(errorMessage)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dismissDialog(20);
							}
						});

		dialog = builder.create();

		return dialog;
	}

	protected ProgressDialog dialogReconectando() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(R.string.reconectando));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * The OK listener is empty because an AlertDialog button already dismisses the dialog;
	 * setCancelable(false) leaves OK as the only way to close it.
	 */
	protected AlertDialog dialogNotificationUrget() {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(urgentNotify.showTitle())
				.setCancelable(false)
				.setMessage(urgentNotify.ds_body)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		dialog = builder.create();

		return dialog;
	}
	
	protected AlertDialog disconnectDialog() {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Atenção")
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setMessage("Você foi desconectado.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Dismisses this dialog and finishes the screen, then logs out
								// through the application object of the first registered activity
								// before moving to the login screen.
								dismissDialog(420);
								ValemobiActivity.this.finish();

                                ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
	                            ValeMobiApplication.logoutAndGoToLogin(ValemobiActivity.this);
								
							}
						});

		dialog = builder.create();

		return dialog;
	}
	
	protected AlertDialog sessionRenewDialog() {
		return ValeMobiApplication.getRenewSessionAlert(this);
	}
	
	/**
	 * Id map: 20 is the error alert, 100000 is reconnecting progress, 5000 is the urgent
	 * notification, 420 is disconnect, 120 is session renewal. Any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 20:
			return cancelErrorDialog();
		case 100000:
			return dialogReconectando();
		case 5000:
			return dialogNotificationUrget();
		case 420:
			return disconnectDialog();
		case 120:
			return sessionRenewDialog();
		}
		return null;
	}

	/**
	 * Calls the framework onPause directly, so removeActivity and the pause hook are skipped.
	 */
	public void dontPause() {
		super.onPause();
	}

	/**
	 * Calls the framework onResume directly, so registration, the reconnecting check and the
	 * resume hook are skipped.
	 */
	public void dontResume() {
		super.onResume();
	}

	@Override
	protected void onResume() {
		ValeLog.i("ON RESUME -->", "ACTIVITY");
		
		ValeLog.d(this.getClass().getSimpleName(),"Voltou Normal");
		try {
			ValeMobiApplication.getStockList();
			// When the app is not flagged as foreground, shows the reconnecting progress;
			// resumeFromBackground later removes it.
			if (!ValeMobiApplication.isInForeground) {
				showDialog(100000);
			}
			ValeMobiApplication.addActivity(this);
			super.onResume();
			resume();
		} catch (IllegalStateException e) {
			ValeMobiApplication app = (ValeMobiApplication) getApplication();
			app.goToLogin(ValemobiActivity.this.getClass().getSimpleName());
			super.onResume();
			finish();
		}
	}

	@Override
	protected void onPause() {
		ValeLog.i("ON PAUSE -->", "ACTIVITY");
		// Unregisters first, so the application stops seeing this screen before subclass pause
		// work runs.
		ValeMobiApplication.removeActivity(this);
		pause();
		super.onPause();
	}

	@Override
	public void resumeFromBackground() {
		ValeLog.i("RESUME FROM BACKGROUND -->", "ACTIVITY");
		ValeLog.d(this.getClass().getSimpleName(),"Voltou do BackGround");
	    // The caller may be on a background thread, and dialogs and views must be touched on the
	    // UI thread. removeDialog also drops the cached instance.
	    this.runOnUiThread(new Runnable() {
            public void run() {
                removeDialog(100000);
                resumeBg();
            }
        });
	}
	
	@Override
	public ValeMobiApplication getApp(){
		return (ValeMobiApplication) getApplication();
	}

	@Override
	public void showOrderFeed(String errorMessage) {
		this.errorMessage = errorMessage;
		this.runOnUiThread(new Runnable() {
			public void run() {
				removeDialog(20);
				showDialog(20);
			}
		});
	}
	
	@Override
	public void bubbleUpNotifications(NotificationVO notification) {
		// Unlike the other entry points, this builds the dialog directly without going through a
		// managed id, and calls show on the caller's thread.
		urgentNotify = notification;
		urgentNotificationDialog = dialogNotificationUrget();
        urgentNotificationDialog.show();
	}
	
	@Override
	public void showDisconnectDialog() {
		this.runOnUiThread(new Runnable() {
            public void run() {
                showDialog(420);
            }
        });
	}
	
	@Override
	public void dismissRenewSessionDialog() {
		this.runOnUiThread(new Runnable() {
            public void run() {
                dismissDialog(120);
            }
		});
	}
	
	@Override
	public void showRenewSessionDialog() {
		this.runOnUiThread(new Runnable() {
            public void run() {
				showDialog(120);
            }
        });
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ValeLog.i("ON RESTORE INSTANCE STATE -->", savedInstanceState.getString("sobrenome"));
	}
	
	public void showStatus(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

    public void showTopMessage(final String msg) {
        // Does nothing once the activity is finishing. Newlines are stripped, so "a\nb" shows as
        // "ab"; the bar stays up until OK is tapped, and unlimited max lines let long text wrap
        // fully.
        if (!this.isFinishing()) {
	    	final String shownMsg = msg.replace("\n", "");
	        this.runOnUiThread(
                    new Runnable() {
                        public void run() {
	                        final TSnackbar snackbar = TSnackbar
			                        .make(findViewById(android.R.id.content), shownMsg, TSnackbar.LENGTH_INDEFINITE);
	                        snackbar.setActionTextColor(ContextCompat.getColor(ValemobiActivity.this, R.color.top_message_text));

	                        View snackbarView = snackbar.getView();
	                        snackbarView.setBackgroundColor(getResources().getColor(R.color.colored_list_selected_button));
	                        TextView textView = (TextView) snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
	                        textView.setTextColor(ContextCompat.getColor(ValemobiActivity.this, R.color.top_message_text));
	                        textView.setMaxLines(Integer.MAX_VALUE);

	                        snackbar.setAction("OK", new View.OnClickListener() {
		                        @Override
		                        public void onClick(View view) {
			                        snackbar.dismiss();
		                        }
	                        });

	                        snackbar.show();
                        }
                    });
        }
    }
    
    /**
     * The scaled density is the new font scale times the display density. For example, a density
     * of 2.0 and a value of 1.3 give 2.6, and both are pushed into the base context's resources.
     */
    public void fontScale(Configuration configuration,float value) {
		//To change font size
		configuration.fontScale = (float) value;
		//To change font metrics
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration,metrics);
    }
	
}
