/*
 * Shows stock-lending data for one paper as three stacked XYPlots, with a transparent overlay that
 * draws a tooltip where the user touches. carregar stores the paper, builds the views once through
 * init and calls getChart. getChart starts chartTask, which downloads the JSON off the UI thread
 * and passes it to atualizarGrafico. That method parses three result arrays (area, IBOV, stock)
 * and fills each plot according to the checkboxes. Touches on the area plot go through
 * ValeGestureListener, which sets touchPointIndex, touchPointY and showToolTip; MySurfaceView's
 * thread reads these fields to draw the tooltip.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.BotaoPeriodo;
import br.com.calveria.util.NumberFormatCorrect;
import br.com.calveria.util.ResultArea;
import br.com.calveria.util.ResultTrades;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class GraficoAluguel extends RelativeLayout {

	/**
	 * Positions of the three result arrays inside the top-level JSON array returned by the
	 * service.
	 */
	private static final int IBOV = 1;
	private static final int STOCK = 2;
	private static final int AREA = 0;
	/**
	 * Relative service path; getChart appends the cdStock and period query parameters to it.
	 */
	private String URL_ALUGUEL = "Products/loanBalance/LoanBalanceService.cfc?method=getLoanBalanceWithJson";
	private RelativeLayout aluguelCarregando;
	private XYPlot graficoTaxa;
	private XYPlot graficoArea;
	private XYPlot graficoLinhas;
	private RelativeLayout canvasAluguel;
	private ConnectionAdapter chartRequest;

	private PapeisVO papelAtual;
	private LinearLayout menu;
	private List<BotaoPeriodo> menuPeriodos;
	/**
	 * Period ids are stored in ValeMobiApplication.chartPeriod and used as indexes into
	 * chartPeriodlist, so that list needs at least nine entries.
	 */
	private static final int ID_5_ANOS = 8;
	private static final int ID_2_ANOS = 7;
	private static final int ID_1_ANO = 6;
	private static final int ID_6_MESES = 5;
	private static final int ID_1_MES = 3;
	private chartTask getChartTask;
	private Context context;
	/**
	 * Raw text of the last response, kept so that a checkbox toggle can redraw without a new
	 * request.
	 */
	private String retornoConsulta;
	/**
	 * Parsed results of the last response; jsonArea stays null until a parse reaches it, and the
	 * gesture handlers ignore touches while it is null.
	 */
	private ResultArea jsonArea;
	private ResultTrades jsonStock;
	private ResultTrades jsonIbov;
	private MySurfaceView mySurfaceView;
	private GestureDetector mGestureDetector;
	private OnTouchListener chartTouchListener;
	private int touchPointX;
	private int touchPointY;
	/**
	 * Static counter read by the lines plot's range formatter to leave every other label blank; it
	 * is shared by all instances and is never reset.
	 */
	private static int posLegenda;
	private CheckBox cbIbov;
	private CheckBox cbPapel;
	private CheckBox cbTaxa;
	private Handler handler;
	/**
	 * Read by MySurfaceView's drawing thread on each frame; when false, a frame only clears the
	 * overlay.
	 */
	public boolean showToolTip = true;
	/**
	 * Index into the jsonArea, jsonStock and jsonIbov arrays for the point under the finger, set
	 * by setTouchPointIndex.
	 */
	private int touchPointIndex;

	/**
	 * The constructors only keep the context; every child view stays null until the first carregar
	 * call runs init.
	 */
	public GraficoAluguel(Context context) {
		super(context);
		this.context = context;
	}

	public GraficoAluguel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GraficoAluguel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Inflates the layout, styles the three plots and wires the touch handling, the checkboxes and
	 * the period menu. carregar calls it only while graficoArea is still null.
	 */
	private void init() {
		handler = new Handler();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.grafico_aluguel, this);
		graficoArea = (XYPlot) findViewById(R.id.graficoArea);
		graficoLinhas = (XYPlot) findViewById(R.id.graficoLinhas);
		graficoTaxa = (XYPlot) findViewById(R.id.graficoTaxa);
		canvasAluguel = (RelativeLayout) findViewById(R.id.canvasAluguel);
		formatarGrafico(graficoArea);
		formatarGrafico(graficoLinhas);
		formatarGrafico(graficoTaxa);
		// Colour 0 is fully transparent, so the rate plot shows only its line, with no labels or
		// grid.
		graficoTaxa.getGraphWidget().getRangeLabelPaint().setColor(0);
		graficoTaxa.getGraphWidget().getDomainLabelPaint().setColor(0);
		graficoTaxa.getGraphWidget().getDomainGridLinePaint().setColor(0); graficoTaxa.getGraphWidget().getRangeGridLinePaint().setColor(0);
		graficoTaxa.setRangeLowerBoundary(0, BoundaryMode.AUTO);

		// The lines plot hides its domain labels and grid but keeps range labels, whose colour
		// atualizarGrafico sets per series.
		graficoLinhas.getGraphWidget().getDomainLabelPaint().setColor(0);
		graficoLinhas.getGraphWidget().getDomainGridLinePaint().setColor(0); graficoLinhas.getGraphWidget().getRangeGridLinePaint().setColor(0);
		graficoLinhas.setTicksPerRangeLabel(1);
		
		// Created once here; atualizarGrafico removes it and adds it back to canvasAluguel only
		// after a successful parse.
		mySurfaceView = new MySurfaceView(context);
		mGestureDetector = new GestureDetector(context,
				new ValeGestureListener());
		// Returns the detector's verdict. Because onDown returns true, the view keeps receiving
		// the rest of each gesture.
		chartTouchListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		};
		graficoArea.setOnTouchListener(chartTouchListener);

		// Checkboxes
		cbTaxa = (CheckBox) findViewById(R.id.cbTaxa);
		cbIbov = (CheckBox) findViewById(R.id.cbIbov);
		cbPapel = (CheckBox) findViewById(R.id.cbPapel);
		// One listener for all three checkboxes. It hides the plots, shows the loader and posts a
		// redraw from the cached response, so the redraw runs after this callback returns. With no
		// cached response, the redraw just shows the empty plots.
		CheckBox.OnCheckedChangeListener checkBoxListener = new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				graficoArea.setVisibility(View.GONE);
				graficoLinhas.setVisibility(View.GONE);
				graficoTaxa.setVisibility(View.GONE);
				aluguelCarregando.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {
					public void run() {
						atualizarGrafico(retornoConsulta);
					}
				});

			}
		};
		cbTaxa.setOnCheckedChangeListener(checkBoxListener);
		cbIbov.setOnCheckedChangeListener(checkBoxListener);
		cbPapel.setOnCheckedChangeListener(checkBoxListener);

		// Loading
		menu = (LinearLayout) findViewById(R.id.menuPeriodoGraficoAluguel);
		// aluguelCarregando is looked up after the checkbox listener is created; this works
		// because the listener reads it only when a checkbox changes.
		aluguelCarregando = (RelativeLayout) findViewById(R.id.aluguelCarregando);
		chartRequest = new ConnectionAdapter();

		// Periodos
		menuPeriodos = new ArrayList<BotaoPeriodo>();
		menuPeriodos.add(new BotaoPeriodo(ID_1_MES, "1M"));
		menuPeriodos.add(new BotaoPeriodo(ID_6_MESES, "6M"));
		menuPeriodos.add(new BotaoPeriodo(ID_1_ANO, "1A"));
		menuPeriodos.add(new BotaoPeriodo(ID_2_ANOS, "2A"));
		menuPeriodos.add(new BotaoPeriodo(ID_5_ANOS, "5A"));

		// Builds one equally weighted TextView per period, in the order of menuPeriodos, and
		// stores each one as that entry's reference for highlighting.
		for (int i = 0; i < menuPeriodos.size(); i++) {
			TextView b = new TextView(menu.getContext());
			b.setText(menuPeriodos.get(i).getText());
			b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			b.setGravity(Gravity.CENTER);
			// Final copy of the loop index so the click listener can look up its own period.
			final int selecionado = i;
			b.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					// The global period is set before getChart, so the new request URL uses it.
					// The highlight change is posted to the handler.
					ValeMobiApplication.chartPeriod = menuPeriodos
							.get(selecionado).getId();
					handler.post(new Runnable() {
						public void run() {
							unsetMenu();
							((TextView) v).setTextColor(getResources().getColor(
									R.color.menuSelecionado));
						}
					});
					GraficoAluguel.this.getChart();
				}

			});
			menuPeriodos.get(i).setReferencia(b);
			menu.addView(b);
		}
		// Seta o menu padrao
		ValeMobiApplication.chartPeriod = ID_1_MES;
		menuPeriodos.get(0).getReferencia()
				.setTextColor(getResources().getColor(R.color.menuSelecionado));
	}

	/*
	 * Desmarca os botaoes de periodo
	 */
	public void unsetMenu() {
		// Resets every period button to white, so that only the caller's button is highlighted
		// afterwards.
		for (int i = 0; i < menuPeriodos.size(); i++) {
			menuPeriodos.get(i).getReferencia().setTextColor(Color.WHITE);
		}
	}

	/**
	 * Must run before getChart, because getChart reads papelAtual.codigoPapel.
	 */
	public void carregar(PapeisVO papel) {
		papelAtual = papel;
		if (graficoArea == null) {
			init();
		}
		cbPapel.setText("Cotação " + papel.codigoPapel);
		getChart();
	}

	/*
	 * Baixa o grafico
	 */
	public void getChart() {
		// For the default period the URL ends with "&period=" followed by chartPeriodlist[3].
		String url = URL_ALUGUEL + "&cdStock=" + papelAtual.codigoPapel
				+ "&period="
				+ ValeMobiApplication.chartPeriodlist[ValeMobiApplication.chartPeriod];
		try {
			// A new task is created on each call, since an AsyncTask instance can run only once.
			getChartTask = new chartTask();
			getChartTask.execute(url);
		} catch (Exception e) {
			ValeLog.e("", e.getMessage());
		}
	}

	/*
	 * Atualiza o grafico no layout
	 */
	private void atualizarGrafico(String retorno) {
		// Remove o backgound que registrou o ultimo touch
		showToolTip = false;
		// Starting the thread before stopping it ensures the thread field is not null when
		// onPauseMySurfaceView joins it. The pair leaves the drawing thread stopped, with
		// showToolTip already false.
		mySurfaceView.onResumeMySurfaceView();
		mySurfaceView.onPauseMySurfaceView();
		canvasAluguel.removeView(mySurfaceView);
		retornoConsulta = retorno;
		// LIMPAR OS TRES GRAFICOS:
		graficoArea.clear();
		graficoLinhas.clear();
		graficoTaxa.clear();
		if (retorno != null) {

			// Reset before parsing so that data from a previous response is not used if this parse
			// throws.
			jsonArea = null;
			jsonIbov = null;
			jsonStock = null;
			try {
				JSONArray jsonToGraphic = new JSONArray(retorno);
				// RESULTADO 1- AREA
				JSONArray resultArea = jsonToGraphic.getJSONArray(AREA);
				jsonArea = new ResultArea(resultArea);
				// Seta informacoes no grafico
				List<Number> negociacoes = jsonArea.series;
				List<Number> valores = jsonArea.valores;
				SimpleXYSeries seriesPapel = new SimpleXYSeries(negociacoes,
						valores, "");
				// Line, point and vertex colours of 0 are transparent, so only the gradient fill
				// set below is visible.
				LineAndPointFormatter formatterPapel = new LineAndPointFormatter(
						0, 0, 0, null);
				Paint linePaint = new Paint();
				// Altura da área
				double aux = aluguelCarregando.getHeight() / 1.1;
				int altArea = (int) aux;
				// Cor do grafoArea
				int areaCima = getResources().getColor(
						R.color.fundo_aluguel_area_inicio);
				int areaBaixo = getResources().getColor(
						R.color.fundo_aluguel_area_fim);
				LinearGradient gradient = new LinearGradient(0, 0, 0,
						altArea, areaCima, areaBaixo, Shader.TileMode.MIRROR);
				linePaint.setShader(gradient);
				formatterPapel.setFillPaint(linePaint);
				graficoArea.setRangeUpperBoundary(jsonArea.maiorValor, BoundaryMode.AUTO);
				graficoArea.addSeries(seriesPapel, formatterPapel);
				// The domain labels map each x value to a date by index; for example, x 4.0 shows
				// periodos[4] as dd/MM/yy.
				final Date periodos[] = jsonArea.getDtTrade();
				graficoArea.setDomainValueFormat(new Format() {
					private static final long serialVersionUID = 1L;

					public StringBuffer format(Object obj,
							StringBuffer toAppendTo, FieldPosition pos) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
						int i = ((Double) obj).intValue();
						StringBuffer sb = new StringBuffer("");
						try {
							// An index outside periodos throws, and the exception is swallowed,
							// which leaves that label empty.
							sb = sdf.format(periodos[i], toAppendTo, pos);
						} catch (Exception e) {
						}
						return sb;
					}

					public Object parseObject(String source, ParsePosition pos) {
						return null;
					}
				});
				// Range labels are truncated to int before formatting, so decimals are dropped.
				graficoArea.setRangeValueFormat(new Format() {

					public StringBuffer format(Object obj,
							StringBuffer toAppendTo, FieldPosition pos) {
						Double d = ((Double) obj);
						StringBuffer sb = new StringBuffer("");
						try {
							sb = new StringBuffer(
									PapeisVO
											.formataNumeroRealGrandeSemCasas(d
													.intValue()));
						} catch (Exception e) {
						}
						return sb;
					}

					public Object parseObject(String source, ParsePosition pos) {
						return null;
					}
				});

				// TAXAS DE ALUGUEL
				if (cbTaxa.isChecked()) {
					negociacoes = jsonArea.series;
					valores = jsonArea.taxas;
					SimpleXYSeries seriesTaxa = new SimpleXYSeries(negociacoes,
							valores, "");
					Integer color3 = Color.rgb(0, 113, 182);
					LineAndPointFormatter formatterTaxa = new LineAndPointFormatter(
							color3, null, null, null);
					graficoTaxa.addSeries(seriesTaxa, formatterTaxa);
				}
				// RESULTADO 2 - IBOV
				Double maiorValorIbov = 0D;
				// The IBOV and stock results are parsed even when their checkbox is unchecked,
				// because the tooltip always reads jsonIbov and jsonStock.
				JSONArray resultIbov = jsonToGraphic.getJSONArray(IBOV);
				boolean isIbov = cbPapel.isChecked();
				jsonIbov = new ResultTrades(resultIbov, isIbov);
				if (cbIbov.isChecked()) {
					negociacoes = jsonIbov.series;
					valores = jsonIbov.valores;
					SimpleXYSeries seriesSignal = new SimpleXYSeries(
							negociacoes, valores, "");
					Integer colorIbov = Color.rgb(0, 255, 0);
					LineAndPointFormatter formatterSignal = new LineAndPointFormatter(
							colorIbov, null, null, null);
					graficoLinhas.addSeries(seriesSignal, formatterSignal);
					maiorValorIbov = jsonIbov.maiorValor.doubleValue();
					graficoLinhas.getGraphWidget().getRangeLabelPaint()
							.setColor(Color.rgb(0, 255, 0));
				}
				// RESULTADO 3 - STOCK
				Double maiorValorStock = 0D;
				JSONArray resultStock = jsonToGraphic.getJSONArray(STOCK);
				boolean isStock = cbIbov.isChecked();
				jsonStock = new ResultTrades(resultStock, isStock);
				if (cbPapel.isChecked()) {
					negociacoes = jsonStock.series;
					valores = jsonStock.valores;
					SimpleXYSeries seriesSignal = new SimpleXYSeries(
							negociacoes, valores, "");
					Integer rgbStock = Color.rgb(89, 134, 180);
					LineAndPointFormatter formatterSignal = new LineAndPointFormatter(
							rgbStock, null, null, null);
					graficoLinhas.addSeries(seriesSignal, formatterSignal);
					maiorValorStock = jsonStock.maiorValor.doubleValue();
					graficoLinhas.getGraphWidget().getRangeLabelPaint()
							.setColor(Color.rgb(89, 134, 180));
				}
				if (cbPapel.isChecked() && cbIbov.isChecked()) {
					Number maiorValorSignal = 0;
					if (maiorValorStock > maiorValorIbov) {
						maiorValorSignal = jsonStock.maiorValor;
					} else {
						maiorValorSignal = jsonIbov.maiorValor;
					}
					graficoLinhas.getGraphWidget().getRangeLabelPaint()
							.setColor(Color.YELLOW);
				}
				// posLegenda increases on every call, and only odd counts produce text, so
				// alternate range labels are blank. With both series shown, values get a "%"
				// suffix. Because the counter is static and never reset, which labels are blank
				// depends on how many labels were formatted earlier.
				graficoLinhas.setRangeValueFormat(new Format() {
					public StringBuffer format(Object value,
							StringBuffer buffer, FieldPosition field) {
						Double valor = (Double) value;
						NumberFormatCorrect n = new NumberFormatCorrect();
						n.setMinimumFractionDigits(2);
						n.setMaximumFractionDigits(2);
						if (posLegenda++ % 2 == 1) {
							if (cbPapel.isChecked() && cbIbov.isChecked()) {
								buffer = new StringBuffer(n
										.format(valor)
										+ "%");

								return buffer;
							} else {
								buffer = new StringBuffer(n
										.format(valor));

								return buffer;
							}
						} else {
							buffer = new StringBuffer("");
						}
						return buffer;
					}

					public Object parseObject(String string,
							ParsePosition position) {
						return null;
					}
				});

				// The overlay is attached again only when parsing finished without an exception.
				canvasAluguel.addView(mySurfaceView);
			} catch (Exception e) {
				// After a parse error the loader is still hidden, and the plots show whatever was
				// added before the failure.
				e.printStackTrace();
			}
		}
		// The area plot is always shown; the rate and lines plots appear only when their
		// checkboxes are checked.
		aluguelCarregando.setVisibility(View.GONE);
		graficoArea.setVisibility(View.VISIBLE);

		if (cbTaxa.isChecked()) {
			graficoTaxa.setVisibility(View.VISIBLE);
		}
		if (cbPapel.isChecked() || cbIbov.isChecked()) {
			graficoLinhas.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Styling shared by all three plots; the margins and text sizes scale with
	 * ValeMobiApplication.dp.
	 */
	private void formatarGrafico(XYPlot grafico) {
		// Ticks por unidade de valor no eixo Y
		grafico.setTicksPerRangeLabel(2);
		// margem interna antes do label item
		grafico.setPlotPadding(0, 0, 0, 0);
		grafico.getGraphWidget().setMarginLeft(ValeMobiApplication.dp * 6);
		grafico.getGraphWidget().setMarginTop(ValeMobiApplication.dp * 10);
		grafico.getGraphWidget().setMarginRight(ValeMobiApplication.dp * 10);
		grafico.getGraphWidget().setMarginBottom(ValeMobiApplication.dp * 5);
		int textColor = getResources().getColor(R.color.grafico_text_top_bovespa);
		int backgroundColor = getResources().getColor(R.color.grafico_background_top_bovespa);
		int escalaColor = getResources().getColor(R.color.grafico_escala_bovespa);
		int grigColor = getResources().getColor(R.color.grafico_grid_top_bovespa);
		
		//Cores dos eixos
		grafico.getGraphWidget().getGridBackgroundPaint().setColor(backgroundColor);
		grafico.getGraphWidget().getDomainGridLinePaint().setColor(grigColor); grafico.getGraphWidget().getRangeGridLinePaint().setColor(grigColor);
		grafico.getGraphWidget().getDomainLabelPaint().setColor(textColor);
		grafico.getGraphWidget().getRangeLabelPaint().setColor(textColor);
		grafico.getGraphWidget().getDomainOriginLabelPaint().setColor(textColor);
		grafico.getGraphWidget().getDomainOriginLinePaint().setColor(escalaColor);
		grafico.getGraphWidget().getRangeOriginLabelPaint().setColor(textColor);
		grafico.getGraphWidget().getRangeOriginLinePaint().setColor(escalaColor);
		grafico.getGraphWidget().getDomainLabelPaint().setTextSize(8 * ValeMobiApplication.dp);
		grafico.getGraphWidget().getRangeLabelPaint().setTextSize(8 * ValeMobiApplication.dp);
		grafico.getGraphWidget().getRangeOriginLabelPaint().setTextSize(8 * ValeMobiApplication.dp);
		grafico.getGraphWidget().getDomainOriginLabelPaint().setTextSize(8 * ValeMobiApplication.dp);
		// Grid lines are dashed, alternating 1 px drawn and 1 px gap.
		grafico.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 1)); grafico.getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 1));
		grafico.getBorderPaint().setAlpha(0);
		grafico.getDomainLabelWidget().setVisible(false);
		grafico.getRangeLabelWidget().setVisible(false);
		// A legend width of 0 hides the legend.
		grafico.getLegendWidget().setWidth(0);
		grafico.getGraphWidget().setRangeLabelWidth(ValeMobiApplication.dp * 40);
		
		
		grafico.getBackgroundPaint().setAlpha(0);
		grafico.getGraphWidget().getBackgroundPaint().setAlpha(0);
		grafico.getGraphWidget().setPaddingRight(0);
		grafico.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);
		// Default range format; atualizarGrafico replaces it on the area and lines plots.
		grafico.setRangeValueFormat(NumberFormat.getInstance());

	}

	/*
	 * Responsável pela AsyncTask do grafico
	 */
	private class chartTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			graficoArea.setVisibility(View.GONE);
			graficoLinhas.setVisibility(View.GONE);
			graficoTaxa.setVisibility(View.GONE);
			aluguelCarregando.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = chartRequest.sendGetWithCookies(params[0]);
			ValeLog.e("Ret", ret);
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			atualizarGrafico(result);
		}
	}

	/**
	 * The index comes from integer arithmetic: lenTrades*(x-left)/width, minus 1. For example,
	 * with 100 trades, left 40, width 400 and x 240: 100*200/400 = 50, so the index is 49. The
	 * result is clamped to 0..lenTrades-1, and the tooltip is hidden when clamping occurs. The
	 * grid must already be laid out with a non-zero width.
	 */
	private void setTouchPointIndex() {
		int lenTrades = jsonArea.valores.size();

		int w = (int) graficoArea.getGraphWidget().getGridRect().width();
		int idx = Double.valueOf(
				(lenTrades * (touchPointX - getEspacoEsquerdo())) / (w))
				.intValue();
		idx = idx - 1;
		boolean invisibleTT = false;
		if (idx >= lenTrades) {
			idx = lenTrades - 1;
			invisibleTT = true;
		} else if (idx < 0) {
			idx = 0;
			invisibleTT = true;
		}
		if (invisibleTT) {
			showToolTip = false;
		}
		touchPointIndex = idx;
	}

	/**
	 * The y position is the value's percentage between the int-truncated minimum and maximum,
	 * measured down from the grid top. For example, min 10, max 20 and value 15 give 50%; with h
	 * 200 that is 100, plus the grid top. The event argument is not used.
	 */
	private void setTouchPointY(MotionEvent e) {
		Double valorTrade = jsonArea.valores.get(touchPointIndex).doubleValue();
		int h = (int) graficoArea.getGraphWidget().getGridRect().height();
		// Percentual do valor dentro da faixa entre o menor e o maior valor
		Double hh = (valorTrade - jsonArea.menorValor.intValue()) * 100.0
				/ (jsonArea.maiorValor.intValue() - jsonArea.menorValor
						.intValue());
		touchPointY = (int) (h - hh / 100.0 * h);
		touchPointY += getEspacoSuperior();
	}

	/**
	 * Both offsets read the plot grid's rectangle, which is valid only after the plot has been
	 * laid out.
	 */
	private int getEspacoSuperior() {
		return (int) graficoArea.getGraphWidget().getGridRect().top;
	}

	/**
	 * @return the espacoEsquerdo
	 */
	private int getEspacoEsquerdo() {
		return (int) graficoArea.getGraphWidget().getGridRect().left;
	}

	// MySurfaceView:
	class MySurfaceView extends SurfaceView implements Runnable {
		Thread thread = null;
		/**
		 * Volatile so that the loop sees the stop that onPauseMySurfaceView sets from the UI
		 * thread.
		 */
		volatile boolean running = false;
		Random random = new Random();
		SurfaceHolder surfaceHolder = getHolder();

		public MySurfaceView(Context context) {
			super(context);
			// Z-order on top plus a transparent pixel format lets the overlay draw above the plots
			// without hiding them.
			setZOrderOnTop(true);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		}

		/**
		 * Starts a thread only when none is running, so repeated onDown calls do not create extra
		 * loops.
		 */
		public void onResumeMySurfaceView() {
			if (running == false) {
				running = true;
				thread = new Thread(this);
				thread.start();
			}
		}

		/**
		 * Blocks the calling thread until the loop exits and retries the join if interrupted. The
		 * thread must have been started at least once, otherwise join is called on null.
		 */
		public void onPauseMySurfaceView() {
			boolean retry = true;
			running = false;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// Redraws continuously with no frame delay while running, and skips a pass whenever
			// the surface is not valid.
			while (running) {
				if (surfaceHolder.getSurface().isValid()) {
					Canvas canvas = surfaceHolder.lockCanvas();
					Paint green = new Paint();
					green.setColor(getResources().getColor(
							R.color.grafico_horizontal_info_text_top));
					green.setTextSize(getResources().getDimension(
							R.dimen.textsize));
					Paint redPaint = new Paint();
					redPaint.setColor(Color.RED);
					if (canvas != null) {
						// Each frame starts by clearing to transparent, so the previous tooltip
						// disappears even when showToolTip is false.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if (showToolTip) {
							double dp = ValeMobiApplication.dp;
							int lenTrades = jsonArea.valores.size();
							int w = (int) graficoArea.getGraphWidget()
									.getGridRect().width();
							int h = (int) graficoArea.getGraphWidget()
									.getGridRect().height();
							// Points are spaced over lenTrades-1 intervals. For example, width 400
							// with 101 trades gives 4 px per step, so index 49 lands at 196 plus
							// the grid's left edge.
							int x = (int) (((w * 1.) / (lenTrades - 1.)) * touchPointIndex)
									+ getEspacoEsquerdo();
							int y = touchPointY;

							int posicaoInicialToolTip = (int) (160 * dp);
							int larguraToolTip = (int) (85 * dp);
							int alturaLinha = (int) (12 * dp);
							int espacoBordaTexto = (int) (10 * dp);
							// larguraToolTip (85dp) is used as the box height; the box moves up by
							// that amount if it would pass the plot's bottom.
							if ((y + larguraToolTip) > graficoArea.getHeight()) {
								y -= larguraToolTip;
							}
							int xToolTip;
							// The 160dp-wide box sits 10dp to the right of the point, or flips to
							// the left when it would pass the plot's width.
							if (x + posicaoInicialToolTip > graficoArea
									.getWidth()) {
								xToolTip = x
										- (posicaoInicialToolTip + espacoBordaTexto);
							} else {
								xToolTip = x + espacoBordaTexto;
							}

							Paint paintRect = new Paint();
							paintRect.setStyle(Paint.Style.FILL);
							int colorBackGroundToolTip = getResources().getColor(R.color.tooltip_candle);
							paintRect.setColor(colorBackGroundToolTip);

							
							Float ret1 = (float) xToolTip;
							Float ret2 = (float) y;
							Float ret3 = (float) (xToolTip + posicaoInicialToolTip);
							Float ret4 = (float) (y + larguraToolTip);
							// The box is drawn twice: first filled, then outlined with a 2 px
							// stroke.
							canvas.drawRect(ret1, ret2, ret3, ret4, paintRect);
							paintRect.setStyle(Paint.Style.STROKE);
							Integer rgb = Color.rgb(30, 144, 255);
							paintRect.setColor(rgb);
							paintRect.setStrokeWidth(2F);
							canvas.drawRect(ret1, ret2, ret3, ret4, paintRect);

							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd/MM/yy HH:mm");
							// Every array below is read at touchPointIndex, so the stock and IBOV
							// arrays need at least as many entries as jsonArea.valores.
							String dtTrader = sdf
									.format(jsonArea.dtTrade[touchPointIndex]);
							String volumeLinha;
							String txTomaLinha;
							String txDoadorLinha;
							String numContractLinha;
							String valorPapelLinha;
							String valorIbovLinha;

							volumeLinha = PapeisVO
									.formataNumeroRealGrande(jsonArea.volumeContratos[touchPointIndex]
											.intValue());
							// The rates use a comma decimal separator by replacing "." in their
							// default string form.
							txTomaLinha = "Tx tomador: "
									+ String
											.valueOf(
													jsonArea.pcAvRateTaker[touchPointIndex])
											.replace(".", ",") + "%";
							txDoadorLinha = "Tx doador: "
									+ String
											.valueOf(
													jsonArea.pcAvRateGiver[touchPointIndex])
											.replace(".", ",") + "%";
							numContractLinha = PapeisVO
									.formataNumeroRealGrande(jsonArea.qttyShares[touchPointIndex]);

							NumberFormatCorrect n = new NumberFormatCorrect();
							n.setMinimumFractionDigits(2);
							n.setMaximumFractionDigits(2);
							valorPapelLinha = jsonArea.cdStock[touchPointIndex]
									+ ": R$ "
									+ jsonStock.vlGrafico[touchPointIndex]
									+ " / "
									+ n.format(jsonStock.variacao[touchPointIndex])
									+ "%";
							valorIbovLinha = "IBOV: R$ "
									+ jsonIbov.vlGrafico[touchPointIndex]
									+ " / "
									+ n.format(jsonIbov.variacao[touchPointIndex])
									+ "%";
							dtTrader = dtTrader + " - " + volumeLinha;
							int margemTexto = (int) (5 * dp);
							int margemTextoMenor = (int) (dp * 3);
							// Six text lines spaced 12dp apart; the first line uses different x
							// and y margins from the rest.
							canvas.drawText(dtTrader, xToolTip + margemTexto, y + margemTextoMenor
									+ alturaLinha * 1, green);
							canvas.drawText(txTomaLinha, xToolTip + margemTextoMenor, y + margemTexto
									+ alturaLinha * 2, green);
							canvas.drawText(txDoadorLinha, xToolTip + margemTextoMenor, y + margemTexto
									+ alturaLinha * 3, green);
							canvas.drawText(numContractLinha, xToolTip + margemTextoMenor, y + margemTexto
									+ alturaLinha * 4, green);
							canvas.drawText(valorPapelLinha, xToolTip + margemTextoMenor, y + margemTexto
									+ alturaLinha * 5, green);
							canvas.drawText(valorIbovLinha, xToolTip + margemTextoMenor, y + margemTexto
									+ alturaLinha * 6, green);
							// Marks the touched point with a 7 px circle and draws a vertical line
							// across the grid's full height.
							canvas.drawCircle(x, touchPointY, 7F,
									green);

							// Linha vertical
							canvas.drawLine(x, getEspacoSuperior(), x, getEspacoSuperior()
									+ h, green);
						}
						// The canvas is posted only when lockCanvas returned one.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	/**
	 * onDown starts the drawing thread, onShowPress and onScroll move the tooltip point, and
	 * onSingleTapUp hides the tooltip and stops the thread.
	 */
	class ValeGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapUp(MotionEvent e) {
			ValeLog.d("onSingleTapUp", e.toString());
			showToolTip = false;
			// The tooltip flag is cleared before the join, so the final frame before the thread
			// exits is an empty overlay.
			mySurfaceView.onPauseMySurfaceView();
			return true;
		}

		public void onShowPress(MotionEvent e) {
			ValeLog.d("onShowPress", e.toString());
			// Ignores presses before any data has been parsed, because setTouchPointIndex reads
			// jsonArea.
			if (jsonArea == null) {
				return;
			}
			showToolTip = true;
			touchPointX = (int) e.getX();
			setTouchPointIndex();
			setTouchPointY(e);
		}

		public void onLongPress(MotionEvent e) {
			ValeLog.d("onLongPress", e.toString());
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			ValeLog.d("onScroll", e2.toString());
			if (jsonArea == null) {
				return false;
			}
			showToolTip = true;
			touchPointX = (int) e2.getX();
			setTouchPointIndex();
			setTouchPointY(e2);
			// Returning false leaves scroll events unconsumed, so onTouch returns false for them.
			return false;
		}

		public boolean onDown(MotionEvent e) {
			// Each gesture starts by (re)starting the drawing thread, so the tooltip updates while
			// the finger moves.
			mySurfaceView.onResumeMySurfaceView();
			ValeLog.d("onDownd", e.toString());
			return true;
		}

		public boolean onFling(MotionEvent e, MotionEvent e2, float velocityX,
				float velocityY) {
			ValeLog.d("d", e.toString());
			ValeLog.d("e2", e2.toString());
			return true;
		}
	}

}
