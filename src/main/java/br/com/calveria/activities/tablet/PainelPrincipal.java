/*
 * Hosts a landscape tablet panel where seven menu buttons swap one screen at a time into
 * painelConteudo. onCreate wires every button to carregarMenu and makes the quotes button the
 * default selection. onStart clicks the last selected button again, which pauses and removes the
 * shown screen, then on a later handler turn builds or reuses that menu's cached screen and adds
 * it. The shown screen is held in referenciaTela and receives forwarded lifecycle and
 * activity-result calls, while StatusBolsaHandler fills the status bar and follows onStart and
 * onStop.
 */
package br.com.calveria.activities.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.menusTablet.Alertas;
import br.com.calveria.menusTablet.Analises;
import br.com.calveria.menusTablet.Calendario;
import br.com.calveria.menusTablet.Comparacao;
import br.com.calveria.menusTablet.Contato;
import br.com.calveria.menusTablet.Cotacoes;
import br.com.calveria.menusTablet.Mercado;
import br.com.calveria.util.StatusBolsaHandler;
import br.com.calveria.util.ValemobiFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PainelPrincipal extends ValemobiFragmentActivity {

    /**
     * Static fields outlive this activity instance, so they are cleared in onDestroy and each
     * instance builds screens with its own contexto and vmFA.
     */
    private static Cotacoes telaCotacoes;
    private static Mercado telaMercado;
    private static Alertas telaAlertas;
    private static Comparacao telaComparacao;
    private static Analises telaAnalises;
    private static Calendario telaCalendario;
    private static Contato telaContato;

    private Button btAnalises;
    private Button btMercado;
    private Button btCalendario;
    private Button btContato;
    private Button btCotacoes;
    private Button btComparacao;
    private Button btAlertas;
    /**
     * Holds the seven menu buttons; onCreate attaches the shared listener through it and
     * carregarMenu uses it to recolor the selected one.
     */
    private List<TextView> botoesMenu;

    private ProgressBar carregandoPrincipal;
    private RelativeLayout painelConteudo;
    private StatusBolsaHandler statusBolsa;

    /**
     * Last selected menu button; its id decides which screen the posted runnable shows, and
     * onStart clicks it again to restore that screen.
     */
    private View telaAtual;
    /**
     * True from a menu click until its posted runnable has added the screen; clicks in between are
     * ignored, so two loads never overlap.
     */
    private boolean carregando;
    /**
     * Screen currently added to painelConteudo; every screen assigned here is also cast to View,
     * so screen classes must be views as well as ViewValemobi.
     */
    public ViewValemobi referenciaTela = null;
    private Handler handler;
    /**
     * Once set by the first back press it stays set, so every later back press ends the process.
     */
    private boolean isSecondBackPress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so runnables posted to it run on the UI thread
        // where views may be changed.
        handler = new Handler();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.painel_principal);

        painelConteudo = (RelativeLayout) findViewById(R.id.painelConteudo);
        carregandoPrincipal = (ProgressBar)findViewById(R.id.carregandoPrincipal);

        botoesMenu = new ArrayList<TextView>();
        botoesMenu.add(btCotacoes = (Button) findViewById(R.id.btCotacoes));
        botoesMenu.add(btMercado = (Button) findViewById(R.id.btMercado));
        botoesMenu.add(btAlertas = (Button) findViewById(R.id.btAlertas));
        botoesMenu.add(btComparacao = (Button) findViewById(R.id.btComparacao));
        botoesMenu.add(btAnalises = (Button) findViewById(R.id.btAnalises));
        botoesMenu.add(btCalendario = (Button) findViewById(R.id.btCalendario));
        botoesMenu.add(btContato = (Button) findViewById(R.id.btContato));

        // Every button gets the same behaviour; carregarMenu tells them apart by view id.
        for (int i = 0; i < botoesMenu.size(); i++){
            botoesMenu.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carregarMenu(v);
                }
            });
        }

        statusBolsa = new StatusBolsaHandler();
        statusBolsa.initializeComponents(this,
                (TextView) findViewById(R.id.status_bolsa_indicator),
                (TextView) findViewById(R.id.status_bolsa_text),
                (TextView) findViewById(R.id.hora_servidor),
                (TextView) findViewById(R.id.status_login_indicator),
                (TextView) findViewById(R.id.dados_usuario)
        );

        // Default selection: the first onStart has no screen yet, so it clicks this button and
        // loads Cotacoes.
        telaAtual = btCotacoes;
    }

    @Override
    public void onStart() {
        ValeMobiApplication.addActivity(this);
        super.onStart();
        statusBolsa.onStart();
        // Reloads the selected screen when none is shown or the shown one reports no open window;
        // with an open window the current screen is left in place. With a cached screen this
        // re-runs carregarMenu, which removes and re-adds the same instance.
        if (referenciaTela == null || !referenciaTela.janelaAberta()) {
            telaAtual.performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        statusBolsa.onStop();
        if (referenciaTela != null){
            referenciaTela.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A screen with an open window is not paused here, matching onStart, which also leaves
        // such a screen in place.
        if (referenciaTela != null && !referenciaTela.janelaAberta()){
            referenciaTela.onPause();
        }
        ValeMobiApplication.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (referenciaTela != null){
            referenciaTela.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        telaCotacoes = null;
        telaMercado = null;
        telaAlertas = null;
        telaComparacao = null;
        telaAnalises = null;
        telaCalendario = null;
        telaContato = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press shakes the box view, warns with a toast and returns false without
            // calling super, so this press does not finish the activity.
            if( !isSecondBackPress) {
                Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
                View viewToShake = (View)findViewById(R.id.box);
                viewToShake.startAnimation(shake);

                Toast.makeText(this, "Para sair da aplicação clique novamente em voltar", Toast.LENGTH_SHORT).show();
                isSecondBackPress = true;
                return false;
            } else {
                // Second press ends the whole process instead of finishing the activity, so
                // onDestroy and the other lifecycle callbacks do not get to run.
                System.exit(0);
            }
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void carregarMenu(View v){
        if (carregando){
            return;
        }

        carregando = true;
        telaAtual = v;

        for(int i = 0; i < botoesMenu.size(); i++){
            TextView bt = botoesMenu.get(i);
            // Example: clicking btMercado gives it the selected colours and resets the other six
            // buttons to the normal ones.
            if (bt.getId() == v.getId()){
                bt.setBackgroundColor(getResources().getColor(R.color.actionbar_background_bovespa_selected));
                bt.setTextColor(getResources().getColor(R.color.actionbar_menu_bovespa_selected));
            } else {
                bt.setBackgroundColor(getResources().getColor(R.color.actionbar_background_bovespa));
                bt.setTextColor(getResources().getColor(R.color.actionbar_menu_bovespa));
            }
        }

        // The outgoing screen is paused and detached before the new one is chosen; it stays cached
        // in its static field for reuse.
        if (referenciaTela != null){
            referenciaTela.onPause();
            painelConteudo.removeView((View) referenciaTela);
        }

        // The spinner is shown now and the screen is built in a runnable posted 1 ms later,
        // letting the spinner draw before the construction work runs on the same thread.
        carregandoPrincipal.setVisibility(View.VISIBLE);

        // Screens are built with the content panel's context and this activity.
        final android.content.Context contexto = painelConteudo.getContext();
        final PainelPrincipal vmFA = this;

        // Screens are created lazily and reused across switches
        handler.postDelayed(new Runnable() {
            public void run() {
                if (telaAtual.getId() == btCotacoes.getId()) {
                    if (telaCotacoes == null) {
                        telaCotacoes = new Cotacoes(contexto, vmFA);
                        telaCotacoes.onCreate();
                    }
                    referenciaTela = telaCotacoes;
                } else if (telaAtual.getId() == btMercado.getId()) {
                    if (telaMercado == null) {
                        telaMercado = new Mercado(contexto, vmFA);
                        telaMercado.onCreate();
                    }
                    referenciaTela = telaMercado;
                } else if (telaAtual.getId() == btAlertas.getId()) {
                    if (telaAlertas == null) {
                        telaAlertas = new Alertas(contexto, vmFA);
                        telaAlertas.onCreate();
                    }
                    referenciaTela = telaAlertas;
                } else if (telaAtual.getId() == btComparacao.getId()) {
                    if (telaComparacao == null) {
                        telaComparacao = new Comparacao(contexto, vmFA);
                        telaComparacao.onCreate();
                    }
                    referenciaTela = telaComparacao;
                } else if (telaAtual.getId() == btAnalises.getId()) {
                    if (telaAnalises == null) {
                        telaAnalises = new Analises(contexto, vmFA);
                        telaAnalises.onCreate();
                    }
                    referenciaTela = telaAnalises;
                } else if (telaAtual.getId() == btCalendario.getId()) {
                    if (telaCalendario == null) {
                        telaCalendario = new Calendario(contexto, vmFA);
                        telaCalendario.onCreate();
                    }
                    referenciaTela = telaCalendario;
                } else if (telaAtual.getId() == btContato.getId()) {
                    if (telaContato == null) {
                        // Contato is the only screen built without the activity reference.
                        telaContato = new Contato(contexto);
                        telaContato.onCreate();
                    }
                    referenciaTela = telaContato;
                }

                // onStart runs on every display, while onCreate ran only when the instance was
                // first built.
                referenciaTela.onStart();
                painelConteudo.addView((View) referenciaTela);
                carregandoPrincipal.setVisibility(View.GONE);
                painelConteudo.invalidate();
                // Clearing the flag here re-enables menu clicks only after the new screen is
                // attached.
                carregando = false;
            }}, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the screen shown now; cached hidden screens do not receive them.
        if (referenciaTela != null) {
            referenciaTela.onActivityResult(requestCode, resultCode, data);
        }
    }
}
