package br.com.calveria;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.activities.Login;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.custody.Custody;
import br.com.calveria.interfaces.NotificationDDS;
import br.com.calveria.notification.Notification;
import br.com.calveria.notification.NotificationControl;
import br.com.calveria.ordens.Ordens;
import br.com.calveria.reportsItau.ResearchItau;
import br.com.calveria.reseach.ResearchList;
import br.com.calveria.reuters.ReutersListNews;
import br.com.calveria.util.ValemobiActivity;

import com.lightstreamer.client.ItemUpdate;

public class Main extends ValemobiActivity implements NotificationDDS {

    private NotificationControl notificationControl;

    private TextView unreadCount, Ordens;
    private ImageButton listas, icon_ordens, notifications_unread, notifications, imgBtnRelatorios, imgBtnPosicao, imgBtnReuters;
    private TextView textRelatorios, textPosicao, textReuters;
    private RelativeLayout backLogoItau;
    private boolean isInit = true;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        notificationControl = ValeMobiApplication.notificationControl;

        //Forçar que a tela não durma enquanto esta tela estiver aberta
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ValeMobiApplication.isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.dashboard);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isInit = extras.getBoolean("isInit", true);
        }

        if(isInit) {
            Intent in = new Intent(Main.this, Login.class);
            in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
        }

        unreadCount = (TextView)findViewById(R.id.unreadCount);

        GradientDrawable gd =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.RED,Color.RED});

        gd.setCornerRadius(10f);
        gd.setStroke(2, Color.BLACK);
        gd.setGradientType(GradientDrawable.RECTANGLE);
        unreadCount.setBackgroundDrawable(gd);
        unreadCount.invalidate();

        listas = (ImageButton)  findViewById(R.id.listas);
        icon_ordens = (ImageButton)  findViewById(R.id.icon_ordens);
        Ordens = (TextView)findViewById(R.id.Ordens);
        notifications_unread = (ImageButton)findViewById(R.id.notifications_unread);
        notifications = (ImageButton)findViewById(R.id.notifications);

        backLogoItau = (RelativeLayout) findViewById(R.id.backLogoItau);
        imgBtnRelatorios = (ImageButton)findViewById(R.id.imgBtnRelatorios);
        imgBtnPosicao = (ImageButton)findViewById(R.id.imgBtnPosicao);
        textPosicao = (TextView) findViewById(R.id.textViewPosicao);
        textRelatorios = (TextView) findViewById(R.id.txtRelatorios);

        imgBtnReuters = (ImageButton)findViewById(R.id.imgButtonMenuReuters);
        textReuters = (TextView) findViewById(R.id.txtMenuReuters);

        if((ValeMobiApplication.ID_CONTRATO != 5) && (ValeMobiApplication.ID_CONTRATO != 7)){
            imgBtnPosicao.setVisibility(View.GONE);
            textPosicao.setVisibility(View.GONE);
        }

        if(ValeMobiApplication.ID_CONTRATO != 7) {
            backLogoItau.setVisibility(View.GONE);
            imgBtnRelatorios.setVisibility(View.GONE);
            textRelatorios.setVisibility(View.GONE);
            imgBtnReuters.setVisibility(View.GONE);
            textReuters.setVisibility(View.GONE);
        }

        if(ValeMobiApplication.ID_CONTRATO == 12){
            backLogoItau.setVisibility(View.GONE);
            icon_ordens.setVisibility(View.INVISIBLE);
            Ordens.setVisibility(View.INVISIBLE);
            imgBtnRelatorios.setVisibility(View.VISIBLE);
            textRelatorios.setVisibility(View.VISIBLE);
            textRelatorios.setText("Reseach");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    imgBtnRelatorios.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.listas);

            backLogoItau.setVisibility(View.GONE);
            imgBtnReuters.setVisibility(View.GONE);
            textReuters.setVisibility(View.GONE);
        }

        OnClickListener listasListener = new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startListas();
            }
        };
        OnClickListener ordensListener = new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startOrdens();
            }
        };
        OnClickListener notificationsListener = new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startNotifications();
            }
        };

        OnClickListener posicaoListener = new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startCustody();
            }
        };
        OnClickListener relatoriosListener = new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startReport();
            }
        };

        OnClickListener reutersListener = new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startReuters();
            }
        };

        listas.setOnClickListener(listasListener);

        if (ValeMobiApplication.hasAccounts)
            icon_ordens.setOnClickListener(ordensListener);

        else
        {
            icon_ordens.setVisibility(View.INVISIBLE);
            Ordens.setVisibility(View.INVISIBLE);

        }

        notifications.setOnClickListener(notificationsListener);
        notifications_unread.setOnClickListener(notificationsListener);

        imgBtnPosicao.setOnClickListener(posicaoListener);
        imgBtnRelatorios.setOnClickListener(relatoriosListener);
        imgBtnReuters.setOnClickListener(reutersListener);
    }

    @Override
    public void updateLightstreamerItem(int itemPosition, String itemName, ItemUpdate item) {}

    public void startListas()
    {
        Intent in = new Intent(Main.this, StockList.class);
        startActivity(in);
    }

    public void startOrdens()
    {
        Intent in = new Intent(Main.this, Ordens.class);
        startActivity(in);
    }

    public void startNotifications()
    {
        Intent in = new Intent(Main.this, Notification.class);
        startActivity(in);
    }

    public void startCustody()
    {
        Intent in = new Intent(Main.this, Custody.class);
        startActivity(in);
    }

    public void startReport()
    {
        if(ValeMobiApplication.ID_CONTRATO == 7) {
            Intent in = new Intent(Main.this, ResearchItau.class);
            startActivity(in);
        }
        if(ValeMobiApplication.ID_CONTRATO == 12) {
            Intent in = new Intent(Main.this, ResearchList.class);
            startActivity(in);
        }

    }

    public void startReuters()
    {
        Intent in = new Intent(Main.this, ReutersListNews.class);
        startActivity(in);
    }

    @Override
    public void pause() {
        if (notificationControl != null)
            notificationControl.removeReciver(this);
    }

    @Override
    public void resume() {
        if (notificationControl != null)
        {
            notificationControl.addReciver(this);
            notificationControl.getUnreadNotifications();
        }
    }

    @Override
    public void updateNotifications() {
        unreadCount.setTextColor(Color.WHITE);
        unreadCount.setText("  " + notificationControl.getUnreadCount().toString() + "  ");

        if (notificationControl.getUnreadCount() > 0)
        {
            notifications.setVisibility(View.INVISIBLE);
            unreadCount.setVisibility(View.VISIBLE);
            notifications_unread.setVisibility(View.VISIBLE);
        } else
        {
            notifications.setVisibility(View.VISIBLE);
            unreadCount.setVisibility(View.INVISIBLE);
            notifications_unread.setVisibility(View.INVISIBLE);
        }
    }
}
