/*
 * Shows an intraday price chart for one security: a line chart or a candlestick view above a
 * volume bar chart, plus a touch tooltip. createChart stores the security, points and period,
 * resets every view through clearGrafico, and then fills the charts. A transparent surface layered
 * over the charts runs its own drawing thread from touch-down until the finger lifts or the view
 * detaches. Gesture callbacks on the UI thread write touchPointX, touchPointY, touchPointIndex and
 * showToolTip. The drawing thread reads them on every frame to draw a box with open, high, low,
 * close and volume for the touched point.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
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

public class GraficoIntradayMercado extends LinearLayout {

    private Context context;

    /**
     * Replaced on each createChart call. The tooltip value formatting reads it, and so does the
     * candle toggle's redraw.
     */
    private PapeisVO papelPadrao = new PapeisVO();

    private XYSeries topChartSeries;
    private XYSeries topChartSeries2;

    private XYSeries bottomChartSeries;
    private IntradayChart mySimpleXYPlot;
    private XYPlot mySimpleXYPlotBottom;
    private RelativeLayout chartBox;
    public ProgressBar pgbCarregandoGrafico;
    /**
     * Together with intradayGrafPoints, this holds the last createChart arguments so the candle
     * toggle can redraw without the caller. The touch mapping and the date format also read them.
     */
    private int periodoSelecionado;
    private IntradayGrafVO intradayGrafPoints;

    /**
     * Written by gesture callbacks on the UI thread and read by the surface thread on every frame;
     * when false, frames are drawn empty.
     */
    public boolean showToolTip = true;
    /**
     * Pixel position of the touch inside the top chart. It is used to place the tooltip and, for
     * X, to derive touchPointIndex.
     */
    private int touchPointX;
    private int touchPointY;
    private int touchPointIndex;
    private MySurfaceView mySurfaceView;
    private LayoutInflater inflater;
    protected Handler handler;
    private LineAndPointFormatter formatter;
    private BarFormatter barFormatter;
    private GestureDetector mGestureDetector;
    private View.OnTouchListener chartTouchListener;

    private boolean isLandscape = true;

    private ImageButton btnCandle;
    public boolean isCandleStick = false;
    public CandleStick graficoCandleStick;

    private LineAndPointFormatter formatter2;

    public GraficoIntradayMercado(Context context) {
        super(context);
        this.context = context;

        this.init();
    }

    public GraficoIntradayMercado(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.init();
    }

    /**
     * A transparent overlay drawn from its own thread, which is started on touch-down and joined
     * on release so it only runs while the chart is being touched.
     */
    class MySurfaceView extends SurfaceView implements Runnable {
        Thread thread = null;
        /**
         * Volatile so the drawing loop sees the stop flag set by onPauseMySurfaceView from the UI
         * thread.
         */
        volatile boolean running = false;
        SurfaceHolder surfaceHolder = getHolder();
        Random random = new Random();

        public MySurfaceView(Context context) {
            super(context);
            // Placing the surface above the window and making it translucent lets the charts
            // underneath show through everything except the tooltip.
            this.setZOrderOnTop(true);
            this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }

        public void onResumeMySurfaceView() {
            // Guarded so repeated touch-downs do not start a second drawing thread.
            if (!running) {
                running = true;
                thread = new Thread(this);
                thread.start();
            }
        }

        /**
         * Clears the flag and then waits for the loop to finish its current frame, retrying the
         * join if interrupted. It needs a thread created by an earlier onResumeMySurfaceView.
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
            // Redraws continuously with no delay between frames until running is cleared.
            while (running) {
                if (surfaceHolder.getSurface().isValid()) {
                    Canvas canvas = surfaceHolder.lockCanvas();

                    Paint papUi = new Paint();
                    papUi.setColor(this.getResources().getColor(R.color.grafico_horizontal_info_text_top));
                    papUi.setTextSize(this.getResources().getDimension(R.dimen.textsize));

                    if (canvas != null) {
                        // Clears the whole surface on each frame, so a previous tooltip disappears
                        // even when showToolTip is false.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        if (showToolTip) {
                            // Draw UI
                            Paint p = new Paint();
                            p.setColor(this.getResources().getColor(R.color.grafico_horizontal_info_background_top));
                            p.setStrokeWidth(3);

                            Paint ponto = new Paint();
                            ponto.setColor(Color.CYAN);
                            ponto.setStrokeWidth(3);

                            float scale = this.getResources().getDisplayMetrics().density;

                            int tipLeft = touchPointX + 10;
                            int tipTop;

                            // The box goes 130 px above the finger when there is room, else it is
                            // pinned near the top; a touch at y 300 gives tipTop 170, a touch at y
                            // 100 gives 15.
                            if (touchPointY > 135) {
                                tipTop = touchPointY - 130;
                            } else {
                                tipTop = 15;
                            }

                            // Keeps the box inside the surface: with density 2, width 720 and
                            // touch x 400, 400 + 380 exceeds 720, so tipLeft becomes 720 - 382 =
                            // 338.
                            if ((touchPointX + (190 * scale)) > canvas.getWidth()) {
                                tipLeft = (int) (canvas.getWidth() - (191 * scale));
                            }

                            canvas.drawRect(tipLeft + (50 * scale),
                                    tipTop - (5 * scale),
                                    tipLeft + (155 * scale),
                                    tipTop + (67 * scale),
                                    p);

                            // The text x offset of 50 is not scaled by density, unlike the
                            // rectangle, and the date's y offset of 12 is unscaled too.
                            canvas.drawText(getTouchDateTime(), tipLeft + 5 + (50), tipTop + 12, papUi);
                            canvas.drawText(getTouchOpen(), tipLeft + (50), tipTop + (22 * scale), papUi);
                            canvas.drawText(getTouchMax(), tipLeft + (50), tipTop + (32 * scale), papUi);
                            canvas.drawText(getTouchMin(), tipLeft + (50), tipTop + (42 * scale), papUi);
                            canvas.drawText(getTouchFechamento(), tipLeft + (50), tipTop + (52 * scale), papUi);
                            canvas.drawText(getTouchVolume(), tipLeft + (50), tipTop + (62 * scale), papUi);

                            // Marks the touched spot, 30 px to the right of the finger, using the
                            // text paint.
                            canvas.drawCircle(touchPointX + 30, touchPointY, 7, papUi);
                        }

                        // Posting happens only for a canvas that was actually locked.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

    }

    public void init() {
        mySurfaceView = new MySurfaceView(this.context);

        mGestureDetector = new GestureDetector(this.context, new ValeGestureListener());
        chartTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector runs first, so onSingleTapUp may already have stopped the thread;
                // checking running afterwards avoids joining a thread twice.
                boolean tratado = mGestureDetector.onTouchEvent(event);
                int action = event.getActionMasked();
                // The last frame stays on the surface, so a tooltip left by a drag stays in view.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                        && mySurfaceView.running) {
                    mySurfaceView.onPauseMySurfaceView();
                }
                // onDown returns true, so the down event is reported as handled and the chart
                // keeps receiving the rest of the gesture.
                return tratado;
            }
        };

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detalhe_papel_graf_top_with_candle, this);
        chartBox = (RelativeLayout) this.findViewById(R.id.chartBox);

        graficoCandleStick = (CandleStick) this.findViewById(R.id.graficoCandleStick);
        pgbCarregandoGrafico = (ProgressBar) this.findViewById(R.id.pgbCarregandoGrafico);
        btnCandle = (ImageButton) this.findViewById(R.id.btnCandle);
        btnCandle.setVisibility(View.INVISIBLE);
        // Flips between line and candlestick and redraws from the stored arguments. The button
        // only becomes visible after createChart received points, so stored data exists whenever
        // it can be clicked.
        btnCandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCandleStick) {
                    btnCandle.setImageResource(R.drawable.icon_candle);
                } else {
                    btnCandle.setImageResource(R.drawable.icon_candle_on);
                }
                isCandleStick = !isCandleStick;
                createChart(papelPadrao, intradayGrafPoints, periodoSelecionado);
            }
        });

        // Removing first keeps a single copy of the overlay and puts it last among chartBox's
        // children.
        chartBox.removeView(mySurfaceView);
        chartBox.addView(mySurfaceView);

        barFormatter = new BarFormatter(Color.rgb(0, 255, 0), 0);
        barFormatter.getFillPaint().setStrokeWidth(0);
        mySimpleXYPlot = (IntradayChart) this.findViewById(R.id.mySimpleXYPlot);
        mySimpleXYPlot.papel = papelPadrao;
        mySimpleXYPlot.isLandscape = isLandscape;
        mySimpleXYPlot.setOnTouchListener(chartTouchListener);

        this.mySimpleXYPlotBottom = (XYPlot) this.findViewById(R.id.mySimpleXYPlotBottom);
        SetChart.setChart(this.mySimpleXYPlotBottom);

        // Line, vertex and fill colors are 0, which is fully transparent ARGB. The visible part of
        // the price series is the gradient fill paint set below.
        formatter = new LineAndPointFormatter(0, 0, 0, null);

        Paint p = new Paint();
        p.setAlpha(200);
        int topoFundoInicio = R.color.grafico_preenchimento_top_inicio;
        int topoFundoFim = R.color.grafico_preenchimento_top_fim;
        // Contract 13 selects a different pair of fill colors; every other contract uses the
        // default pair.
        if (ValeMobiApplication.ID_CONTRATO == 13) {
            topoFundoInicio = R.color.grafico_preenchimento_top_inicio_bovespa;
            topoFundoFim = R.color.grafico_preenchimento_top_fim_bovespa;
        }

        // A vertical gradient over the first 600 px that mirrors beyond that height.
        Shader shader = new LinearGradient(0, 0, 0, 600, this.getResources().getColor(topoFundoInicio), this.getResources().getColor(topoFundoFim), Shader.TileMode.MIRROR);
        p.setShader(shader);
        formatter.setFillPaint(p);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the drawing thread before the surface goes away with the view.
        if (mySurfaceView.running) {
            mySurfaceView.onPauseMySurfaceView();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Hides every chart and the toggle, shows the progress bar and empties both plots; createChart
     * then shows only what the new data needs.
     */
    public void clearGrafico() {
        this.showToolTip = false;
        graficoCandleStick.showToolTip = false;

        pgbCarregandoGrafico.setVisibility(View.VISIBLE);
        mySimpleXYPlotBottom.setVisibility(View.INVISIBLE);
        mySimpleXYPlot.setVisibility(View.INVISIBLE);
        graficoCandleStick.setVisibility(View.INVISIBLE);
        btnCandle.setVisibility(View.INVISIBLE);
        mySimpleXYPlot.clear();
        mySimpleXYPlotBottom.clear();
    }

    public void createChart(PapeisVO p, IntradayGrafVO points, int periodoSelecionado) {

        this.periodoSelecionado = periodoSelecionado;
        this.intradayGrafPoints = points;
        this.papelPadrao = p;

        // Clearing after storing the arguments means a toggle redraw also starts from empty plots.
        this.clearGrafico();

        // The volume plot is laid out only for non-empty data and is removed from the layout
        // otherwise.
        if (!points.isGraphEmpty()) {
            mySimpleXYPlotBottom.setVisibility(View.VISIBLE);
            mySimpleXYPlotBottom.getLegendWidget().setWidth(0);
            mySimpleXYPlotBottom.setPlotMargins(0, 0, 0, 0);
            mySimpleXYPlotBottom.setPlotPadding(60, 0, 20, 0);
            mySimpleXYPlotBottom.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mySimpleXYPlotBottom.setVisibility(View.GONE);
        }

        if (points.points.size() > 0) {
            btnCandle.setVisibility(View.VISIBLE);
            // Only one of the line chart and the candlestick view is filled and shown, depending
            // on the toggle state.
            if (!isCandleStick) {
                mySimpleXYPlot.setVisibility(View.VISIBLE);
                mySimpleXYPlot.data = points;
                mySimpleXYPlot.setChart(periodoSelecionado);
                topChartSeries = new IntradaySimpleXYSerie(points.getTimestampList(), points.getVlClosedList(), "");
                mySimpleXYPlot.addSeries(topChartSeries, formatter);
                // The lowest price value is used as the starting lower bound, with auto boundary
                // mode.
                mySimpleXYPlot.setRangeLowerBoundary(points.getLowest(), BoundaryMode.AUTO);
            } else {
                graficoCandleStick.periodoSelecionado = periodoSelecionado;
                graficoCandleStick.desenhar(points.points, p);
                graficoCandleStick.setVisibility(VISIBLE);
            }

            // Volume bars share the price series' timestamp list for x.
            bottomChartSeries = new SimpleXYSeries(points.getTimestampList(), points.getVolumeList(), "");

            mySimpleXYPlotBottom.clear();

            mySimpleXYPlotBottom.addSeries(bottomChartSeries, barFormatter);
            BarRenderer barRenderer = (BarRenderer) mySimpleXYPlotBottom.getRenderer(BarRenderer.class);
            if (barRenderer != null) {
                barRenderer.setBarWidth(4);
            }

            // For periods 0 and 1 a red horizontal line is added to the top plot, with x values 0
            // and size - 1, at a reference value from the security: period 1 uses
            // getDoisDiaAnteriorSemAjuste and period 0 uses getDiaAnteriorSemAjuste.
            if (periodoSelecionado == 0 || periodoSelecionado == 1) {
                List<Integer> limX = new ArrayList<>();
                List<Double> limY = new ArrayList<>();

                limX.add(0);
                limX.add(points.points.size() - 1);

                Double yAux;

                if (periodoSelecionado == 1) {
                    yAux = p.getDoisDiaAnteriorSemAjuste();
                } else {
                    yAux = p.getDiaAnteriorSemAjuste();
                }

                limY.add(yAux);
                limY.add(yAux);

                // Raising the stored maximum makes setTouchPointY scale against a range that also
                // contains the reference line.
                if (yAux > points.getMaxVlclosed()) {
                    points.setMaxVlclosed(yAux);
                }

                topChartSeries2 = new SimpleXYSeries(limX, limY, "");
                formatter2 = new LineAndPointFormatter(Color.rgb(255, 0, 0), null, null, null);
                mySimpleXYPlot.addSeries(topChartSeries2, formatter2);
            }

        }

        // The progress bar is hidden even when no points were drawn.
        pgbCarregandoGrafico.setVisibility(View.GONE);
    }

    class ValeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mySurfaceView.onResumeMySurfaceView();
            ValeLog.d("onDownd", e.toString());
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            ValeLog.d("onShowPress", e.toString());
            showToolTip = true;
            touchPointX = (int) e.getX();
            setTouchPointIndex();
            setTouchPointY(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ValeLog.d("onSingleTapUp", e.toString());
            showToolTip = false;
            mySurfaceView.onPauseMySurfaceView();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            ValeLog.d("d", e1.toString());
            ValeLog.d("e2", e2.toString());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float velX, float velY) {
            ValeLog.d("onScroll", e2.toString());
            showToolTip = true;
            touchPointX = (int) e2.getX();
            setTouchPointIndex();
            setTouchPointY(e2);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            ValeLog.d("onLongPress", e.toString());
        }
    }

    /**
     * Maps the touch x to a point index by spreading the list over the plot width minus 115 px,
     * starting 45 px from the left edge. For example, width 1115, 200 points and x 545 give 500 *
     * 200 / 1000 = 100, minus 1, which is index 99.
     */
    private void setTouchPointIndex() {
        int tamanhoLista = intradayGrafPoints.points.size();
        int timestampDaTela = mySimpleXYPlot.getWidth() - 115;

        // integer division, as in the original computation
        double proporcao = (touchPointX - 45) * tamanhoLista / timestampDaTela;

        int index = (Double.valueOf(proporcao).intValue());
        int oor = 0; //Out Of Range;

        // The index is shifted one point to the left after the proportion.
        index -= 1;

        // Indexes past the end are clamped to the last point. A touch left of the plot is clamped
        // to 0 and hides the tooltip.
        if (index >= intradayGrafPoints.points.size()) {
            index = intradayGrafPoints.points.size() - 1;
        } else if (index < 0) {
            index = 0;
            oor = 1;
        }

        // A point whose timestamp is after getLastTimestamp also hides the tooltip.
        if (intradayGrafPoints.points.get(index).timestamps.longValue() > intradayGrafPoints.getLastTimestamp()) oor = 1;

        if (oor == 1) {
            showToolTip = false;
        }

        touchPointIndex = index;
    }

    /**
     * Converts the point's close into a y pixel by taking its share of the min-to-max close range,
     * inverted because y grows downward. For example, height 470 gives an axis of 400; with min
     * 10, max 20 and close 15 the share is 50%, so y = 400 - 200 + 15 = 215.
     */
    private void setTouchPointY(MotionEvent e) {
        Double pn1 = intradayGrafPoints.points.get(touchPointIndex).vlClose;
        int yAxisSize = mySimpleXYPlot.getHeight() - 70;
        Double vlmax = intradayGrafPoints.getMaxVlclosed() - intradayGrafPoints.getMinVlcLosed();
        Double vlatual = pn1 - intradayGrafPoints.getMinVlcLosed();
        Double distPerc = (vlatual * 100) / vlmax;

        distPerc = (yAxisSize - ((yAxisSize * (distPerc / 100))));
        touchPointY = distPerc.intValue() + 15;
    }

    /**
     * Periods 0 and 1 show only hour and minute, with kk running 1 to 24; other periods add the
     * date. Any failure yields an empty string.
     */
    private String getTouchDateTime() {
        String ret = "";
        try {
            Date date = new Date(intradayGrafPoints.points.get(touchPointIndex).timestamps.longValue());
            if (periodoSelecionado == 0 || periodoSelecionado == 1) {
                CharSequence sdf = DateFormat.format("kk:mm", date);
                ret += sdf;
            } else {
                CharSequence sdf = DateFormat.format("dd/MM/yy kk:mm", date);
                ret += sdf;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Like the other tooltip labels, this one keeps its prefix and omits the value if reading or
     * formatting the point throws.
     */
    private String getTouchFechamento() {
        String ret = "Fechamento: ";
        try {
            Double vl = intradayGrafPoints.points.get(touchPointIndex).vlClose;
            ret += papelPadrao.tickSizeFormated(vl);
        } catch (Exception e) {

        }
        return ret;
    }

    private String getTouchMax() {
        String ret = "Máximo: ";
        try {
            Double vl = intradayGrafPoints.points.get(touchPointIndex).vlHigh;
            ret += papelPadrao.tickSizeFormated(vl);
        } catch (Exception e) {

        }
        return ret;
    }

    private String getTouchMin() {
        String ret = "Mínimo: ";
        try {
            Double vl = intradayGrafPoints.points.get(touchPointIndex).vlLow;
            ret += papelPadrao.tickSizeFormated(vl);
        } catch (Exception e) {

        }
        return ret;
    }

    private String getTouchOpen() {
        String ret = "Abertura: ";
        try {
            Double vl = intradayGrafPoints.points.get(touchPointIndex).vlOpen;
            ret += papelPadrao.tickSizeFormated(vl);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Volume uses the large-number formatter instead of the security's tick-size formatting.
     */
    private String getTouchVolume() {
        String ret = "Volume: ";
        try {
            ret += PapeisVO.formataNumeroRealGrande(intradayGrafPoints.points.get(touchPointIndex).vlVolume);
        } catch (Exception e) {

        }
        return ret;
    }

}
