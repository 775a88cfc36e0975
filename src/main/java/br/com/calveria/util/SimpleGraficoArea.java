/*
 * Compound LinearLayout that shows a small price chart for one security, with one or two
 * selectable periods labelled from listTela. setGrafico sets the security and periods, then
 * getChart either redraws cached points or starts chartTask. chartTask fetches JSON in the
 * background, turns it into an IntradayGrafVO with processChartResult, and posts TopChartRunnable
 * to draw it through createChart. The two intradayGrafPoints slots cache one data set per period
 * and are chosen by getIndexSelecionado. Clicking the panel switches between the periods.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.vo.IntradayGrafVO;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SimpleGraficoArea extends LinearLayout {
	private Context context;
	private IntradayChart graficoSimples;
	public int periodoSelecionado;
	/**
	 * Slot 0 caches periodoUm's data and slot 1 caches periodoDois's data, and an empty points
	 * list means that period has not been fetched yet.
	 */
	private IntradayGrafVO[] intradayGrafPoints = new IntradayGrafVO[2];
	private SimpleXYSeries topChartSeries2;
	private XYSeries topChartSeries;
	private ProgressBar progressBar;
	private PapeisVO papelSelecionado;
	private ConnectionAdapter chartRequest;
	public boolean selecionado = false;
	private TextView primeiroPeriodo;
	private TextView separacao;
	private TextView segundoPeriodo;
	private Integer periodoUm;
	private Integer periodoDois;
	private Handler handler;
	private LineAndPointFormatter formatter;
	private LineAndPointFormatter formatter2;
	private RelativeLayout painelPrincipal;
	private String[] items = new String[1];
	/**
	 * Indexed by period number, the same index used for ValeMobiApplication.chartPeriodlist, so
	 * for example period 2 shows "1S".
	 */
	private static final String[] listTela = new String[] { "HJ", "1D", "1S",
			"1M", "3M", "6M", "1A", "2A", "5A" };

	public SimpleGraficoArea(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SimpleGraficoArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Both constructors call this, and it has to run before any other method because it inflates
	 * the layout and binds every child view used later.
	 */
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.simple_grafico_area, this);
		intradayGrafPoints[0] = new IntradayGrafVO();
		intradayGrafPoints[1] = new IntradayGrafVO();
		handler = new Handler();
		papelSelecionado = new PapeisVO();
		chartRequest = new ConnectionAdapter();
		graficoSimples = (IntradayChart) findViewById(R.id.simpleGrafico);
		progressBar = (ProgressBar) findViewById(R.id.progressSimpleGrafico);
		primeiroPeriodo = (TextView) findViewById(R.id.txtPrimeiroPeriodo);
		separacao = (TextView) findViewById(R.id.txtSeparacao);
		segundoPeriodo = (TextView) findViewById(R.id.txtSegundoPeriodo);
		painelPrincipal = (RelativeLayout) findViewById(R.id.painelPrincipal);
		painelPrincipal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clicarGrafico();
			}
		});
		graficoSimples.isLandscape = true;

		// The line and point colours are 0, which is transparent in ARGB, so only the grey
		// gradient fill paint draws the area.
		formatter = new LineAndPointFormatter(0, 0, 0, null);
		Paint linePaint = new Paint();
		linePaint.setAlpha(200);
		linePaint.setShader(new LinearGradient(0, 0, 0, 600, Color.GRAY,
				Color.GRAY, Shader.TileMode.MIRROR));
		formatter.setFillPaint(linePaint);
	}

	/**
	 * The first click only marks the view as selected and keeps the current period. Later clicks
	 * toggle between the two periods. For example, with periods 2 and 4: first click shows 2, then
	 * 4, then 2 again. With no second period, the selection stays on periodoUm.
	 */
	public void clicarGrafico() {
		painelPrincipal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.layout_rounded_blue));
		if (selecionado) {
			if (periodoSelecionado == periodoUm) {
				if (periodoDois != null) {
					periodoSelecionado = periodoDois;
				} else {
					periodoSelecionado = periodoUm;// se for clicar em um grafico
													// que só tem um periodo
													// sera mantido apenas 1
				}

			} else {
				periodoSelecionado = periodoUm;
			}
		}

		selecionado = true;

		if (periodoSelecionado == periodoUm) {
			primeiroPeriodo.setTextColor(Color.rgb(0, 128, 205));
			segundoPeriodo.setTextColor(Color.WHITE);
		} else {
			primeiroPeriodo.setTextColor(Color.WHITE);
			segundoPeriodo.setTextColor(Color.rgb(0, 128, 205));
		}
		getChart();
	}

	/**
	 * Drops the highlight while keeping grey on the chosen period label, so the selection is still
	 * visible without the blue frame.
	 */
	public void unsetSelecionado() {
		selecionado = false;
		if (periodoSelecionado == periodoUm) {
			primeiroPeriodo.setTextColor(Color.GRAY);
			segundoPeriodo.setTextColor(Color.WHITE);
		} else {
			primeiroPeriodo.setTextColor(Color.WHITE);
			segundoPeriodo.setTextColor(Color.GRAY);
		}
		painelPrincipal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.layout_rounded_simple));
	}

	/**
	 * Compares by value through unboxing. For example, with periodoUm 2 and periodoSelecionado 2
	 * it returns 0, and with periodoSelecionado 4 it returns 1.
	 */
	public int getIndexSelecionado() {
		if (periodoSelecionado == periodoUm) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Both cache slots are replaced, so data fetched for an earlier security is never drawn for
	 * this one. A null period2 hides the second label and its separator.
	 */
	public void setGrafico(PapeisVO papel, Integer period1, Integer period2) {
		this.periodoUm = period1;
		this.periodoDois = period2;
		this.papelSelecionado = papel;
		intradayGrafPoints[0] = new IntradayGrafVO();
		intradayGrafPoints[1] = new IntradayGrafVO();
		items[0] = papel.getDDSItemName();
		primeiroPeriodo.setText(listTela[period1]);
		if (period2 == null) {
			segundoPeriodo.setVisibility(View.GONE);
			separacao.setVisibility(View.GONE);
		} else {
			segundoPeriodo.setText(listTela[period2]);
			segundoPeriodo.setVisibility(View.VISIBLE);
			separacao.setVisibility(View.VISIBLE);
		}

		periodoSelecionado = period1;
		primeiroPeriodo.setTextColor(Color.GRAY);
		segundoPeriodo.setTextColor(Color.WHITE);

		getChart();
	}

	/**
	 * Draws only when the selected slot has points, and otherwise does nothing.
	 */
	private void createChart() {
		if (intradayGrafPoints[getIndexSelecionado()].points.size() > 0) {
			graficoSimples.setVisibility(View.VISIBLE);
			graficoSimples.data = intradayGrafPoints[getIndexSelecionado()];
			graficoSimples.setChartSimple();
			NumberFormat nf = NumberFormat.getInstance();
			// Prices above 1000 drop decimals on the range axis, so 1500 shows without fractions
			// while 25.3 shows as 25.30.
			if (papelSelecionado.preco_ultimo > 1000) {
				nf.setMinimumFractionDigits(0);
				nf.setMaximumFractionDigits(0);
			} else {
				nf.setMinimumFractionDigits(2);
				nf.setMaximumFractionDigits(2);
			}

			graficoSimples.setRangeValueFormat(nf);

			topChartSeries = new IntradaySimpleXYSerie(intradayGrafPoints[getIndexSelecionado()].getTimestampList(),
					intradayGrafPoints[getIndexSelecionado()].getVlClosedList(), "");
			graficoSimples.addSeries((IntradaySimpleXYSerie) topChartSeries, formatter);
			graficoSimples
					.setRangeLowerBoundary(
							intradayGrafPoints[getIndexSelecionado()]
									.getLowest(), BoundaryMode.AUTO);

			// Periods 0 and 1 ("HJ" and "1D") get a red reference line at a past unadjusted price.
			// Its two x values are the first and last point indexes, so with 50 points the line
			// runs from 0 to 49.
			if (periodoSelecionado == 0 || periodoSelecionado == 1) {

				List<Integer> time = new ArrayList<Integer>();
				List<Double> value = new ArrayList<Double>();

				time.add(0);
				time.add(intradayGrafPoints[getIndexSelecionado()].points
						.size() - 1);

				/**
				 * quando eu estiver vendo o grafico diario
				 */
				Double ultimoDia;
				if (periodoSelecionado == 0)
					ultimoDia = papelSelecionado.getDiaAnteriorSemAjuste();
				else
					ultimoDia = papelSelecionado.getDoisDiaAnteriorSemAjuste();

				value.add(ultimoDia);
				value.add(ultimoDia);

				// Raises the stored maximum when the reference price is above every closing value.
				if (ultimoDia > intradayGrafPoints[getIndexSelecionado()]
						.getMaxVlclosed()) {
					intradayGrafPoints[getIndexSelecionado()]
							.setMaxVlclosed(ultimoDia);
				}

				topChartSeries2 = new SimpleXYSeries(time, value, "");
				formatter2 = new LineAndPointFormatter(Color.rgb(255, 0, 0),
						null, null, null);
				graficoSimples.addSeries(topChartSeries2, formatter2);
			}
			graficoSimples.invalidate();
			if (selecionado)
				selecionarGraficoSuperior(intradayGrafPoints[getIndexSelecionado()]);
		}

	}

	/**
	 * Cached data is redrawn directly. Otherwise a URL is built from the stock code and the
	 * chartPeriodlist entry for the selected period, and the fetch runs asynchronously.
	 */
	public void getChart() {
		if (intradayGrafPoints[getIndexSelecionado()].points.size() > 0) {
			graficoSimples.clear();
			createChart();
		} else {
			String chartUrl = "Products/chart/ChartService.cfc?method=getIntradayDataPointsWithJson";
			String sPapel = papelSelecionado.codigoPapel;

			chartUrl += "&code=" + sPapel + "&period="
					+ ValeMobiApplication.chartPeriodlist[periodoSelecionado];

			// Periods 7 and 8 ("2A" and "5A") also request the oneweek bar parameter.
			if (periodoSelecionado == 7 || periodoSelecionado == 8) {
				chartUrl += "&tbBar=oneweek";
			}

			try {
				graficoSimples.clear();
				graficoSimples.setVisibility(View.INVISIBLE);

				new chartTask().execute(chartUrl);
			} catch (Exception e) {
				ValeLog.e("", e.getMessage());
			}
		}
	}

	/**
	 * Expects a JSON array whose element 1 is a success flag and whose element 0 holds the points.
	 * Minimum and maximum start at the previous-day price. It returns null for null input, a false
	 * or missing flag, or any exception.
	 */
	private IntradayGrafVO processChartResult(String jsonResult) {
		IntradayGrafVO data = null;
		try {
			if (jsonResult != null) {
				JSONArray jsonArray = new JSONArray(jsonResult);
				boolean ret = jsonArray.optBoolean(1);

				if (ret) {
					data = new IntradayGrafVO(context);
					data.periodoSelecionado = periodoSelecionado;
					data.setInitMinVlcLosed(papelSelecionado.getDiaAnterior());
					data.setMaxVlclosed(papelSelecionado.getDiaAnterior());
					data.processJSON(jsonArray.optJSONArray(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Posted to the view's message queue so the chart is built after the task's results have been
	 * stored.
	 */
	class TopChartRunnable implements Runnable {
		public void run() {
			createChart();
			invalidate();
		}
	}

	public void graficoSemDados() {

	}

	public void selecionarGraficoSuperior(IntradayGrafVO intradayGrafPonto) {

	}

	private class chartTask extends AsyncTask<String, Void, IntradayGrafVO> {
		private String urlChart;
		/**
		 * Captured in onPreExecute, so the result goes to the slot for the period that was
		 * selected when the request began, even if the user toggles periods meanwhile.
		 */
		private int indice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			indice = getIndexSelecionado();
			graficoSimples.clear();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected IntradayGrafVO doInBackground(String... params) {
			IntradayGrafVO intradayGrafVO = null;
			urlChart = params[0];
			// Despite its name, this local holds the stock code, which is stamped on the result so
			// onPostExecute can match it.
			String periodoSelecionado = papelSelecionado.codigoPapel;

			// Runs off the UI thread and writes into the shared chartRequest, which every task
			// started by this view uses.
			chartRequest.papel = papelSelecionado;
			String jsonResult = chartRequest.sendGetWithCookies(urlChart);
			intradayGrafVO = processChartResult(jsonResult);
			if (intradayGrafVO != null)
				intradayGrafVO.setCdStock(periodoSelecionado);

			return intradayGrafVO;
		}

		@Override
		protected void onPostExecute(IntradayGrafVO result) {
			if (result != null) {
				// Results for a security other than the current one are discarded, for example
				// when setGrafico changed the security during the fetch. In that case the progress
				// bar stays visible.
				if (papelSelecionado.codigoPapel.equalsIgnoreCase(result
						.getCdStock())) {
					// Stored in the slot selected when the task started.
					intradayGrafPoints[indice] = result;
					progressBar.setVisibility(View.GONE);
					post(new TopChartRunnable());
				}
			} else {
				// A failed or empty fetch hides the progress bar and calls graficoSemDados.
				progressBar.setVisibility(View.GONE);
				graficoSemDados();
			}

		}
	}
}
