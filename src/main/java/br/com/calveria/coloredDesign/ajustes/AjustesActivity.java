/*
 * Settings screen that lets the user turn biometric login on or off and open a linked page inside
 * the app. onCreate inflates the layout, sets the switch from the stored biometric state, hides
 * the biometric controls on devices without the hardware, and wires the switch so that turning it
 * on starts a PIN and biometric check through BiometricUtils and turning it off resets the stored
 * parameters. The activity is itself the BiometricCallback for that check: several failure and
 * cancel callbacks uncheck the switch, and success saves login data. showWebView swaps the whole
 * content view for a WebView that loads the link's text.
 */
package br.com.calveria.coloredDesign.ajustes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.util.BiometricCallback;
import br.com.calveria.util.BiometricManager;
import br.com.calveria.util.BiometricUtils;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.ValemobiActivity;

public class AjustesActivity extends ValemobiActivity implements BiometricCallback
{
    private Context context;

    private TextView seguranca, textSwitch;

    private ColoredTabbar guideTab;

    private ColoredActionbar guideAction;

    private Switch switchBiometria;

    private TextView linkCVM;

    /**
     * Set each time the switch is turned on, to the manager returned by
     * checkPinAndBiometricAthentication.
     */
    private BiometricManager biometricManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        guideAction  = (ColoredActionbar)findViewById(R.id.guide_action_bar);
        guideAction.titleNavigation.setText("Ajustes");

        guideTab        = ((ColoredTabbar) findViewById(R.id.guideTabbar));
        guideTab.setActivity(this);
        guideTab.setVisibility(View.VISIBLE);

        switchBiometria = (Switch) findViewById(R.id.switchBiometria);

        linkCVM         = (TextView) findViewById(R.id.cvmLink);
        linkCVM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView();
            }
        });

        seguranca = (TextView) findViewById(R.id.seguranca);
        textSwitch = (TextView) findViewById(R.id.textSwitch);

        // The checked state comes from stored settings and is applied before the listener is
        // attached below, so it starts no authentication and no reset; when
        // shouldAskForBiometricActivation returns true the switch starts off.
        if(BiometricUtils.shouldAskForBiometricActivation(this)){
            switchBiometria.setChecked(false);
        }
        else{
            switchBiometria.setChecked(true);
        }

        // Visibility depends only on the hardware check and not on the checked state set above, so
        // on a device without the hardware the switch can be checked yet hidden.
        if(BiometricUtils.hasBiometricHardware(this)){
            switchBiometria.setVisibility(View.VISIBLE);
            seguranca.setVisibility(View.VISIBLE);
            textSwitch.setVisibility(View.VISIBLE);
        }
        else{ //NÃO POSSUI. OCULTA SWITCH
            switchBiometria.setVisibility(View.GONE);
            seguranca.setVisibility(View.GONE);
            textSwitch.setVisibility(View.GONE);
        }

        //********************************
        // CONTROLA TOGGLE BIOMETRIA
        switchBiometria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Turning on starts the PIN and biometric check with this activity as the
                // callback, and its results arrive in the methods below. Turning off resets the
                // stored biometric parameters and sets the full requisition limit, and that
                // includes each setChecked(false) made by those callbacks.
                if(isChecked)
                    biometricManager = BiometricUtils.checkPinAndBiometricAthentication(AjustesActivity.this, AjustesActivity.this);
                else {
                    BiometricUtils.resetBiometricParams(AjustesActivity.this);
                    BiometricUtils.setFullLimitRequisitionForBiometricAuthentication(AjustesActivity.this);
                }
            }
        });

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.mainLayout);
        FontFormatting.setAllTextView(layoutMain);

    } // fim onCreate()

    void showWebView() {

        // The link's displayed text is used directly as the URL, so the cvmLink text must be a
        // complete, loadable address.
        String URL = linkCVM.getText().toString();

        LinearLayout c1 = new LinearLayout(this);
        c1.setBackgroundColor(Color.BLUE);
        c1.setOrientation(LinearLayout.HORIZONTAL);
        // Replaces the whole settings layout with this container, so the switch and the link are
        // no longer displayed once the page opens.
        setContentView(c1);

        WebView wv1 = new WebView(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        c1.setLayoutParams(p1);
        c1.addView(wv1);
        wv1.setLayoutParams(p);
        wv1.setBackgroundColor(Color.WHITE);

        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv1.getSettings().setBuiltInZoomControls(true);
        wv1.getSettings().setSupportZoom(true);

        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to another app.
        wv1.setWebViewClient(new WebViewClient());

        // With the wide viewport on and overview mode off, the page takes its width from its
        // viewport meta tag and is not zoomed out to fit the screen.
        wv1.getSettings().setLoadWithOverviewMode(false);
        wv1.getSettings().setUseWideViewPort(true);

        wv1.setScrollContainer(true);
        // The second of the two mixed-content calls takes effect, so on API 21 and later, HTTP
        // content inside an HTTPS page is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            wv1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        wv1.loadUrl(URL);
    }

    /*-------------------------------------------------------------*
     *  BIOMETRIA
     *-------------------------------------------------------------*/

    @Override
    public void onSdkVersionNotSupported() {
        // Only logs, and the switch keeps the state it already had.
        Log.d("","");
    }

    /**
     * Unchecking the switch here fires its listener. That path, like the other setChecked(false)
     * callbacks, also resets the stored biometric parameters.
     */
    @Override
    public void onBiometricAuthenticationNotSupported() {
        Log.d("","");
        switchBiometria.setChecked(false);
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Log.d("","");
        switchBiometria.setChecked(false);
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Log.d("","");
        switchBiometria.setChecked(false);
    }

    /**
     * Internal errors, failed attempts and help messages only log and leave the switch checked.
     */
    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Log.d("","");
    }

    @Override
    public void onAuthenticationFailed() {
        Log.d("","");
    }

    @Override
    public void onAuthenticationCancelled() {
        switchBiometria.setChecked(false);
    }

    /**
     * Success saves login data with the flag true and leaves the switch checked.
     */
    @Override
    public void onAuthenticationSuccessful() {
        BiometricUtils.saveLoginData(this, true);
        Log.d("","");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Log.d("","");
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.d("","");
        switchBiometria.setChecked(false);
    }
}
