/*
 * Custom layout that shows the terms of use in a WebView and lets the user reject or accept them
 * during login. Nothing is built until showTermo runs: it inflates the layout into this view,
 * wires both buttons and loads the terms page. The accept button stays invisible until the page is
 * scrolled near its end. Pressing it sends an acceptance request on a background task and, on
 * success, hides this view and re-runs the login screen's login click. Every callback goes to the
 * Login screen passed in.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.Login;
import br.com.calveria.http.ConnectionAdapter;

public class AceiteTermos extends RelativeLayout {
	/**
	 * Kept for the inflater lookup and for the WebView that showTermo creates.
	 */
	private Context context;
	private Button rejeitarTermos;
	private Button aceitarTermos;
	private WebView webview;
	private ProgressBar loadAceite;

	public AceiteTermos(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AceiteTermos(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Order matters: the layout has to be inflated before any findViewById call, because the
	 * buttons and containers only exist after inflation.
	 */
	public void showTermo(final Login telaLoginReferencia) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.aceite_termos, this);

		rejeitarTermos = (Button) findViewById(R.id.rejeitarTermos);
		rejeitarTermos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Rejecting only asks the login screen to hide this view, passing true; no request
				// is sent.
				telaLoginReferencia.hideAceiteTermos(true);
			}
		});

		aceitarTermos = (Button) findViewById(R.id.aceitarTermos);
		// Hidden at first; only the scroll check in the WebView below makes it visible.
		aceitarTermos.setVisibility(View.INVISIBLE);
		aceitarTermos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A local task so it can read telaLoginReferencia. The request runs off the UI
				// thread, while onPreExecute and onPostExecute run on it.
				class AceitarTermosTask extends AsyncTask<Void, Void, String> {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Dialog id 1 is shown here and dismissed in onPostExecute, so the two
						// calls stay paired.
						telaLoginReferencia.showDialog(1);
					}
					
					@Override
					protected String doInBackground(Void... params) {
						// Username and password go through Uri.encode so characters such as & or =
						// cannot split the query; the other values are appended as they are.
						String servPath = "Products/authmobile/AuthenticationServiceMobile.cfc"
								+ "?method=acceptTermUse&idContract="
								+ telaLoginReferencia.app.ID_CONTRATO
								+ "&channel=" + telaLoginReferencia.app.ID_CANAL
								+ "&udidDevice="
								+ Installation.id(telaLoginReferencia.app)
								+ "&username=" + Uri.encode(telaLoginReferencia.app.usuario)
								+ "&password=" + Uri.encode(telaLoginReferencia.app.senha)
								+ "&operatingSystem="
								+ Build.VERSION.RELEASE
								+ "&version=" + telaLoginReferencia.app.getLoginVersion();
						ConnectionAdapter servRequest = new ConnectionAdapter();
						String servResult = servRequest
								.sendGetWithCookies(servPath);
						
						return servResult;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						telaLoginReferencia.dismissDialog(1);
						
						boolean aceito = false;
						try {
							// The terms count as accepted only when the reply is non-null, parses
							// as a JSON object and has SUCCESS true; optBoolean gives false for a
							// missing key.
							aceito = result != null && new JSONObject(result).optBoolean("SUCCESS");
						} catch (JSONException e) {
							// an unreadable reply counts as a failure
						}
						if (aceito) {
							telaLoginReferencia.hideAceiteTermos(false);
							// Hides this view with false, then replays the login button's click so
							// login continues after acceptance.
							telaLoginReferencia.loginClickListener.onClick(telaLoginReferencia.login);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									telaLoginReferencia);
							builder.setTitle("Atenção!")
									.setMessage(
											"Houve uma falha de comunicação com o servidor. Por favor, tente novamente.")
									.setIcon(R.drawable.icon)
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												// OK only closes the dialog, and the accept button
												// stays available for another try.
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							builder.show();
						}

					}
				}

				new AceitarTermosTask().execute();



			}
		});

		webview = new WebView(context) {

			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Content height times the zoom scale gives the rendered height. Example: content
				// 2000 at scale 1.5 gives 3000; with a view height of 800, the button appears once
				// scrollY reaches 2150.
				int webviewHeight = (int) Math.floor(this.getContentHeight()
						* this.getScale());
				int height = this.getMeasuredHeight();

				// the accept button only appears once the terms were scrolled to the end
				if (this.getScrollY() + height >= webviewHeight - 50) {
					// Once shown, it is not hidden again, even if the user scrolls back up.
					aceitarTermos.setVisibility(View.VISIBLE);
				}

				super.onScrollChanged(l, t, oldl, oldt);
			}

		};

		((RelativeLayout) findViewById(R.id.espacoWebView)).addView(webview);

		loadAceite = (ProgressBar) findViewById(R.id.carregandoAceite);

		// The WebView stays gone and the progress bar stays visible until onPageFinished swaps
		// them.
		webview.setVisibility(View.GONE);
		loadAceite.setVisibility(View.VISIBLE);

		WebViewClient client = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				webview.setVisibility(View.VISIBLE);
				loadAceite.setVisibility(View.GONE);
			}
		};

		webview.setWebViewClient(client);

		webview.getSettings().setLoadWithOverviewMode(true);

		// Turning off the wide viewport and using a single-column layout makes the text fit the
		// view's width.
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webview.loadUrl(ValeMobiApplication.BASE_URL_FOR_SERVICES
				+ "Products/bmfbovespa/TermUse.html");
	}

}
