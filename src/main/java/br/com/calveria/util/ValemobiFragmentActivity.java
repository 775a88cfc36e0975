/*
 * A base screen built on FragmentActivity with the same lifecycle logging, application
 * registration, UI-thread dialog posting and id-to-builder dialog scheme as the AppCompat base.
 * Dialog builders read errorMessage and urgentNotify, so callers set those first. Unlike the
 * AppCompat base, every user touch or key resets the application's session timer, and confirming
 * the disconnect alert ends the whole process. This screen has no top-snackbar message or font
 * scaling.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.vo.NotificationVO;

public class ValemobiFragmentActivity extends FragmentActivity implements ValemobiScreen {

    /**
     * Read by cancelErrorDialog when dialog 20 is built; showOrderFeed sets it first.
     */
    private String errorMessage;
    
    private Dialog urgentNotificationDialog;
    
    /**
     * Must be non-null before dialogNotificationUrget runs, since the title and body are read from
     * it.
     */
    private NotificationVO urgentNotify;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores a fixed string that onRestoreInstanceState reads back under the same key.
        savedInstanceState.putString("sobrenome", "teste");
        ValeLog.i("ON SAVE INSTANCE STATE -->", "ACTIVITY");
    }

    /**
     * Subclass hook run on the UI thread once the reconnecting dialog is removed.
     */
    public void resumeBg() {
        ValeLog.i("RESUME BG -->", "ACTIVITY");
    }

    /**
     * Subclass hook run at the end of onResume.
     */
    public void resume() {
    	ValeLog.i("RESUME -->", "ACTIVITY");
    }

    /**
     * Subclass hook run between unregistering and super.onPause.
     */
    public void pause() {
        ValeLog.i("PAUSE -->", "ACTIVITY");
    }

    @Override
    public void onStart() {
        ValeLog.i("ON START -->", "ACTIVITY");
        super.onStart();
    }
    
    @Override
    public void onStop(){
		ValeLog.i("ON STOP -->", "ACTIVITY");
        super.onStop();
    }

    /**
     * Opens Main with isInit false; CLEAR_TOP finishes any activities above an existing Main in
     * the task.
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
     * Non-cancelable, so OK is the only way out; that button dismisses id 20 through the
     * managed-dialog API.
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
     * The empty listener relies on the AlertDialog button dismissing the dialog by itself.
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
                                // After dismissing and finishing, System.exit(0) ends the whole
                                // process rather than routing to a login screen.
                                dismissDialog(420);
                                ValemobiFragmentActivity.this.finish();

                                System.exit(0);
                            }
                        });

        dialog = builder.create();

        return dialog;
	}
    
    protected AlertDialog sessionRenewDialog() {
	    return ValeMobiApplication.getRenewSessionAlert(this);
	}
	
	/**
	 * Ids match the AppCompat base: 20 error, 100000 reconnecting, 5000 notification, 420
	 * disconnect, 120 session renewal; any other id gives null.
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
	 * Runs on every touch, key or trackball event, so any activity on this screen keeps the
	 * session timer from expiring.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}

    /**
     * Bypasses unregistering and the pause hook by calling the framework method directly.
     */
    public void dontPause() {
        super.onPause();
    }

    public void dontResume() {
        super.onResume();
    }

	@Override
    protected void onResume() {
        ValeLog.i("ON RESUME -->", "ACTIVITY");
        ValeLog.d(this.getClass().getSimpleName(),"Voltou Normal");
        try {
        	ValeMobiApplication.getStockList();
        	// Shows the reconnecting progress whenever the app is not flagged as foreground.
        	if (!ValeMobiApplication.isInForeground) {
        		showDialog(100000);
        	}
        	ValeMobiApplication.addActivity(this);
        	super.onResume();
        	resume();
        } catch (IllegalStateException e) {
        	ValeMobiApplication app = (ValeMobiApplication) getApplication();
            app.goToLogin(this.getClass().getSimpleName());
            super.onResume();
            finish();
        }
    }

	@Override
    protected void onPause() {
    	ValeLog.i("ON PAUSE -->", "ACTIVITY");
    	ValeMobiApplication.removeActivity(this);
		pause();
		super.onPause();
	}

    @Override
    public void resumeFromBackground() {
        ValeLog.i("RESUME FROM BACKGROUND -->", "ACTIVITY");
        ValeLog.d(this.getClass().getSimpleName(),"Voltou do BackGround");
        // Posted because callers may be off the UI thread; removeDialog also discards the cached
        // reconnecting dialog.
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
            @Override
			public void run() {
                // Removing first forces onCreateDialog to rebuild id 20 so it shows the new
                // errorMessage instead of a cached one.
                removeDialog(20);
                showDialog(20);
            }
        });
    }
    
    @Override
	public void bubbleUpNotifications(NotificationVO notification) {
		// Bypasses managed ids and shows the dialog on the caller's thread.
		urgentNotify = notification;
		urgentNotificationDialog = dialogNotificationUrget();
        urgentNotificationDialog.show();
	}
	
	@Override
	public void showDisconnectDialog() {
		// Each of the session and disconnect requests posts to the UI thread, because dialogs must
		// be touched there.
		this.runOnUiThread(new Runnable() {
            @Override
			public void run() {
                showDialog(420);
            }
        });
	}
	
	@Override
	public void dismissRenewSessionDialog() {
		this.runOnUiThread(new Runnable() {
            @Override
			public void run() {
            	dismissDialog(120);
            }
        });
	}

    @Override
	public void showRenewSessionDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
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

}
