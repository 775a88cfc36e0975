/*
 * Shows a risk-acknowledgement panel that asks the user to accept or decline an operation, then
 * removes itself. The panel starts hidden. carregarDados fills the two texts from a JSON object
 * and starts GetImagePerfil, which loads the profile picture in the background, then hides the
 * progress bar and fades in the content. Either button runs finish, which fades the panel out and
 * detaches it after 300 ms, and then reports the choice to the CienciaRiscoInterface given to
 * setDelegate. The delegate must be set before any click or load error, since those paths call it
 * directly.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;

import org.json.JSONObject;

public class CienciaRisco extends RelativeLayout {
    private RelativeLayout mainRelativeLayout;
    private RelativeLayout layoutCienciaRisco;
    private TextView txtCienciaRiscoMsgPerfil;
    private TextView txtCienciaRiscoSecurityType;
    private ImageView imgPerfil;
    private Button btnCienciaRiscoSim;
    private Button btnCienciaRiscoNao;
    private ConnectionAdapter httpRequest;
    private CienciaRiscoInterface delegate;
    private ProgressBar progressBar;
    /**
     * Kept for the AlertDialog built in showAlerta.
     */
    private Context context;
    /**
     * Set by finish and never cleared, so each instance reports at most one answer.
     */
    private boolean finalizado;

    public CienciaRisco(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CienciaRisco(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CienciaRisco(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.ciencia_risco, this);

        this.mainRelativeLayout = (RelativeLayout) this.findViewById(R.id.mainRelativeLayout);
        this.layoutCienciaRisco = (RelativeLayout) this.findViewById(R.id.layoutCienciaRisco);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        this.txtCienciaRiscoMsgPerfil = (TextView) this.findViewById(R.id.txtCienciaRiscoMsgPerfil);
        this.txtCienciaRiscoSecurityType = (TextView) this.findViewById(R.id.txtCienciaRiscoSecurityType);
        this.imgPerfil = (ImageView) this.findViewById(R.id.imgPerfil);
        this.btnCienciaRiscoSim = (Button) this.findViewById(R.id.btnCienciaRiscoSim);
        this.btnCienciaRiscoNao = (Button) this.findViewById(R.id.btnCienciaRiscoNao);
        this.httpRequest = new ConnectionAdapter();

        // Everything starts hidden, including each direct child, so nothing shows until
        // carregarDados and the image load make parts visible again.
        this.mainRelativeLayout.setVisibility(GONE);
        for(int i = 0; i < mainRelativeLayout.getChildCount(); i++) {
            mainRelativeLayout.getChildAt(i).setVisibility(GONE);
        }

        this.btnCienciaRiscoNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks after the first answer and during the fade-out, so the delegate
                // hears at most one result.
                if (finalizado) return;
                // finish runs before the callback, so the panel is already closing when the
                // delegate reacts.
                finish();
                delegate.rejeitarTermo();
            }
        });

        this.btnCienciaRiscoSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalizado) return;
                finish();
                delegate.aceitarTermo();
            }
        });
    }

    /**
     * A missing linkImage, mensagemPerfil or securityType key makes getString throw. The catch
     * then shows an alert, closes the panel and reports erroTermo.
     */
    public void carregarDados(JSONObject dados) {
        this.mainRelativeLayout.setVisibility(VISIBLE);
        this.progressBar.setVisibility(VISIBLE);

        try {
            String linkImage = dados.getString("linkImage");
            String mensagemPerfil = dados.getString("mensagemPerfil");
            // For a securityType of ABC the label reads "Assumo os riscos envolvidos com o produto
            // ABC e desejo efetuar a operação."
            String securityType = "Assumo os riscos envolvidos com o produto "+dados.getString("securityType")+" e desejo efetuar a operação.";

            txtCienciaRiscoSecurityType.setText(securityType);
            txtCienciaRiscoMsgPerfil.setText(mensagemPerfil);
            // Removes the ImageView background; the downloaded bitmap is set later as its image.
            this.imgPerfil.setBackgroundDrawable(null);

            // The progress bar stays visible until onPostExecute hides it.
            GetImagePerfil getImagePerfil = new GetImagePerfil();
            getImagePerfil.url = linkImage;
            getImagePerfil.execute();

        } catch(Exception ex) {
            showAlerta("Atenção!", "Houve um erro ao realizar a operação. Por favor, tente novamente.");
            finish();
            delegate.erroTermo();
        }
    }

    public void setDelegate(CienciaRiscoInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * Downloads the bitmap off the UI thread and reveals the panel content when done; url must be
     * assigned before execute.
     */
    private class GetImagePerfil extends AsyncTask<Void, Void, Void> {
        public String url;
        private Bitmap retorno;

        @Override
        protected Void doInBackground(Void... params) {
            // linkImage is a path appended to the image host setting. This runs off the UI thread, so it
            // only stores the result.
            retorno = httpRequest.sendGetBitmapFullUrl(ValeMobiApplication.BASE_URL_FOR_IMAGES + url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after every completed download, whatever sendGetBitmapFullUrl
            // returned, so the content is revealed either way.
            progressBar.setVisibility(GONE);
            fadeIn(layoutCienciaRisco);
            imgPerfil.setImageBitmap(retorno);
        }
    }

    /**
     * Cancelable dialog whose single OK button only dismisses it; used on the load-error path.
     */
    private void showAlerta(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void finish() {
        // Set first so both button listeners ignore clicks from here on.
        finalizado = true;
        fadeOut(mainRelativeLayout);
        // remove the layout once the fade-out has finished
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup)mainRelativeLayout.getParent()).removeView(mainRelativeLayout);
            }
        }, 300);
    }

    private void fadeIn(View view) {
        // Made visible before animating, since an animation on a GONE view is not drawn.
        view.setVisibility(VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(300);
        view.startAnimation(alpha);
    }

    private void fadeOut(final View view) {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            // An AlphaAnimation does not keep its end alpha by default, so the view is hidden here
            // to stop it reappearing at full opacity once the 300 ms end.
            @Override public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }
        });
        view.startAnimation(alpha);
    }
}
