/*
 * Shows live market details for one stock, whose code comes from the launching intent, and keeps
 * them updated from a streaming subscription. start() inflates the layout, binds the views, moves
 * three deltaVolumes views into a shared panel, builds five period charts and subscribes through
 * the shared DDSConnector. Each update for the stock reaches updateLightstreamerItem, which
 * refreshes papelAtual in place and posts every view change through handler. The first snapshot
 * sets carregado, which lets the CarregarGraficos thread load the period charts and then click the
 * first one; that click drives the main intraday chart through getGraficoPrincipal. onPause drops
 * the subscription, onResume or resumeFromBackground restores it, and the alert dialogs are built
 * by id in onCreateDialog.
 */
package br.com.calveria.activities.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.paperDetail.DeltaVolumes;
import br.com.calveria.paperDetail.DetalhePapelBox;
import br.com.calveria.paperDetail.DetalhePapelQuantidade;
import br.com.calveria.util.GlowTextView;
import br.com.calveria.util.GraficoIntradayMercado;
import br.com.calveria.util.SimpleGraficoArea;
import br.com.calveria.vo.IntradayGrafVO;
import br.com.calveria.vo.NotificationVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class DetalhesPapelMercado extends FragmentActivity implements ValemobiScreen, PapelDDS {

	/**
	 * Dialog id that onCreateDialog maps to an indeterminate, cancelable progress dialog.
	 */
	private static final int DIALOG_CARREGANDO = 1; 

	private TextView sigla;
	private TextView nome;
	private GlowTextView vlAnterior;
	private GlowTextView variacao;
	private GlowTextView vlMedio;
	private GlowTextView vlMaximo;
	private GlowTextView vlVolume;
	private GlowTextView vlMinimo;

	private GlowTextView valor;

	private ImageView arrow;
	private ImageView medioArrow;
	private ImageView maximoArrow;
	private ImageView minimoArrow;

	private GlowTextView medioVariacao;
	private GlowTextView maximoVariacao;
	private GlowTextView minimoVariacao;

	/**
	 * Single slot holding the stock code; it is the item list for the subscription, the filter for
	 * incoming updates and the value getSubscribedItems returns.
	 */
	private String[] items = new String[1];

	/**
	 * Created in start(), which always runs on the UI thread (from onCreate or via runOnUiThread),
	 * so everything posted to it touches views on that thread.
	 */
	private Handler handler;
	private Context context;

	/**
	 * stockTable is non-null exactly while a subscription is active; onResume uses null to decide
	 * whether to subscribe again.
	 */
	private DDSConnector ddsConnector;
	private StockTableListener stockTable;

	/**
	 * One value object updated in place by each update and shared by reference with deltaVolumes
	 * and detalheQuantidade, so their refresh calls read the latest values; start() replaces it on
	 * every run.
	 */
	private PapeisVO papelAtual;

	private GraficoIntradayMercado grafico;

	private Dialog urgentNotificationDialog;
	private NotificationVO urgentNotify;
	/**
	 * Last clicked period chart; getGraficoPrincipal reads its period, so it must be set before
	 * the main chart is requested.
	 */
	private SimpleGraficoArea graficoSelecionado;

	private SimpleGraficoArea simpleGraficoPeriodoUm;
	private SimpleGraficoArea simpleGraficoPeriodoDois;
	private SimpleGraficoArea simpleGraficoPeriodoTres;
	private SimpleGraficoArea simpleGraficoPeriodoQuatro;
	private SimpleGraficoArea simpleGraficoPeriodoCinco;
	/**
	 * Message shown by cancelErrorDialog; showOrderFeed sets it before the dialog is rebuilt.
	 */
	private String errorMessage;
	private RelativeLayout layoutSemDados;

	private DeltaVolumes deltaVolumes;

	private RelativeLayout painelDeltaGraficos;

	/**
	 * Set by the first snapshot and polled by the CarregarGraficos thread; start() does not reset
	 * it, so a later start() run loads the charts without waiting.
	 */
	private boolean carregado = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on and the layout is fixed to landscape for the whole life of the
		// activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		start();
	}

	public void start() {
		// Rebuilds the whole view hierarchy, so every findViewById below must run after it, also
		// when start() is run again from resumeFromBackground.
		setContentView(R.layout.detalhes_papel_mercado);

		// The launching intent must carry the stock code under the key codigoPapel.
		Bundle parans = getIntent().getExtras();

		context = getBaseContext();
		papelAtual = new PapeisVO();
		// The chained assignment stores the same code in the value object and in items[0], so
		// incoming updates are matched to this object.
		papelAtual.codigoPapel = items[0] = parans.getString("codigoPapel");
		ddsConnector = ValeMobiApplication.ddsConnector;
		handler = new Handler();

		grafico = (GraficoIntradayMercado) findViewById(R.id.grafIntraday);
		grafico.isCandleStick = true;
		sigla = (TextView) findViewById(R.id.detPapelMercSigla);
		nome = (TextView) findViewById(R.id.detPapelMercNome);
		arrow = (ImageView) findViewById(R.id.detPapelMercArrow);
		variacao = (GlowTextView) findViewById(R.id.detPapelMercVariacao);
		valor = (GlowTextView) findViewById(R.id.detPapelMercValor);
		layoutSemDados = (RelativeLayout) findViewById(R.id.layoutSemDados);
		vlAnterior = (GlowTextView) findViewById(R.id.detPapelMercVlAnterior);
		vlMedio = (GlowTextView) findViewById(R.id.detPapelMercVlMedio);
		medioArrow = (ImageView) findViewById(R.id.detPapelMercMedioArrow);
		medioVariacao = (GlowTextView) findViewById(R.id.detPapelMercMedioVariacao);
		vlMaximo = (GlowTextView) findViewById(R.id.detPapelMercVlMaximo);
		maximoArrow = (ImageView) findViewById(R.id.detPapelMercMaximoArrow);
		maximoVariacao = (GlowTextView) findViewById(R.id.detPapelMercMaximoVariacao);
		vlMinimo = (GlowTextView) findViewById(R.id.detPapelMercVlMinimo);
		minimoArrow = (ImageView) findViewById(R.id.detPapelMercMinimoArrow);
		minimoVariacao = (GlowTextView) findViewById(R.id.detPapelMercMinimoVariacao);

		medioVariacao.tipo = 2;
		maximoVariacao.tipo = 2;
		minimoVariacao.tipo = 2;

		vlVolume = (GlowTextView) findViewById(R.id.detPapelMercVlVolume);

		deltaVolumes = (DeltaVolumes) findViewById(R.id.deltaVolumesDynamic);
		// init() runs before the flags and states are set, and papelAtual is handed over so that
		// deltaVolumes.update() reads the values kept current by the update handler.
		deltaVolumes.init();
		deltaVolumes.isDynamic = false;
		deltaVolumes.isRadar = false;
		deltaVolumes.isResearch = false;
		deltaVolumes.currentExpandState = DetalhePapelBox.NORMAL;
		deltaVolumes.previusExpandState = DetalhePapelBox.MINIMIZADO;
		deltaVolumes.header.setVisibility(ImageView.GONE);
		deltaVolumes.box.setVisibility(ImageView.VISIBLE);
		deltaVolumes.setVisibility(ImageView.VISIBLE);
		deltaVolumes.papelAtual = papelAtual;

		detalheQuantidade = (DetalhePapelQuantidade) findViewById(R.id.detalheQuantidadeDynamic);
		detalheQuantidade.init();
		detalheQuantidade.setPapel(papelAtual);

		painelDeltaGraficos = (RelativeLayout) findViewById(R.id.painelDeltaVolumesGraficos);

		((RelativeLayout) deltaVolumes.horaAtual.getParent()).removeView(deltaVolumes.horaAtual);
		((RelativeLayout) deltaVolumes.horaAcumulada.getParent()).removeView(deltaVolumes.horaAcumulada);
		((RelativeLayout) deltaVolumes.volumeDia.getParent()).removeView(deltaVolumes.volumeDia);

		// The three views were detached from their parents just above, because addView throws
		// IllegalStateException for a child that already has a parent.
		painelDeltaGraficos.addView(deltaVolumes.horaAtual);
		painelDeltaGraficos.addView(deltaVolumes.horaAcumulada);
		painelDeltaGraficos.addView(deltaVolumes.volumeDia);

		// Each period chart comes from getSimpleGraficoArea, so all five share the selection and
		// no-data behaviour, and each is placed in its own container from the layout.
		simpleGraficoPeriodoUm = getSimpleGraficoArea();
		((RelativeLayout) findViewById(R.id.simpleGraficoPeriodoUm)).addView(simpleGraficoPeriodoUm);

		simpleGraficoPeriodoDois = getSimpleGraficoArea();
		((RelativeLayout) findViewById(R.id.simpleGraficoPeriodoDois)).addView(simpleGraficoPeriodoDois);

		simpleGraficoPeriodoTres = getSimpleGraficoArea();
		((RelativeLayout) findViewById(R.id.simpleGraficoPeriodoTres)).addView(simpleGraficoPeriodoTres);

		simpleGraficoPeriodoQuatro = getSimpleGraficoArea();
		((RelativeLayout) findViewById(R.id.simpleGraficoPeriodoQuatro)).addView(simpleGraficoPeriodoQuatro);

		simpleGraficoPeriodoCinco = getSimpleGraficoArea();
		((RelativeLayout) findViewById(R.id.simpleGraficoPeriodoCinco)).addView(simpleGraficoPeriodoCinco);

		// Subscribes before the loader thread starts, since that thread waits for the snapshot
		// this subscription delivers.
		receberAtualizacao();

		try {
			// A zero-delay post runs after the current message, so the code label is set once
			// setup has finished.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sigla.setText(papelAtual.codigoPapel);
				}
			}, 0);
		} catch (Exception e) {
		}
		new Thread(new CarregarGraficos()).start();
	}

	/**
	 * Builds a period chart whose overridden callbacks tie it to this activity: the no-data
	 * layout, exclusive selection among the five charts, and the main chart.
	 */
	private SimpleGraficoArea getSimpleGraficoArea() {

		return new SimpleGraficoArea(context) {

			@Override
			public void graficoSemDados() {
				super.graficoSemDados();

				layoutSemDados.setVisibility(View.VISIBLE);
				grafico.pgbCarregandoGrafico.setVisibility(View.GONE);
			}

			@Override
			public void clicarGrafico() {
				// A click hides the no-data layout, clears the main chart and unselects the other
				// four charts by identity, keeping exactly one selected; graficoSelecionado is set
				// before super.clicarGrafico runs so it is ready if that call leads to
				// selecionarGraficoSuperior.
				layoutSemDados.setVisibility(View.GONE);
				grafico.clearGrafico();

				if (this != simpleGraficoPeriodoUm) {
					simpleGraficoPeriodoUm.unsetSelecionado();
				}

				if (this != simpleGraficoPeriodoDois) {
					simpleGraficoPeriodoDois.unsetSelecionado();
				}

				if (this != simpleGraficoPeriodoTres) {
					simpleGraficoPeriodoTres.unsetSelecionado();
				}

				if (this != simpleGraficoPeriodoQuatro) {
					simpleGraficoPeriodoQuatro.unsetSelecionado();
				}

				if (this != simpleGraficoPeriodoCinco) {
					simpleGraficoPeriodoCinco.unsetSelecionado();
				}

				graficoSelecionado = this;
				super.clicarGrafico();
			}

			@Override
			public void selecionarGraficoSuperior(IntradayGrafVO intradaySelecionado) {
				// The chart's chosen intraday data is passed to the main chart along with the
				// selected chart's period.
				getGraficoPrincipal(intradaySelecionado);
			}

		};
	}

	/**
	 * Builds the main candlestick chart from the stock, the given intraday data and the period of
	 * graficoSelecionado, which must already have been set by a click.
	 */
	public void getGraficoPrincipal(IntradayGrafVO intradaySeleiconado) {

		grafico.createChart(papelAtual, intradaySeleiconado, graficoSelecionado.periodoSelecionado);
	}

	// Waits for the first snapshot, then loads the period charts and selects the first one
	class CarregarGraficos implements Runnable {

		@Override
		public void run() {
			try {
				// Polls every 100 ms with no timeout; if no snapshot ever arrives, the loop keeps
				// running.
				while (!carregado) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				// Chart setup is posted to the UI thread, not run on this worker thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						simpleGraficoPeriodoUm.setGrafico(papelAtual, 0, 1);
						simpleGraficoPeriodoDois.setGrafico(papelAtual, 3, 2);
						simpleGraficoPeriodoTres.setGrafico(papelAtual, 5, 4);
						simpleGraficoPeriodoQuatro.setGrafico(papelAtual, 7, 6);
						simpleGraficoPeriodoCinco.setGrafico(papelAtual, 8, null);

					}
				});

				try {
					// Selection waits a fixed 1300 ms after the setup is posted instead of waiting
					// for any signal from the charts.
					Thread.sleep(1300);
				} catch (Exception e) {
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Clicking the first chart unselects the others, records it as selected
						// and starts the main chart flow.
						simpleGraficoPeriodoUm.clicarGrafico();

					}
				});
			} catch (Exception e) {
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Maps each id used with showDialog to its dialog; an unknown id yields null.
		switch (id) {
		case DIALOG_CARREGANDO:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getText(R.string.carregando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		case 20:
			return cancelErrorDialog();
		case 5000:
			return dialogNotificationUrget();
		case 420:
			return disconnectDialog();
		case 120:
			return sessionRenewDialog();
		case 100000:
			return dialogReconectando();
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPause() {
		// Stops updates while paused. onResume subscribes again, or start() from
		// resumeFromBackground when the app comes back from the background.
		ValeMobiApplication.removeActivity(this);
		pararAtualizacao();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// An IllegalStateException from this block sends the user to the login flow and finishes
		// the activity; super.onResume is called on both paths, as Activity requires.
		try {

			ValeMobiApplication.getStockList();

			// In the background the reconnecting dialog is shown and nothing is subscribed;
			// resumeFromBackground later removes it and runs start(). In the foreground a
			// subscription is made again only when onPause has cleared stockTable.
			if (!ValeMobiApplication.isInForeground) {
				showDialog(100000);
			} else if (stockTable == null) {
				receberAtualizacao();
			}

			ValeMobiApplication.addActivity(this);
			super.onResume();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
			super.onResume();
			this.finish();
		}
	}

	public void resume() {

	}

	@Override
	public void resumeFromBackground() {
		// Runs on the UI thread; removing dialog 100000 also drops its cached instance, and
		// start() rebuilds the screen and subscribes again.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				removeDialog(100000);
				start();
			}
		});
	}

	@Override
	public void setPapel(PapeisVO papel) {

	}

	@Override
	public PapeisVO getPapel() {
		return null;
	}

	@Override
	public ValeMobiApplication getApp() {

		// getApplication() is cast to ValeMobiApplication.
		return (ValeMobiApplication) getApplication();
	}

	@Override
	public void showOrderFeed(final String message) {
		// The message is stored before posting, and removeDialog(20) discards the cached instance
		// so showDialog(20) builds a new dialog with this message instead of reusing the old one.
		this.errorMessage = message;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				removeDialog(20);
				showDialog(20);

			}
		});
	}

	protected AlertDialog cancelErrorDialog() {
		// Non-cancelable alert; OK only dismisses dialog 20.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false).setMessage(errorMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dismissDialog(20);
					}

				});
		return builder.create();
	}

	protected ProgressDialog dialogReconectando() {
		// Same progress style as DIALOG_CARREGANDO, with the reconnecting text; used for id
		// 100000.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(R.string.reconectando));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	protected AlertDialog dialogNotificationUrget() {

		// Reads urgentNotify, so it must be set first; the OK button adds no action beyond
		// AlertDialog's own dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(urgentNotify.showTitle()).setCancelable(false).setMessage(urgentNotify.ds_body)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}

				});

		return builder.create();

	}

	protected AlertDialog disconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// On OK the dialog is dismissed, this activity finished, logoutGeral called on the app of
		// the first entry in runingActivity, and the user sent to login.
		builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false).setMessage("Você foi desconectado.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dismissDialog(420);
						finish();
						ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
						ValeMobiApplication.logoutAndGoToLogin(DetalhesPapelMercado.this);

					}

				});
		return builder.create();
	}

	protected AlertDialog sessionRenewDialog() {
		// The renew-session alert comes from ValeMobiApplication for this activity.
		return ValeMobiApplication.getRenewSessionAlert(this);
	}

	@Override
	public void bubbleUpNotifications(final NotificationVO obj) {
		// The dialog is built and shown directly, not by id, so it is never cached; unlike the
		// other show methods it does not use runOnUiThread, so it must be called on the UI thread.
		this.urgentNotify = obj;
		urgentNotificationDialog = dialogNotificationUrget();
		urgentNotificationDialog.show();
	}

	@Override
	public void showDisconnectDialog() {
		// showDialog must run on the UI thread, hence the runOnUiThread post.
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
				// dismissDialog requires that dialog 120 was shown earlier through showDialog.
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

	/**
	 * Quantity box set up in start() and refreshed by updateLightstreamerItem.
	 */
	private DetalhePapelQuantidade detalheQuantidade;

	/**
	 * Chooses the arrow drawable by comparing a variation with ValeMobiApplication.ibov. Example
	 * with ibov = -1.0: -2.5 gives seta_vermelho and -0.5 gives seta_amarelo; with ibov = 1.0: 1.5
	 * gives seta_verde and 0.4 gives seta_azul. Zero takes the non-negative branch.
	 */
	public int getArrow(Double valor) {
		if (valor < 0) {
			if (valor <= ValeMobiApplication.ibov)
				return R.drawable.seta_vermelho;
			return R.drawable.seta_amarelo;
		} else {
			if (valor >= ValeMobiApplication.ibov)
				return R.drawable.seta_verde;
			return R.drawable.seta_azul;
		}
	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate newData) {

		// Updates for any item other than this stock are ignored; the value object is updated
		// before any view change is posted.
		if (itemName.equals(items[0])) {
			papelAtual.updateFromDDS(newData);

			// The first snapshot releases the CarregarGraficos thread.
			if (newData.isSnapshot())
				carregado = true;

			// A day variation of exactly 0 hides the arrow; otherwise its image is set and it is
			// made visible.
			if (papelAtual.variacao_dia == 0) {
				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								arrow.setVisibility(ImageView.INVISIBLE);
						}
					}, 0);
				} catch (Exception e) {
				}
			} else {
				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								arrow.setImageResource(papelAtual.getArrow());
						}
					}, 0);
				} catch (Exception e) {
				}

				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								arrow.setVisibility(ImageView.VISIBLE);
						}
					}, 0);
				} catch (Exception e) {
				}
			}

			// Day variation and last price are posted on every update; the fields below are posted
			// only on a snapshot or when their own field changed.
			try {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						variacao.setText(papelAtual.variacao_dia, papelAtual.variacao_diaFormated());
					}
				}, 0);
			} catch (Exception e) {
			}

			try {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						valor.setText(papelAtual.preco_ultimo, papelAtual.precoFormated());
					}
				}, 0);
			} catch (Exception e) {
			}

			if (newData.isSnapshot() || newData.isValueChanged("precoDiaAnt")) {
				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								vlAnterior.setText(papelAtual.precoDiaAnt, papelAtual.tickSizeFormated(papelAtual.precoDiaAnt));
						}
					}, 0);
				} catch (Exception e) {
				}

			}

			if (newData.isSnapshot() || newData.isValueChanged("preco_medio")) {

				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								vlMedio.setText(papelAtual.preco_medio, papelAtual.tickSizeFormated(papelAtual.preco_medio));
						}
					}, 0);
				} catch (Exception e) {
				}

				// Skipped when either value is 0: dividing by a zero precoDiaAnt would give
				// Infinity or NaN, and a zero average would read as -100%. Example: preco_medio
				// 10.50 over precoDiaAnt 10.00 gives (1.05 - 1) * 100 = 5.0. The value is only
				// recomputed when preco_medio changes, not when precoDiaAnt alone changes.
				if (papelAtual.preco_medio != 0 && papelAtual.precoDiaAnt != 0) {
					final Double variacao_media = ((papelAtual.preco_medio / papelAtual.precoDiaAnt) - 1) * 100;

					try {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
									medioVariacao.setText(variacao_media, 2);
							}
						}, 0);
					} catch (Exception e) {
					}

					// An exact 0 hides the arrow; any other value shows it with the drawable
					// picked by getArrow.
					if (variacao_media == 0) {
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									medioArrow.setVisibility(ImageView.INVISIBLE);
								}
							}, 0);
						} catch (Exception e) {
						}
					} else {
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									medioArrow.setVisibility(ImageView.VISIBLE);
								}
							}, 0);
						} catch (Exception e) {
						}

						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
										medioArrow.setImageResource(getArrow(variacao_media));
								}
							}, 0);
						} catch (Exception e) {
						}
					}
				}
			}

			if (newData.isSnapshot() || newData.isValueChanged("preco_maximo")) {

				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								vlMaximo.setText(papelAtual.preco_maximo, papelAtual.tickSizeFormated(papelAtual.preco_maximo));
						}
					}, 0);
				} catch (Exception e) {
				}

				// Same rule as the average: preco_maximo 9.80 over precoDiaAnt 10.00 gives (0.98 -
				// 1) * 100 = -2.0, which getArrow compares with ibov.
				if (papelAtual.preco_maximo != 0 && papelAtual.precoDiaAnt != 0) {

					final Double variacao_maxima = ((papelAtual.preco_maximo / papelAtual.precoDiaAnt) - 1) * 100;
					try {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
									maximoVariacao.setText(variacao_maxima, 2);
							}
						}, 0);
					} catch (Exception e) {
					}
					if (variacao_maxima == 0) {
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									maximoArrow.setVisibility(ImageView.INVISIBLE);
								}
							}, 0);
						} catch (Exception e) {
						}
					} else {
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									maximoArrow.setVisibility(ImageView.VISIBLE);
								}
							}, 0);
						} catch (Exception e) {
						}
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
										maximoArrow.setImageResource(getArrow(variacao_maxima));
								}
							}, 0);
						} catch (Exception e) {
						}
					}
				}
			}

			if (newData.isSnapshot() || newData.isValueChanged("preco_minimo")) {

				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								vlMinimo.setText(papelAtual.preco_minimo, papelAtual.tickSizeFormated(papelAtual.preco_minimo));
						}
					}, 0);
				} catch (Exception e) {
				}

				// Same rule for the minimum, with zero guards on both values.
				if (papelAtual.preco_minimo != 0 && papelAtual.precoDiaAnt != 0) {
					final Double variacao_minima = ((papelAtual.preco_minimo / papelAtual.precoDiaAnt) - 1) * 100;
					try {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
									minimoVariacao.setText(variacao_minima, 2);
							}
						}, 0);
					} catch (Exception e) {
					}
					if (variacao_minima == 0) {
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									minimoArrow.setVisibility(ImageView.INVISIBLE);
								}
							}, 0);
						} catch (Exception e) {
						}
					} else {

						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									minimoArrow.setVisibility(ImageView.VISIBLE);
								}
							}, 0);
						} catch (Exception e) {
						}
						try {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
										minimoArrow.setImageResource(getArrow(variacao_minima));
								}
							}, 0);
						} catch (Exception e) {
						}
					}
				}
			}

			// Volume is shown with its own formatter rather than the tick-size formatter used for
			// prices.
			if (newData.isSnapshot() || newData.isValueChanged("volume")) {

				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							vlVolume.setText(papelAtual.volume, papelAtual.volumeFormated());
						}
					}, 0);
				} catch (Exception e) {
				}

			}

			if (newData.isSnapshot() || newData.isValueChanged("nome")) {

				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								nome.setText(papelAtual.nomePapel);
						}
					}, 0);
				} catch (Exception e) {
				}

			}

			
				try {
					// The quantity box is refreshed only on a snapshot or when one of the three
					// fields it shows changes.
					if (newData.isSnapshot() || newData.isValueChanged("qtTitulos") || newData.isValueChanged("lotePadrao") || newData.isValueChanged("cdISIN"))
						detalheQuantidade.atualizarDados();
				} catch (Exception e) {
				}
			

			// Any change among the hourly volume and period price and close fields refreshes
			// deltaVolumes; each name checked here must also be in the subscription list in
			// receberAtualizacao.
			if (newData.isSnapshot() || newData.isValueChanged("volume_acumulado_uma_hora") || newData.isValueChanged("volume_medio_dia")
					|| newData.isValueChanged("volume_medio_acumulado_uma_hora") || newData.isValueChanged("volume_uma_hora")
					|| newData.isValueChanged("volume_medio_uma_hora") || newData.isValueChanged("preco_minimo_semana")
					|| newData.isValueChanged("preco_minimo_mes") || newData.isValueChanged("preco_minimo_ano")
					|| newData.isValueChanged("preco_maximo_semana") || newData.isValueChanged("preco_maximo_mes")
					|| newData.isValueChanged("preco_maximo_ano") || newData.isValueChanged("vl_fech_ant_mes") || newData.isValueChanged("vl_fech_ant_sem")
					|| newData.isValueChanged("vl_fech_ant_ano") || newData.isValueChanged("preco_minimo_essa_semana") || newData.isValueChanged("preco_minimo_esse_mes")
					|| newData.isValueChanged("preco_minimo_esse_ano") || newData.isValueChanged("preco_maximo_essa_semana")
					|| newData.isValueChanged("preco_maximo_esse_mes") || newData.isValueChanged("preco_maximo_esse_ano")
					|| newData.isValueChanged("vl_fech_ant_esse_mes") || newData.isValueChanged("vl_fech_ant_essa_sem")
					|| newData.isValueChanged("vl_fech_ant_esse_ano")) {

				try {
					deltaVolumes.update();
				} catch (Exception e) {
				}

			}

		}

	}

	/**
	 * Drops any active subscription first, so the activity never holds two, then registers itself
	 * as receiver and subscribes the stock with the field list below.
	 */
	public void receberAtualizacao() {
		if (stockTable != null) {
			pararAtualizacao();
		}

		ddsConnector.addReciver(this);

		// Field list for the subscription; it must include every field the update handler checks
		// by name.
		String[] names = new String[] { "nome", "variacao_dia", "preco_ultimo", "volume", "preco_maximo", "preco_medio", "preco_minimo", "tick_size_denominator", "preco_ajuste_ant", "precoDiaAnt",
				"preco_dois_dias_ant", "qtTitulos", "lotePadrao", "cdISIN", "volume_acumulado_uma_hora", "volume_medio_dia", "volume_medio_acumulado_uma_hora",
				"volume_uma_hora", "volume_medio_uma_hora", "preco_minimo_semana", "preco_minimo_mes", "preco_minimo_ano", "preco_maximo_semana",
				"preco_maximo_mes", "preco_maximo_ano", "vl_fech_ant_mes", "vl_fech_ant_sem", "vl_fech_ant_ano", "preco_minimo_essa_semana",
				"preco_minimo_esse_mes", "preco_minimo_esse_ano", "preco_maximo_essa_semana", "preco_maximo_esse_mes", "preco_maximo_esse_ano",
				"vl_fech_ant_esse_mes", "vl_fech_ant_essa_sem", "vl_fech_ant_esse_ano" };

		stockTable = ddsConnector.addSubscription(items, names);

	}

	/**
	 * Does nothing when no subscription is active; otherwise removes the receiver, closes the
	 * table by its key and clears stockTable so onResume subscribes again.
	 */
	public void pararAtualizacao() {
		if (stockTable != null) {
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(stockTable.tableKey, this);
			stockTable = null;
		}

	}

	@Override
	public void onUserInteraction() {
		// Every touch or key event restarts the application's session timer.
		super.onUserInteraction();
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}

	@Override
	public void connectionClosedDueLogout() {

	}

	@Override
	public String[] getSubscribedItems() {
		// Returns the live array, the same one used for the subscription and the update filter.
		return items;
	}

	@Override
	public String getName() {
		return null;
	}

}
