/*
 * Shows the IBOV index as a panel with a live quote and an intraday chart. receberAtualizacao
 * starts both parts. It asks the shared DDSConnector for price fields of the single item "IBOV",
 * and updateLightstreamerItem pushes those values to the arrow, price and variation views.
 * getChart builds a request for the selected period and runs chartTask in the background; the
 * parsed result is then drawn by createChart through TopChartRunnable. periodoSelecionado is set
 * by the period dialog and read when building the URL, parsing the reply and drawing the chart.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.IntradayGrafVO;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PainelIbov extends LinearLayout implements PapelDDS {
	public IntradayChart graficoIbov;
	private Button btnPeriodoIbov;
	private GlowTextView variacaoIbov;
	private GlowTextView valorIbov;
	private ImageView arrowIbov;

	private DDSConnector ddsConnector;

	private PapeisVO papelIbov;

	private SimpleXYSeries topChartSeries2;

	private XYSeries topChartSeries;

	/**
	 * Button labels for the periods; the same periodoSelecionado index also picks the entry of
	 * ValeMobiApplication.chartPeriodlist in getChart, so the two arrays are read in parallel.
	 */
	private static final String[] listTela = {"HJ", "1D", "1S", "1M", "3M", "6M", "1A", "2A", "5A"};

	/**
	 * Starts empty, so createChart draws nothing until chartTask delivers a non-null result and
	 * replaces it.
	 */
	private IntradayGrafVO intradayGrafPoints = new IntradayGrafVO();

	private ConnectionAdapter chartRequest;

	private LineAndPointFormatter formatter;

	private LineAndPointFormatter formatter2;

	private Handler handler;

	private StockTableListener stockTable;

	private String[] items;

	private int periodoSelecionado = 0;

	/**
	 * Set after the first streamed IBOV update; chartTask reads it to decide whether to wait 100
	 * ms before requesting the chart.
	 */
	private boolean recebeuDados = false;

	private Context context;

	private ProgressBar progressBar;

	public PainelIbov(Context c) {
		super(c);
		this.context = c;
		init();
	}


	public PainelIbov(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		init();
	}


	public void init() {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout must be inflated into this view before the findViewById calls below, because
        // every child view comes from it.
        layoutInflater.inflate(R.layout.painel_ibov, this);

		handler = new Handler();
		papelIbov = new PapeisVO();
		papelIbov.codigoPapel = "IBOV";
		// The single DDS item; updateLightstreamerItem matches incoming names against items[0] and
		// getSubscribedItems returns this array.
		items = new String[1];
		items[0] = "IBOV";

		chartRequest = new ConnectionAdapter();
		ddsConnector = ValeMobiApplication.ddsConnector;

		graficoIbov = (IntradayChart) findViewById(R.id.graficoIbov);
		btnPeriodoIbov = (Button) findViewById(R.id.btnPeriodoIbov);
		variacaoIbov = (GlowTextView) findViewById(R.id.variacaoIbov);
		valorIbov = (GlowTextView) findViewById(R.id.valorIbov);
		arrowIbov = (ImageView) findViewById(R.id.arrowIbov);
		progressBar = (ProgressBar) findViewById(R.id.progressGraficoIbov);

		btnPeriodoIbov.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showDialogPeriodo();
					}
		});

		graficoIbov.isLandscape = true;

		// Line, vertex and fill colors are 0, which is fully transparent, so the visible area
		// comes only from the gradient fill paint set below.
		formatter = new LineAndPointFormatter(0, 0, 0, null);
		Paint paint = new Paint();

		paint.setAlpha(200);

		int color1 = R.color.grafico_preenchimento_top_inicio;
		int color2 = R.color.grafico_preenchimento_top_fim;
		if (ValeMobiApplication.ID_CONTRATO == 13) {
			color1 = R.color.grafico_preenchimento_top_inicio_bovespa;
			color2 = R.color.grafico_preenchimento_top_fim_bovespa;
		}
		// Vertical gradient from y=0 to y=600 pixels; MIRROR reflects it back on taller charts
		// instead of stopping at the end color.
		paint.setShader(new LinearGradient(0, 0, 0, 600, getResources().getColor(color1), getResources().getColor(color2), Shader.TileMode.MIRROR));
		formatter.setFillPaint(paint);

	}

	public void showDialogPeriodo() {
		dialogoSelecionarPeriodo().show();
	}

	/**
	 * With no points nothing is drawn and the chart stays hidden. For HJ (0) and 1D (1), a red
	 * two-point line spans x=0 to the last index at the reference close: with 50 points and a
	 * value of 120000 it goes from (0,120000) to (49,120000). A value above the data maximum
	 * raises the stored maximum.
	 */
	private void createChart() {

		if (intradayGrafPoints.points.size() > 0) {
			graficoIbov.setVisibility(View.VISIBLE);
			graficoIbov.data = intradayGrafPoints;
			graficoIbov.setChartMercado();
			topChartSeries = new IntradaySimpleXYSerie(intradayGrafPoints.getTimestampList(),
					intradayGrafPoints.getVlClosedList(), "");

			graficoIbov.addSeries((IntradaySimpleXYSerie) topChartSeries, formatter);
			graficoIbov.setRangeLowerBoundary(intradayGrafPoints.getLowest(), BoundaryMode.AUTO);

			if (periodoSelecionado == 0 || periodoSelecionado == 1) {
				List<Integer> x = new ArrayList<Integer>();
				List<Double> y = new ArrayList<Double>();
				x.add(0);
				x.add(intradayGrafPoints.points.size() - 1);
				Double value;

				if (periodoSelecionado == 0) {
					value = papelIbov.getDiaAnteriorSemAjuste();
				} else {
					value = papelIbov.getDoisDiaAnteriorSemAjuste();
				}
				y.add(value);
				y.add(value);
				if (value > intradayGrafPoints.getMaxVlclosed()) {
					intradayGrafPoints.setMaxVlclosed(value);
				}
				topChartSeries2 = new SimpleXYSeries(x, y, "");
				formatter2 = new LineAndPointFormatter(Color.rgb(255, 0, 0), null, null, null);
				graficoIbov.addSeries(topChartSeries2, formatter2);
			}
		}
	}

	private void getChart() {

		String urlChart = "Products/chart/ChartService.cfc?method=getIntradayDataPointsWithJson" +
				"&code=" + papelIbov.codigoPapel + "&period=" + ValeMobiApplication.chartPeriodlist[periodoSelecionado];
		// Indexes 7 and 8 are the 2A and 5A periods, which request weekly bars.
		if (periodoSelecionado == 7 || periodoSelecionado == 8) {
			urlChart += "&tbBar=oneweek";
		}
		try {
			// The chart is cleared and hidden before the request; createChart makes it visible
			// again only if the reply has points.
			graficoIbov.clear();
			graficoIbov.setVisibility(INVISIBLE);
			new chartTask().execute(urlChart);
		} catch (Exception e) {
			ValeLog.e("", e.getMessage());
		}
	}

	/**
	 * The reply must be a JSON array with a success flag at index 1 and the point array at index
	 * 0. Null input, a false flag or a parse error all give null. Before the points are read,
	 * minimum and maximum are seeded with the previous close, so the range includes it.
	 */
	private IntradayGrafVO processChartResult(String result) {
		if (result != null) {
			IntradayGrafVO chart = null;
			try {
				JSONArray resultArr = new JSONArray(result);
				if (resultArr.optBoolean(1)) {
					chart = new IntradayGrafVO(context);
					chart.periodoSelecionado = periodoSelecionado;
					chart.setInitMinVlcLosed(papelIbov.getDiaAnterior());
					chart.setMaxVlclosed(papelIbov.getDiaAnterior()); // Vl do dia anterior deve estar entre o highLow.
					chart.processJSON(resultArr.optJSONArray(0));
				}
				return chart;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Any existing subscription is dropped before subscribing again, so repeated calls keep a
	 * single table with the connector.
	 */
	public void receberAtualizacao() {
		getChart();
		if (stockTable != null) {
			pararAtualizacao();
		}

		ddsConnector.addReciver(this);

		String[] fields = new String[] { "tick_size_denominator",
				"preco_ultimo", "variacao_dia", "precoDiaAnt",
				"preco_ajuste_ant" };

		stockTable = ddsConnector.addSubscription(items, fields);
	}

	public void pararAtualizacao() {
		if (stockTable != null) {
			ddsConnector.removeReciver(this);
			// The subscription is removed by its table key, and stockTable is cleared so a later
			// pararAtualizacao does nothing.
			ddsConnector.disconnect(stockTable.tableKey, this);
			stockTable = null;
		}
	}

	private Dialog dialogoSelecionarPeriodo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Selecionar período")
				.setSingleChoiceItems(listTela
						, periodoSelecionado
						, new DialogInterface.OnClickListener() {
					// Choosing a row stores the index, relabels the button and reloads the chart
					// at once.
					public void onClick(DialogInterface dialog, int which) {
						periodoSelecionado = which;
						btnPeriodoIbov.setText(listTela[which]);
						getChart();
						dialog.dismiss();
						fecharDialogo();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				fecharDialogo();
			}
		});
		return builder.create();
	}


	/**
	 * Names other than IBOV are ignored. The quote updates papelIbov in place, and each view
	 * change is posted to the handler so it runs on the thread that built the panel. The arrow is
	 * hidden when the daily variation is exactly 0; otherwise it is shown with the image from
	 * getArrow.
	 */
	@Override
	public void updateLightstreamerItem(int position, String nameItem,
										ItemUpdate precoItem) {

		if (nameItem.equals(items[0])) {
			papelIbov.updateFromDDS(precoItem);
			if(papelIbov.variacao_dia == 0){
				try{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						arrowIbov.setVisibility(View.INVISIBLE);
					}
				}, 0);
				}catch(Exception e){

				}

			}else{
				try {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						arrowIbov.setVisibility(View.VISIBLE);
					}
				}, 0);
			}catch(Exception e){

			}
		try {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					arrowIbov.setImageResource(papelIbov.getArrow());
				}
			}, 0);
		}catch(Exception e){

		}
			}

			try{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					valorIbov.setText(papelIbov.preco_ultimo, papelIbov.precoFormated());
				}
			}, 0);
			}catch(Exception e){

			}
			try{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					variacaoIbov.setText(papelIbov.variacao_dia, papelIbov.variacao_diaFormated());
				}
			}, 0);
			}catch(Exception e){

			}
			recebeuDados = true;
		}
	}

	public void fecharDialogo() {
	}

	private class chartTask extends AsyncTask<String, Void, IntradayGrafVO> {
		private String urlChart;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			graficoIbov.clear();
			progressBar.setVisibility(VISIBLE);
		}
		@Override
		protected IntradayGrafVO doInBackground(String... params) {
			if (!recebeuDados) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			}
			urlChart = params[0];
			String codPapelIni = papelIbov.codigoPapel;
			chartRequest.papel = papelIbov;
			String result = chartRequest.sendGetWithCookies(urlChart);
				IntradayGrafVO chartResult = PainelIbov.this.processChartResult(result);
				if (chartResult != null) {
					chartResult.setCdStock(codPapelIni);
				}
				return chartResult;
		}

		@Override
		protected void onPostExecute(IntradayGrafVO chartResult) {
			progressBar.setVisibility(GONE);
			if (chartResult != null) {
				intradayGrafPoints = chartResult;
				PainelIbov.this.post(new TopChartRunnable());
			}
		}
	}

	class TopChartRunnable implements Runnable {
		@Override
		public void run() {
			PainelIbov.this.createChart();
			// invalidate forces a redraw after the series have been added.
			PainelIbov.this.invalidate();
		}
	}

	/**
	 * Only getSubscribedItems gives the connector data; the other PapelDDS members return null or
	 * do nothing.
	 */
	@Override
	public PapeisVO getPapel() {
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void connectionClosedDueLogout() {

	}

	@Override
	public String[] getSubscribedItems() {
		return items;
	}
}
