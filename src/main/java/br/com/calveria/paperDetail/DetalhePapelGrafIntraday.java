/*
 * Shows a price chart for one paper (PapeisVO) as a filled line plot or a candlestick view, with a
 * volume bar plot beneath and a transparent SurfaceView overlay that paints a tooltip while the
 * user touches the chart. init must run first to inflate the layout and find the plots; setPapel
 * then stores the paper and, through getPapeisTimer and getChart, starts a chartTask that fetches
 * JSON with ConnectionAdapter, parses it in processChartResult and, if the response still matches
 * the current paper, posts TopChartRunnable so createChart fills the plots on the UI thread.
 * Touches on the line plot go through a GestureDetector: onDown starts the overlay thread,
 * onShowPress and onScroll turn the finger X into touchPointIndex and touchPointY, and lifting the
 * finger stops the thread. showToolTip, touchPointIndex, touchPointY and intradayGrafPoints are
 * written on the UI thread and read by the overlay thread on every frame.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.CandleStick;
import br.com.calveria.util.IntradayChart;
import br.com.calveria.util.IntradaySimpleXYSerie;
import br.com.calveria.util.SetChart;
import br.com.calveria.util.UnitConversor;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.IntradayGrafVO;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class DetalhePapelGrafIntraday extends LinearLayout {

	private PapeisVO papel;
	/**
	 * Starts as an empty set of points so createChart and the touch code have an object to read
	 * before the first response; onPostExecute replaces it with each accepted result.
	 */
	private IntradayGrafVO intradayGrafPoints = new IntradayGrafVO();
	private LayoutInflater inflater;
	private String chartURL;
	private Context context;
	private Handler mHandler;

	/**
	 * Cancelled on detach and replaced by a fresh Timer in getPapeisTimer, because a cancelled
	 * java.util.Timer cannot take new tasks.
	 */
	private Timer getChartTimer = new Timer();
	private TimerTask timerTask;
	
	private String urlChart;
	/**
	 * Holds only the latest request; getChart cancels it before starting another one.
	 */
	private chartTask getChartTask;
	private ConnectionAdapter chartRequest;
	
	/**
	 * Read by the MySurfaceView thread on every frame to decide whether to paint the tooltip;
	 * cleared when a chart is requested, on a single tap, by the candle button, and when a touch
	 * falls before the first point.
	 */
	public boolean showToolTip = true;
	/**
	 * Index into intradayGrafPoints.points chosen by setTouchPointIndex from touchPointX;
	 * touchPointY is the matching pixel row from setTouchPointY.
	 */
	private int touchPointIndex;
	private int touchPointY;
	private int touchPointX;
	private MySurfaceView mySurfaceView;
	private ImageButton btnCandle;
	
	private boolean isLandscape = false;
	/**
	 * True selects the CandleStick view instead of the line plot in createChart; init sets it when
	 * the candle button exists, and the button flips it.
	 */
	public boolean isCandleStick = false;
	
	private GestureDetector mGestureDetector;
	private OnTouchListener chartTouchListener;
	
	private IntradayChart mySimpleXYPlot;
	private XYPlot mySimpleXYPlotBottom;
	public CandleStick graficoCandleStick;
	
	private RelativeLayout chartBox;
	
	private ProgressBar pgbCarregandoGrafico;

	private XYSeries topChartSeries;
	private XYSeries topChartSeries2;
	private XYSeries bottomChartSeries;
	
	protected Handler handler;
	private LineAndPointFormatter formatter;
	private LineAndPointFormatter formatter2;
	private BarFormatter barFormatter;

	/**
	 * Builds the connection adapter, overlay view and gesture detector only; the layout and plots
	 * are not available until init runs.
	 */
	public DetalhePapelGrafIntraday(Context context) {
		super(context);
		this.context = context;
		this.chartRequest = new ConnectionAdapter();
	
		mySurfaceView = new MySurfaceView(this.context);
		mGestureDetector = new GestureDetector(this.context,
				new ValeGestureListener());
		
		chartTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If the event can be consumed by our gesture detector, do.
                // Note that I am also returning false if the detector is not successful
                // to drop through to the on click and any other listeners
                boolean consumed = mGestureDetector.onTouchEvent(event);
                // Runs whether or not the detector consumed the event, so the overlay thread
                // started in onDown stops on every release or cancel.
                stopDrawingOnRelease(event);
                if (consumed) return true;
                else return false;
            }
        };

	}

	/**
	 * Same setup as the single-argument constructor, used when the view is inflated from XML with
	 * attributes.
	 */
	public DetalhePapelGrafIntraday(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.chartRequest = new ConnectionAdapter();
		
		mySurfaceView = new MySurfaceView(this.context);
		mGestureDetector = new GestureDetector(this.context,
				new ValeGestureListener());
		
		chartTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If the event can be consumed by our gesture detector, do.
                // Note that I am also returning false if the detector is not successful
                // to drop through to the on click and any other listeners
                boolean consumed = mGestureDetector.onTouchEvent(event);
                stopDrawingOnRelease(event);
                if (consumed) return true;
                else return false;
            }
        };
	}

	/**
	 * Stops the drawing thread when the finger is lifted. onDown starts it again on the next touch.
	 */
	private void stopDrawingOnRelease(MotionEvent event) {
		int action = event.getActionMasked();
		// The null check is needed because onPauseMySurfaceView calls join on the thread, which
		// throws NullPointerException if no thread was ever created.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mySurfaceView.thread != null) {
			mySurfaceView.onPauseMySurfaceView();
		}
	}

	/**
	 * Must be called before setPapel, since it finds the plot views that setPapel, getChart and
	 * createChart use; the papel argument goes only to the line plot, while this.papel is set in
	 * setPapel.
	 */
	public void init(PapeisVO papel) {
		// stopGetChart uses this handler, so it relies on init having run.
		this.mHandler = new Handler();
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ValeMobiApplication.isTablet)
			inflater.inflate(R.layout.detalhe_papel_graf_top_with_candle, this);
		else
			inflater.inflate(R.layout.detalhe_papel_graf_top, this);
		// The candle toggle is wired only on tablets or for contract IDs 8, 17 and 15.
		if (ValeMobiApplication.isTablet ||
			ValeMobiApplication.ID_CONTRATO == 8 ||
			ValeMobiApplication.ID_CONTRATO == 17 ||
			ValeMobiApplication.ID_CONTRATO == 15) {
			graficoCandleStick = (CandleStick) findViewById(R.id.graficoCandleStick);
			btnCandle = (ImageButton) findViewById(R.id.btnCandle);
			// btnCandle is null when the inflated layout has no such view; isCandleStick then
			// stays false and graficoCandleStick may be null, which is why getChart and
			// getPapeisTimer check it.
			if(btnCandle != null) {
				isCandleStick = true;
				btnCandle.setVisibility(View.VISIBLE);
				
				// Hides both tooltips, flips the mode and reloads through setPapel(getPapel()), so
				// the data is fetched again rather than redrawn from the loaded points.
				btnCandle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						graficoCandleStick.showToolTip = false;
						showToolTip = false;
						if (isCandleStick) {
							// The icon is chosen before the flip: leaving candle mode shows
							// icon_candle, entering it shows icon_candle_on.
							btnCandle.setImageResource(R.drawable.icon_candle);
						} else {
							btnCandle.setImageResource(R.drawable.icon_candle_on);
						}
						isCandleStick = !isCandleStick;
						setPapel(getPapel());
					}
				});
			}
		}

		// do checagem de tela horizontal/vertical
		chartBox = (RelativeLayout) findViewById(R.id.chartBox);
		// The presence of the landscape TextView is the orientation test; removing then adding
		// mySurfaceView attaches it once, as the last and so topmost child of chartBox. In
		// portrait the overlay is not added here, so its thread never finds a valid surface and
		// draws nothing.
		TextView landscape = (TextView) findViewById(R.id.landscape);
		if (landscape != null) {
			this.isLandscape = true;
			chartBox.removeView(mySurfaceView);
			chartBox.addView(mySurfaceView);
		}

		// Only the line plot gets the touch listener, so tooltips come from touches on it.
		mySimpleXYPlot = (IntradayChart) findViewById(R.id.mySimpleXYPlot);
		mySimpleXYPlot.papel = papel;
		mySimpleXYPlot.isLandscape = this.isLandscape;
		mySimpleXYPlot.setOnTouchListener(chartTouchListener);

		mySimpleXYPlotBottom = (XYPlot) findViewById(R.id.mySimpleXYPlotBottom);

		SetChart.setChart(mySimpleXYPlotBottom);

		// Colour ints of 0 are fully transparent, so the line and points do not show; the fill
		// paint is replaced just below with a gradient.
		formatter = new LineAndPointFormatter(0, //lineColor
				0, // pointColor
				0, null); // fillColor
		
		
		Paint paint = new Paint();
		int topInicio = R.color.grafico_preenchimento_top_inicio;
		int topFim = R.color.grafico_preenchimento_top_fim;
		// Alpha 200 of 255 on the paint makes the gradient fill partly see-through.
		paint.setAlpha(200);

		// Contract IDs 13, 8 and 15 swap in their own gradient colour pair; others keep the
		// defaults above.
		if(ValeMobiApplication.ID_CONTRATO == 13) {
			topInicio = R.color.grafico_preenchimento_top_inicio_bovespa;
			topFim = R.color.grafico_preenchimento_top_fim_bovespa;
		} else if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
			topInicio = R.color.grafico_preenchimento_top_inicio_guide;
			topFim = R.color.grafico_preenchimento_top_fim_guide;
		}
		
		// A vertical gradient from y 0 to y 600 pixels; MIRROR repeats it reversed beyond 600, so
		// taller plots fade back toward the start colour.
		paint.setShader(new LinearGradient(0, 0, 0, 600, this.getResources()
				.getColor(topInicio), this.getResources()
				.getColor(topFim), Shader.TileMode.MIRROR));
		formatter.setFillPaint(paint);


	}

	/**
	 * Removes the series from both plots; the next createChart adds them again.
	 */
	public void clearGrafics() {
		mySimpleXYPlot.clear();
		mySimpleXYPlotBottom.clear();
	}

	/**
	 * Runs on the UI thread from TopChartRunnable after a response is accepted. The volume plot is
	 * shown only when the data is not empty and the display is at least 1080 pixels wide; on a
	 * 720-pixel-wide screen it is set to GONE.
	 */
	private void createChart() {

		if (intradayGrafPoints.isGraphEmpty()) {
			mySimpleXYPlotBottom.setVisibility(View.GONE);
		} else {
			Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE))
					.getDefaultDisplay(); 
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			float density = getResources().getDisplayMetrics().density;
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			int widthScreen = metrics.widthPixels;
			

			if (metrics.widthPixels >= 1080){
				mySimpleXYPlotBottom.setVisibility(View.VISIBLE);
				mySimpleXYPlotBottom.getLegendWidget().setWidth(0);
				mySimpleXYPlotBottom.setPlotMargins(
						UnitConversor.convertDpToPixel(0f, context),
						UnitConversor.convertDpToPixel(0f, context),
						UnitConversor.convertDpToPixel(0f, context),
						UnitConversor.convertDpToPixel(0f, context));
			
				//Celular retrato
				if (isLandscape ==  false && metrics.widthPixels >= 1080)
					mySimpleXYPlotBottom.setPlotPadding(55, 60, 20, 15);
				else if(ValeMobiApplication.ID_CONTRATO != 8 && isCandleStick == true){
					// Reached only in landscape, because the width is already at least 1080 here;
					// candle mode outside contract 8 gets wider left and right padding than the
					// line chart.
					mySimpleXYPlotBottom.setPlotPadding(180, 0, 95, 0);
				}
				else{
					mySimpleXYPlotBottom.setPlotPadding(55, 0, 20, 0);
				}
				
				mySimpleXYPlotBottom.setBackgroundColor(Color.TRANSPARENT);
				
			}else{
				mySimpleXYPlotBottom.setVisibility(View.GONE);
			}			
						
		}

		// With no points nothing is added, so the plots hidden by getChart stay hidden.
		if (intradayGrafPoints.points.size() > 0) {
			
			
			// Line mode hands the data to IntradayChart and plots closes against timestamps with
			// the gradient formatter.
			if(!isCandleStick){
				mySimpleXYPlot.setVisibility(View.VISIBLE);
				mySimpleXYPlot.data = intradayGrafPoints;
				mySimpleXYPlot.setChart();
				
				topChartSeries = new IntradaySimpleXYSerie(
						intradayGrafPoints.getTimestampList(),
						intradayGrafPoints.getVlClosedList(), "");
					
				mySimpleXYPlot.addSeries((IntradaySimpleXYSerie) topChartSeries, formatter);
				
				// seta o limite minimo do grafico
				mySimpleXYPlot.setRangeLowerBoundary(intradayGrafPoints.getLowest(),BoundaryMode.AUTO);
			}else{
				
				// Candle mode draws from the raw point list and the current paper instead of a
				// series.
				graficoCandleStick.desenhar(intradayGrafPoints.points, papel);
				graficoCandleStick.setVisibility(View.VISIBLE);
			}

			// The volume series is built in both modes and drawn with barFormatter, which setPapel
			// always creates before any fetch starts.
			bottomChartSeries = new SimpleXYSeries(
					intradayGrafPoints.getTimestampList(), intradayGrafPoints
							.getVolumeList(), "");

			mySimpleXYPlotBottom.clear();
			mySimpleXYPlotBottom.addSeries(bottomChartSeries, barFormatter);
			// The bar width is set only when the plot returns a BarRenderer.
			BarRenderer r =(BarRenderer) mySimpleXYPlotBottom.getRenderer(BarRenderer.class);
			if(r != null)
				r.setBarWidth(4f);
			
			// For chart periods 0 and 1 a red reference line is drawn at the earlier close: two
			// points spanning x from 0 to the last point index. With 120 points and a reference
			// close of 10.5 the series is (0, 10.5) and (119, 10.5). Period 0 uses
			// getDiaAnteriorSemAjuste, period 1 getDoisDiaAnteriorSemAjuste.
			if ((ValeMobiApplication.chartPeriod == 0 || ValeMobiApplication.chartPeriod == 1) ) { // mostra fechamento dia anterior
				List <Number> closedList = new ArrayList<Number>();
				List <Number> timestampList = new ArrayList<Number>();
				timestampList.add(0);
				timestampList.add(intradayGrafPoints.points.size() - 1);
				
				Double fechamentoAnterior = 0.0;
				if (ValeMobiApplication.chartPeriod == 0) {
					fechamentoAnterior =  papel.getDiaAnteriorSemAjuste();
				} else {
					fechamentoAnterior = papel.getDoisDiaAnteriorSemAjuste();
				}
				closedList.add(fechamentoAnterior);
				closedList.add(fechamentoAnterior);
				
				// Raises the stored maximum when the reference close is higher, since
				// setTouchPointY uses that maximum as the top of its price scale.
				if (fechamentoAnterior > intradayGrafPoints.getMaxVlclosed())
					intradayGrafPoints.setMaxVlclosed(fechamentoAnterior);
				
				
				topChartSeries2 = new SimpleXYSeries(timestampList, closedList, "");
				formatter2 = new LineAndPointFormatter(Color.rgb(255, 0, 0),null,null,null);
				mySimpleXYPlot.addSeries(topChartSeries2, formatter2);			
			}
		}
	}

	/**
	 * Removes pending posts of r from the handler made in init.
	 */
	public void stopGetChart(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	/**
	 * Builds the request path from the paper code and the period name at index chartPeriod of
	 * chartPeriodlist, hides every chart until new data arrives and replaces any running task.
	 */
	public void getChart() {


		chartURL = "Products/chart/ChartService.cfc?method=getIntradayDataPointsWithJson&code="
				+ papel.codigoPapel
				+ "&period="
				+ ValeMobiApplication.chartPeriodlist[ValeMobiApplication.chartPeriod];
		
		// Periods 7 and 8 also send tbBar=oneweek.
		if (ValeMobiApplication.chartPeriod == 7 ||ValeMobiApplication.chartPeriod == 8) {
			chartURL += "&tbBar=oneweek";
		}
		
		ValeLog.e("Bx Grafico", chartURL);

		try {
			showToolTip = false;
			mySimpleXYPlot.clear();
			mySimpleXYPlot.setVisibility(View.INVISIBLE);
			if(graficoCandleStick != null){
				graficoCandleStick.setVisibility(View.INVISIBLE);
			}
						
			mySimpleXYPlotBottom.setVisibility(View.INVISIBLE);
			if (getChartTask != null) {
				// A task cancelled this way gets onCancelled instead of onPostExecute, so its
				// result is not applied.
				getChartTask.cancel(true);
			}

			getChartTask = new chartTask();
			getChartTask.execute(chartURL);
		} catch (Exception ex) {
			ValeLog.e("", ex.getMessage());
		}		
	}
		
	final String[] list = {"yesterday", "today", "oneweek", "onemonth", "threemonth", "sixmonth", "oneyear", "twoyear", "fiveyear"};

	/**
	 * Expects a JSON array whose index 1 is a success flag and index 0 the point array, for
	 * example [[...], true]. Returns null when json is null, the flag is false, or parsing throws.
	 * Min and max are seeded with the previous-day close before processJSON.
	 */
	private IntradayGrafVO processChartResult(String json) {
		IntradayGrafVO retorno = null;
		
		if (json != null)
		try {
			JSONArray arquivo = new JSONArray(json);
			
			// optBoolean returns false when index 1 is missing or cannot be read as a boolean,
			// giving a null result.
			if (arquivo.optBoolean(1)) {
				retorno = new IntradayGrafVO(this.context);
				retorno.setInitMinVlcLosed(papel.getDiaAnterior());
				retorno.setMaxVlclosed(papel.getDiaAnterior());
				retorno.processJSON(arquivo.optJSONArray(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * Stores the paper, picks the volume bar colours by contract ID and starts a new fetch.
	 */
	public void setPapel(PapeisVO papel) {

		this.papel = papel;
		if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15){
			barFormatter = new BarFormatter(this.getResources().getColor(R.color.grafico_barras_preenchimento_guide), this.getResources().getColor(R.color.grafico_barras_border_guide));
			barFormatter.getFillPaint().setStrokeWidth(1);
				
		}
		else if (ValeMobiApplication.ID_CONTRATO == 13){
			barFormatter = new BarFormatter(getResources().getColor(R.color.grafico_vertical_bovespa), Color.TRANSPARENT);	
			barFormatter.getFillPaint().setStrokeWidth(0);
		}	
		else{
			barFormatter = new BarFormatter(Color.rgb(0, 255, 0), Color.TRANSPARENT);
			barFormatter.getFillPaint().setStrokeWidth(0);
		}	

		
		
		SetChart.setChart(mySimpleXYPlotBottom);
		getPapeisTimer();
		showToolTip = false;
		// Starting and at once joining the overlay thread leaves it stopped and makes thread
		// non-null; with showToolTip false, any frame it draws only clears the overlay.
		mySurfaceView.onResumeMySurfaceView();
		mySurfaceView.onPauseMySurfaceView();

	}

	public PapeisVO getPapel() {
		return papel;
	}

	/**
	 * A single-element array with the paper's DDS item name.
	 */
	public String[] getSubscribedItems() {
		return new String[] { papel.getDDSItemName() };
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Stops the timer and the overlay thread so neither keeps running once the view is gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		getChartTimer.cancel();
		if (mySurfaceView.thread != null) {
			mySurfaceView.onPauseMySurfaceView();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Replaces the timer, hides the charts and the candle view if present, then fetches.
	 */
	private void getPapeisTimer() {
		getChartTimer.cancel();
		getChartTimer = null;
		getChartTimer = new Timer();
		mySimpleXYPlot.setVisibility(View.INVISIBLE);

		if(graficoCandleStick != null){
			graficoCandleStick.setVisibility(View.INVISIBLE);
		}
		mySimpleXYPlotBottom.setVisibility(View.INVISIBLE);
		getChart();
		
	}
	
	private static String currentPapelGraf;
	
	/**
	 * Static, so the value is shared by every instance of this view.
	 */
	public static void setCurrentPapel(String graf) {
		currentPapelGraf = graf;
		
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread.
	 */
	private class chartTask extends AsyncTask<String, Void, IntradayGrafVO> {

		
		@Override
		protected void onPreExecute() {
			mySimpleXYPlot.clear();
			super.onPreExecute();

			// The progress bar is found and tinted on every request and hidden in onPostExecute.
			pgbCarregandoGrafico = (ProgressBar) findViewById(R.id.pgbCarregandoGrafico);
			pgbCarregandoGrafico.getIndeterminateDrawable().setColorFilter(
					getResources().getColor(R.color.progressBar_pesquisa),
					android.graphics.PorterDuff.Mode.MULTIPLY);
			pgbCarregandoGrafico.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		protected IntradayGrafVO doInBackground(String... url) {
			urlChart = url[0];
			// The code is captured before the network call because setPapel may replace papel
			// while the request runs; onPostExecute compares it with the paper current at that
			// time.
			String actualStock = papel.codigoPapel;
			chartRequest.papel = papel;
			String j = chartRequest.sendGetWithCookies(urlChart);
			ValeLog.e("Ret", j);
			IntradayGrafVO result = processChartResult(j);
			if(result != null)
			result.setCdStock(actualStock);
			
			return result;
		}
		@Override
		protected void onPostExecute(IntradayGrafVO result) {
			if (result != null) {
				// A response for an earlier paper is dropped and leaves the progress bar to the
				// request for the current one.
				if (papel.codigoPapel.equalsIgnoreCase(result.getCdStock())) {
					intradayGrafPoints = result;
					pgbCarregandoGrafico.setVisibility(View.GONE);
					// Posting runs createChart on a later pass of the UI message loop.
					DetalhePapelGrafIntraday.this.post(new TopChartRunnable());
				}
			} else {
				pgbCarregandoGrafico.setVisibility(View.GONE);
			}
		}
	}

	// Codigo que trata o toque do usuario no grafico
	private void setTouchPointIndex() {
		// Maps touchPointX to a point index and expects at least one point. graphWidth is the plot
		// width minus the 122-pixel left margin and the right margin; the float quotient is
		// truncated toward zero, then 1 is subtracted. With width 1000, right margin 28, 100
		// points and x 547: (547 − 122) × 100 / 850 = 50, so the index is 49; x 130 gives 0.94, so
		// −1.
		int pointCount = intradayGrafPoints.points.size(); 
		
		// graph area of intraday chart
		int graphWidth = mySimpleXYPlot.getWidth()
				- (int) (getLeftMargin() + getRightMargin());
		
		// Point representing where user has touched
		//points vem desatualizado pelo 1
		int touchPointIndex = (Double
				.valueOf((touchPointX - getLeftMargin()) * pointCount / graphWidth))
				.intValue() - 1;

		// toque antes do primeiro ponto esconde o tooltip
		boolean shouldHide = false;
		// Indexes past the end clamp to the last point; negative ones clamp to 0 and hide the
		// tooltip.
		if (touchPointIndex >= intradayGrafPoints.points.size()) {
			touchPointIndex = intradayGrafPoints.points.size() - 1;
		} else if (touchPointIndex < 0) {
			touchPointIndex = 0;
			shouldHide = true;
		}
		
		// Hides the tooltip when the chosen point lies past getLastTimestamp(); the flag is only
		// cleared here, as callers set it true first.
		if (intradayGrafPoints.points.get(touchPointIndex).timestamps.longValue() > intradayGrafPoints.getLastTimestamp() || shouldHide) {
			showToolTip =  false;
		} 
		
		this.touchPointIndex = touchPointIndex;
		
	
		
	}
	
	/**
	 * Converts the touched close price to a pixel row inside the plot area: graphHeight is the
	 * height minus 36 and 80 pixels, and valuePerPixel holds the max close minus the plot's
	 * calculated minimum. With height 500, min 10, max 12 and price 11: graphHeight 384, percent
	 * 50, y = 384 − 192 + 36 = 228. A zero span yields infinity or NaN in the doubles rather than
	 * throwing, and the int cast then gives an extreme or zero value.
	 */
	private void setTouchPointY(MotionEvent e) {
		Double minVal = mySimpleXYPlot.getCalculatedMinY().doubleValue();
		Double touchPrice = intradayGrafPoints.points.get(touchPointIndex).vlClose;
		int graphHeight = (int) (mySimpleXYPlot.getHeight() 
				- (getTopMargin() + getBottomMargin()));
		Double valuePerPixel = intradayGrafPoints.getMaxVlclosed() - minVal;
		Double percent = ((touchPrice - minVal) * 100) / valuePerPixel;
		
		touchPointY = (int) ((graphHeight) - ((graphHeight) * (percent / 100)) + getTopMargin()) ;
		
	
	
	}
	
	/**
	 * Periods 0 and 1 show only the time; other periods add the date. kk is the 01–24 hour field.
	 * On any exception, such as timestamps not being a Long, the empty string is returned.
	 */
	private String getTouchDateTime() {
		String touchDate = "";
 
		try {	
			Date date = new Date((Long) intradayGrafPoints.points.get(
					touchPointIndex).timestamps);
			
			if (ValeMobiApplication.chartPeriod == 0
					|| ValeMobiApplication.chartPeriod == 1)
				touchDate += DateFormat.format("kk:mm", date);
			else
				touchDate += DateFormat.format("dd/MM/yy kk:mm", date);
			
		} catch (Exception e) {
			
		}

		return touchDate;
	}
	
	/**
	 * Each tooltip line is a label plus the value at touchPointIndex formatted with the paper's
	 * tick size; on any exception only the label is returned.
	 */
	private String getTouchFechamento() {
		String touchDate = "Fechamento: ";

		try {
			touchDate += papel.tickSizeFormated(intradayGrafPoints.points.get(touchPointIndex).vlClose);
		} catch (Exception e) {
			
		}

		return touchDate;
	}
	
	private String getTouchMax() {
		String touchDate = "Máximo: ";
 
		try {
			touchDate += papel.tickSizeFormated(intradayGrafPoints.points.get(touchPointIndex).vlHigh);
		} catch (Exception e) {															
			
		}

		return touchDate;
	}
	
	private String getTouchMin() {
		String touchDate = "Mínimo: ";
 
		try {
			touchDate += papel.tickSizeFormated(intradayGrafPoints.points.get(touchPointIndex).vlLow);
		} catch (Exception e) {
			
		}

		return touchDate;
	}
	
	private String getTouchOpen() {
		String touchDate = "Abertura: ";
 
		try {
			touchDate += papel.tickSizeFormated(intradayGrafPoints.points.get(touchPointIndex).vlOpen);
		} catch (Exception e) {
			
		}

		return touchDate;
	}
	
	/**
	 * Volume uses the static large-number formatter instead of the tick size.
	 */
	private String getTouchVolume() {
		String touchDate = "Volume: ";
 
		try {
			touchDate += PapeisVO.formataNumeroRealGrande(intradayGrafPoints.points.get(touchPointIndex).vlVolume);
		} catch (Exception e) {
			
		}

		return touchDate;
	}
	
	/**
	 * Only the right margin comes from the plot; the other margins are fixed pixel values, not
	 * scaled by density, shared by the touch mapping and the tooltip layout.
	 */
	private float getRightMargin() {
		return mySimpleXYPlot.getGraphWidget().getMarginRight();
	}
	
	private float getBottomMargin() {
		return 80;
	}
	
	private float getLeftMargin() {
		return 122;
	}
	
	private float getTopMargin() {
		return 36;
	}

	/**
	 * Runs on the UI thread and updates the shared touch state that the overlay thread reads.
	 */
	class ValeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			ValeLog.d("onSingleTapUp", e.toString());
			
			// stopDrawingOnRelease runs right after for the same ACTION_UP; joining an already
			// finished thread returns at once.
			showToolTip = false;
			mySurfaceView.onPauseMySurfaceView();
	
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			ValeLog.d("onShowPress", e.toString());
							
			// Fires after a short still press, so the tooltip appears without the finger moving.
			showToolTip = true;
			touchPointX = (int) e.getX();
			setTouchPointIndex();
			setTouchPointY(e);

		}

		@Override
		public void onLongPress(MotionEvent e) {
			ValeLog.d("onLongPress", e.toString());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			ValeLog.d("onScroll", e2.toString());
			
			showToolTip = true;
			touchPointX = (int) e2.getX();
			setTouchPointIndex();
			setTouchPointY(e2);

			// Returning false leaves move events unconsumed for other listeners, while onDown
			// returning true already claimed the gesture.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Starts the overlay thread on each new touch; it is stopped again on release.
			mySurfaceView.onResumeMySurfaceView();
			ValeLog.d("onDownd", e.toString());
		
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			ValeLog.d("d", e1.toString());
			ValeLog.d("e2", e2.toString());
			return true;
		}

		
	}

	/**
	 * A transparent surface kept above other windows by setZOrderOnTop, drawn by its own thread
	 * while running is true.
	 */
	class MySurfaceView extends SurfaceView implements Runnable {

		Thread thread = null;
		SurfaceHolder surfaceHolder;
		volatile boolean running = false;
		Random random = new Random();

		public MySurfaceView(Context context) {
			super(context);
			setZOrderOnTop(true);
			surfaceHolder = getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		}

	    /**
	     * Starts a new thread only when none is running, so repeated onDown calls do not stack
	     * threads.
	     */
	    public void onResumeMySurfaceView(){
	        if (!running) {
	            running = true;
	            thread = new Thread(this);
	            thread.start();
	        }
	    }

	    /**
	     * Clears running and waits for the thread to leave its loop, retrying the join if
	     * interrupted.
	     */
	    public void onPauseMySurfaceView(){
	        boolean retry = true;
	        running = false;
	        while(retry){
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
		
			// Loops while running; when the surface is not valid it skips drawing and checks
			// again.
			while (running) {
				if (surfaceHolder.getSurface().isValid()) {
					Canvas canvas = surfaceHolder.lockCanvas();
					Paint fontePreta = new Paint();
					fontePreta.setColor(getResources().getColor(R.color.grafico_horizontal_info_text_top));
					fontePreta.setTextSize(getResources().getDimension(R.dimen.textsize));
					
					if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15){		
						fontePreta.setColor(getResources().getColor(R.color.guide_dark_gray));
					}
					
	
					if (canvas != null) {
						// Each frame first clears the whole surface, so with showToolTip false the
						// overlay ends up empty.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if (showToolTip) {

							Paint cinzaPaint = new Paint();
							cinzaPaint.setColor(getResources().getColor(R.color.grafico_horizontal_info_background_top));
							cinzaPaint.setStrokeWidth(3);
							
							Paint lightSky = new Paint();
							lightSky.setColor(Color.CYAN);
							lightSky.setStrokeWidth(3);
							// X of the touched point across the graph area: with plot width 1000,
							// right margin 28, index 49 of 100 points, 850 × 49 / 99 = 420, plus
							// 122 gives 542.
							int pointX = (int) ((int) ((mySimpleXYPlot.getWidth() - 
									getLeftMargin() - getRightMargin()) *
									touchPointIndex / 
									(intradayGrafPoints.points.size() - 1)) + 
									getLeftMargin());
							
							int pointY = touchPointY;
							
							float scale = getResources().getDisplayMetrics().density;
							// The box starts 30 pixels right of the point and measures 145 by 67
							// density-independent pixels.
							int boxX = pointX + 30;
							float boxWidth = 145.0f * scale;
							float boxHeight = 67.0f * scale;
							
							// tooltip passaria da borda inferior: desenha acima do ponto
							if ((int) boxHeight + pointY >
								mySimpleXYPlot.getHeight() - getTopMargin() - getBottomMargin()) {
								// Near the bottom of the graph area the box moves up by its height
								// plus 30 pixels.
								pointY = (int) (pointY - boxHeight - 30);
							} 
					
							// tooltip passaria da borda direita: desenha a esquerda do ponto
							if ((int) boxWidth + boxX >
								mySimpleXYPlot.getWidth() - getLeftMargin() - getRightMargin()) {
								// Near the right edge the box moves left by its width plus 80
								// pixels; with scale 2, boxX 572 and width 290, 862 exceeds 850,
								// so boxX becomes 202.
								boxX = (int) (boxX - boxWidth - 80);
							}
							canvas.drawRect(
									10 * scale + boxX,
									pointY - 3 * scale,
									boxWidth + boxX,
									boxHeight + pointY,
									cinzaPaint);
	
							// Six text rows are spaced 10 dp apart, starting 12 dp below the box
							// top.
							canvas.drawText(getTouchDateTime(), boxX + 20 * scale,
									pointY + 12 * scale, fontePreta);
							
							canvas.drawText(getTouchOpen(), boxX + 20 * scale,
									pointY  + 22 * scale, fontePreta);
							
							canvas.drawText(getTouchMax(), boxX + 20 * scale,
									pointY  +  32 * scale, fontePreta);
							
							canvas.drawText(getTouchMin(), boxX + 20 * scale,
									pointY  +  42 * scale, fontePreta);
							
							canvas.drawText(getTouchFechamento(), boxX + 20 * scale,
									pointY  +  52 * scale, fontePreta);
							
							canvas.drawText(getTouchVolume(), boxX + 20 * scale,
									pointY  +  62 * scale, fontePreta);
							
							
	
							// use points offset by margin
							canvas.drawCircle(pointX, touchPointY, 7, fontePreta);
						}

						// Posted only for a non-null canvas, since lockCanvas returns null when
						// the surface cannot be locked.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}

		}

	}

	/**
	 * Posted from onPostExecute; fills the plots and then invalidates the view so it redraws.
	 */
	class TopChartRunnable implements Runnable {

		@Override
		public void run() {

			createChart();
			DetalhePapelGrafIntraday.this.invalidate();
		}
	}
}
