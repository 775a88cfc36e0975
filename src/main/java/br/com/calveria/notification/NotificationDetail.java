/*
 * Shows one notification full-screen, with the sliding drawer menu and a delete button in the
 * toolbar. onCreate finds the notification in the shared NotificationControl adapter from intent
 * extras, fills in the title, body, icons and background, and registers this screen as a
 * NotificationDDS receiver; onDestroy unregisters it. Delete shows a progress dialog and asks the
 * control to delete, and the control's next updateNotifications callback closes the screen.
 */
package br.com.calveria.notification;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.NotificationDDS;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.NotificationVO;

import com.lightstreamer.client.ItemUpdate;

public class NotificationDetail extends ValemobiActivity implements NotificationDDS {

    private static final int DIALOG_PROCESSANDO = 1;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    /**
     * Static: it is set in onCreate and cleared in onDestroy.
     */
    public static LinearLayout layoutMenu;
    private TextView titulo;
    private TextView body;
    private LinearLayout screen;
    private String dialogProcessandoString = "";
    /**
     * Callbacks that arrive before delete is tapped, such as page loads or unread counts, leave
     * the screen open. After the tap, the first callback from any task closes it, whether or not
     * the delete succeeded.
     */
    private boolean calledDelete = false;

    private NotificationVO notify;
    private int position;
    private ImageView iconEsquerda;
    private ImageView iconDireita;
    private NotificationControl notificationControl;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Taken from the application's static field, so the control must exist before this screen
        // opens.
        notificationControl = ValeMobiApplication.notificationControl;
        setContentView(R.layout.detalhe_notification);
        titulo = (TextView) findViewById(R.id.titulo);
        body = (TextView) findViewById(R.id.body);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbarTitle = ((TextView) toolbar.findViewById(R.id.title));
        layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        SlidingMenu sm = (SlidingMenu) findViewById(R.id.drawerPane);
        sm.setDrawerLayout(drawerLayout);


        // Opening or closing the drawer rebuilds the options menu.
        mDrawerToggle= new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();

            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(mDrawerToggle);

        toolbarTitle.setText("Avisos");
		layoutMenu.addView(delete(this));

        // Position indexes the live adapter list, defaulting to 0; a push inserted at index 0
        // before this read shifts it by one, so the tapped notification is found by its id.
        position = getIntent().getIntExtra("position", 0);
		// getItem(position) is used only when the id extra is absent or matches nothing in the
		// list.
		notify = (NotificationVO) notificationControl.adapter.getItem(position);
		Object idNotification = getIntent().getSerializableExtra("id_notification");
		for (NotificationVO nota : notificationControl.adapter.notificationList) {
			// Entries with a null id are skipped. equals also needs the same boxed type, so an
			// Integer 7 would not match a Long 7. With duplicate ids, the last match wins because
			// the loop does not break.
			if (nota.id_notification != null && nota.id_notification.equals(idNotification)) {
				notify = nota;
			}
		}
		titulo.setText(notify.showTitle());
		body.setText(notify.ds_body);
		// Must be paired with removeReciver in onDestroy, or the control keeps calling this screen
		// after it is gone.
		notificationControl.addReciver(this);
		screen = (LinearLayout) findViewById(R.id.screen);
		iconEsquerda = (ImageView) findViewById(R.id.iconEsquerda);        
		iconDireita = (ImageView) findViewById(R.id.iconDireita);        
		iconEsquerda.setImageResource(notify.getPriorityIcon());
		iconDireita.setImageResource(notify.getTipoIcon());
		screen.setBackgroundColor(notify.getNotificationColor());

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationControl.removeReciver(this);
        // Clearing the static field lets the finished screen's toolbar view be released.
        layoutMenu = null;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private ImageButton delete(Context context){
		return MenuActionBarGenerate.getButton(context, R.drawable.btn_delete, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the request so that the callback from this delete finishes the
				// screen.
				calledDelete = true;
				dialogProcessandoString = "Apagando...";
				// The managed dialog is built once by onCreateDialog; removeDialog in
				// updateNotifications discards it, so the message is read again the next time.
				showDialog(DIALOG_PROCESSANDO);
				
				notificationControl.deleteOnedNotifications(notify);
			}
		});
    	
    }
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_PROCESSANDO:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(dialogProcessandoString);
			progress.setIndeterminate(true);
			// The user can dismiss the dialog while the request runs, but calledDelete stays true,
			// so the screen still closes.
			progress.setCancelable(true);
			d = progress;
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}

    /**
     * Builds an intent for Main, not this screen, with isInit false; CLEAR_TOP brings an existing
     * Main forward and drops the activities above it.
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
	 * Pushes are ignored here; only updateNotifications matters for this screen.
	 */
	@Override
	public void updateLightstreamerItem(final int itemPos, final String itemName, ItemUpdate itemUpdate) {
	}

	// Closes the screen once the requested deletion has been answered
	@Override
	public void updateNotifications() {
		// Exceptions raised while removing the dialog or finishing are swallowed.
		try{
			if(calledDelete){
				removeDialog(DIALOG_PROCESSANDO);			
				finish();
			}
		}catch(Exception t){
			
		}
	}
	
	
}
