/*
 * Draws a candlestick chart of IntradayGrafItemVO points inside a RelativeLayout. A transparent
 * SurfaceView child on top is repainted by a background thread with a crosshair and tooltip while
 * the user touches the chart. desenhar stops that thread, clears the ranges and lets
 * getDadosPontos compute the value and time scales; invalidate then triggers onDraw, which draws
 * the axes, dashed grid, labels, candles and previous-close line. For periods 0 and 1 points sit
 * at their timestamps, otherwise at their index 1..n. Touch callbacks on the UI thread set pontos,
 * touchPointIndex, the touch coordinates and showToolTip, which the render thread reads; onDraw
 * needs desenhar to have run first.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.IntradayGrafItemVO;
import br.com.calveria.vo.PapeisVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class CandleStick extends RelativeLayout {

	/**
	 * Grid divisions: six columns and four rows, so the value axis gets five labels and the time
	 * axis seven.
	 */
	private static int QUANTIDADE_COLUNAS = 6;
	private static int QUANTIDADE_LINHAS = 4;
	private static int corTextoPadrao = Color.WHITE;
	private static float dp = ValeMobiApplication.dp;
	/**
	 * The margins are static, so when start narrows them for ID_CONTRATO 8 the change applies to
	 * every instance created afterwards.
	 */
	private static int MARGEM_ESQUERDA = (int)(70*dp);
	private static int MARGEM_DIREITA = (int)(25*dp);
	private static int MARGEM_INFERIOR = (int)(20*dp);
	private static int MARGEM_SUPERIOR = (int)(20*dp);
	private Paint paint;
	/**
	 * Raw lowest vlLow and highest vlHigh of the data; maiorPonto and menorPonto are these padded
	 * by 0.05 and are the actual vertical scale.
	 */
	private Double maiorValor;
	private Double menorValor;
	private Double maiorPonto;
	private Double menorPonto;
	/**
	 * Horizontal range: milliseconds for periods 0 and 1, otherwise the index range
	 * 1..quantidadePontos held in a Date.
	 */
	private Date maiorPeriodo;
	private Date menorPeriodo;
	/**
	 * A Date used as a duration: the span of one of the six columns in the same units as
	 * menorPeriodo.
	 */
	private Date intervaloPontoX;
	private Double intervaloPontoY;
	private Paint paintLine;
	private int quantidadePontos;
	private PapeisVO papel;
	private ArrayList<IntradayGrafItemVO> pontos = new ArrayList<IntradayGrafItemVO>();
	private PathEffect effects;
	private View.OnTouchListener chartTouchListener;
	private GestureDetector mGestureDetector;
	/**
	 * Read by the render thread on every frame, written by the gesture callbacks.
	 */
	public boolean showToolTip = true;
	private int touchPointX;
	private int touchPointY;
	private MySurfaceView mySurfaceView;
	public Integer periodoSelecionado = null;
	/**
	 * Index into pontos of the point under touchPointX, set by setTouchPointIndex.
	 */
	private int touchPointIndex;
	
	
	private int getPeriodoSelecionado(){
		// A non-null periodoSelecionado overrides the application-wide chartPeriod.
		return periodoSelecionado == null ? ValeMobiApplication.chartPeriod : periodoSelecionado;
	}
	
	public CandleStick(Context context, AttributeSet attrs) {
		super(context, attrs);
		start(context);
	}
	
	public CandleStick(Context context) {
		super(context);
		start(context);
	}

	public CandleStick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		start(context);
	}

	private void start(Context context){
		// A RelativeLayout skips its own drawing by default, so this is needed for onDraw to run.
		setWillNotDraw(false);
		
		// The overlay is only added as a child later, in zerarGrafico.
		mySurfaceView = new MySurfaceView(context);
		
		mGestureDetector = new GestureDetector(context, new ValeGestureListener());
		setOnTouchListener(chartTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the detector; lifting or cancelling the touch also stops the
				// render thread, whatever the detector returns.
				boolean handled = mGestureDetector.onTouchEvent(event);
				if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					mySurfaceView.onPauseMySurfaceView();
				}
				if (handled) {
	            return true;
	        }
	        return false;
			}
		});
		
		paint = new Paint();
		paintLine = new Paint();
		// Dashes of one pixel on, one pixel off.
		effects = new DashPathEffect(new float[]{1,1},1);
		paintLine.setStyle(Style.STROKE);
	
		if(ValeMobiApplication.ID_CONTRATO == 8){
			MARGEM_ESQUERDA = (int)(30*dp);
			MARGEM_DIREITA = (int)(10*dp);
		}
		if(ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15){
			corTextoPadrao = getResources().getColor(R.color.guide_light_gray );
			paintLine.setStrokeWidth(1);
			paintLine.setColor(corTextoPadrao);
			paint.setTextSize(getResources().getDisplayMetrics().density * 8.0F);
			
			
		}else if(ValeMobiApplication.ID_CONTRATO == 17){
			paint.setTextSize(getResources().getDisplayMetrics().density * 10.0F);
		}else{
			paintLine.setStrokeWidth(1.0F*dp);
			paintLine.setColor(Color.GRAY);
			paint.setTextSize(9.0F);  
		}
		
		// Set after setColor, because setColor also replaces the alpha.
		paintLine.setAlpha(200);
		
		paintLine.setPathEffect(effects);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(corTextoPadrao);  
	    // Bottom axis, then left axis, in the text colour.
	    canvas.drawLine(MARGEM_ESQUERDA, MARGEM_SUPERIOR+getAlturaGrafico(), MARGEM_ESQUERDA+getLarguraGrafico(),MARGEM_SUPERIOR+getAlturaGrafico(), paint);
	    canvas.drawLine(MARGEM_ESQUERDA,MARGEM_SUPERIOR,MARGEM_ESQUERDA,MARGEM_SUPERIOR+getAlturaGrafico(),paint);
	    
	    // Rows 0..3 lie at quarter heights from the top; e.g. a plot 400 px high gets lines at 0,
	    // 100, 200 and 300, the bottom being the axis itself.
	    for(int indice = 0; indice < QUANTIDADE_LINHAS; indice++) {
	      canvas.drawLine(MARGEM_ESQUERDA,MARGEM_SUPERIOR+getPosicaoPontoVertical(indice),MARGEM_ESQUERDA+getLarguraGrafico(),MARGEM_SUPERIOR+getPosicaoPontoVertical(indice),paintLine);
	    }
	    
	    // Columns sit at (i+1)/6 of the width, so the last one lies on the right edge.
	    for(int indice = 0; indice < QUANTIDADE_COLUNAS; indice++) {
	      canvas.drawLine(MARGEM_ESQUERDA+this.getPosicaoPontoHorizontal(indice),MARGEM_SUPERIOR,MARGEM_ESQUERDA+this.getPosicaoPontoHorizontal(indice),MARGEM_SUPERIOR+getAlturaGrafico(), paintLine);
	    }
	    
	    
		paint.setTextAlign(Align.RIGHT);
		// Five labels step down from maiorPonto; with maiorPonto 10.05 and step 0.25 they read
		// 10.05, 9.80, 9.55, 9.30, 9.05, right-aligned 5dp left of the axis.
		for(int indice = 0; indice<=QUANTIDADE_LINHAS; indice++) {
			canvas.drawText(PapeisVO.formataNumeroRealGrande(String.valueOf((maiorPonto - (intervaloPontoY*indice)))), 
					MARGEM_ESQUERDA - (int)(5*dp), MARGEM_SUPERIOR + getPosicaoPontoVertical(indice) + (int)(3*dp), paint);
		}
		
		
		paint.setTextAlign(Align.CENTER);
		// Seven labels at width*indice/6, because getPosicaoPontoHorizontal adds one to its
		// argument, so they run from the left edge to the right edge.
		for(int indice = 0; indice<=QUANTIDADE_COLUNAS; indice++) {
			Date dataTimeStamp = new Date(menorPeriodo.getTime()+ intervaloPontoX.getTime()*indice);
			// Outside the 0/1 periods the points are spaced by index, so the label takes the date of the matching point
			if(getPeriodoSelecionado() != 0 && getPeriodoSelecionado() != 1){
				// Integer division picks evenly spaced points; with 6 points indice 6 gives 6,
				// which is clamped to 5.
				int i = this.quantidadePontos/QUANTIDADE_COLUNAS*indice;
				if(i >= quantidadePontos) {
					i = quantidadePontos-1;
				}
				dataTimeStamp = new Date(pontos.get(i).timestamps.longValue());	
			}
			canvas.drawText(String.valueOf(legendaX(dataTimeStamp.getTime())), 
					MARGEM_ESQUERDA + this.getPosicaoPontoHorizontal(indice-1), MARGEM_SUPERIOR + getAlturaGrafico() + (int)(13*dp), paint);
		}
		
		  
		
		IntradayGrafItemVO ponto;
		Integer alturaMinMax;
		// Points without vlLow are skipped; each other point gets a black wick, a black outline
		// one pixel larger than the body, then a body in red when open is above close and in green
		// otherwise.
		for (int i = 0; i<quantidadePontos;i++) {
			
			if(pontos.get(i).vlLow == null) {
				continue;
			}
			

			ponto = pontos.get(i);
			alturaMinMax = getAlturaMinMax(ponto);		
			
			
			paint.setColor(Color.BLACK);
			
			Long timestamp;
			if(getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1){
				timestamp = ponto.timestamps.longValue();
			}else{
				// Index plus one so the first point maps to menorPeriodo, which is 1 for these
				// periods.
				timestamp = (long)i+1;
			}
			
			
			// The wick runs from the high down by the scaled high-low span, centred on the body.
			canvas.drawLine((int)(getPosicaoXPeloTimestamp(timestamp) + getLarguraCandle()/2.0),MARGEM_SUPERIOR + getPosicaoYPeloValor(ponto.vlHigh), 
					(int)(getPosicaoXPeloTimestamp(timestamp) + getLarguraCandle()/2.0),MARGEM_SUPERIOR + getPosicaoYPeloValor(ponto.vlHigh)+alturaMinMax, paint);
	  			
			
			
			
			int alturaCandle = getAlturaCandle(ponto);
			int larguraCandle = getLarguraCandle();
			
			// The body hangs down from the larger of open and close by alturaCandle.
			Double vlTop = ponto.vlClose;
			if(ponto.vlOpen > ponto.vlClose)
				vlTop = ponto.vlOpen;
			
			int l = getPosicaoXPeloTimestamp(timestamp)-1,
				t = MARGEM_SUPERIOR+getPosicaoYPeloValor(vlTop)-1,
				r = getPosicaoXPeloTimestamp(timestamp)+larguraCandle+1,
				b = MARGEM_SUPERIOR+getPosicaoYPeloValor(vlTop)+alturaCandle+1;
			
			
			// The first point maps to MARGEM_ESQUERDA+1, so its outline would start on the axis;
			// both edge outlines are pulled in by one pixel.
			boolean first = MARGEM_ESQUERDA == l;
			boolean second = (MARGEM_ESQUERDA+getLarguraGrafico()) == r;

			if(first) l++;
			if(second) r--;
			
			
			paint.setColor(Color.BLACK);
			canvas.drawRect(l, t, r, b,paint);
			
			paint.setColor((ponto.vlOpen > ponto.vlClose) ? Color.rgb(255,0,0) : Color.rgb(0,255,0) );
			
			vlTop = ponto.vlClose;
			if(ponto.vlOpen > ponto.vlClose)
				vlTop = ponto.vlOpen;

			canvas.drawRect(getPosicaoXPeloTimestamp(timestamp),MARGEM_SUPERIOR+getPosicaoYPeloValor(vlTop),getPosicaoXPeloTimestamp(timestamp)+larguraCandle,MARGEM_SUPERIOR+getPosicaoYPeloValor(vlTop)+alturaCandle,paint);
	
		}

		// For period 0 with a non-zero previous close, getDadosPontos has widened the scale to
		// include it, so this red line and its label fall inside the plot.
		if(getPeriodoSelecionado() == 0 && papel.getDiaAnterior() != null && papel.getDiaAnterior() != 0) {
			paint.setColor(corTextoPadrao);  
			double diaAnterior = papel.getDiaAnterior();
		    canvas.drawText("Fech Ant: "+PapeisVO.formataNumeroRealGrande(String.valueOf(papel.getDiaAnterior())), 
		    		MARGEM_ESQUERDA+(int)(50*dp), MARGEM_SUPERIOR + this.getPosicaoYPeloValor(diaAnterior)+(int)(12*dp), paint);
		    paint.setColor(Color.RED);  
			canvas.drawLine(MARGEM_ESQUERDA,MARGEM_SUPERIOR+this.getPosicaoYPeloValor(diaAnterior), 
					MARGEM_ESQUERDA+getLarguraGrafico(),MARGEM_SUPERIOR+this.getPosicaoYPeloValor(diaAnterior), paint);
		}
	
	  	
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// onPauseMySurfaceView joins the thread, so it is only called once a thread has been
		// created.
		if(mySurfaceView.thread != null) {
			mySurfaceView.onPauseMySurfaceView();
		}
		super.onDetachedFromWindow();
	}
	
	public void zerarGrafico() {
		// Removing first keeps addView from failing on a view that already has a parent; the
		// cleared ranges make getDadosPontos start from scratch.
		removeView(mySurfaceView);
		addView(mySurfaceView);
		menorValor = null;
		maiorValor = null;
		menorPeriodo = null;
		maiorPeriodo = null;
	}
	
	/**
	 * Transparent overlay kept above the window by setZOrderOnTop, repainted in a loop on its own
	 * thread while running is true.
	 */
	class MySurfaceView extends SurfaceView implements Runnable{
		
		Thread thread = null;
		/**
		 * Written by the UI thread and read by the render thread.
		 */
		volatile boolean running = false;
	    SurfaceHolder surfaceHolder = getHolder();
	    Random random = new Random();
		public MySurfaceView(Context context) {
			super(context);
			setZOrderOnTop(true); 
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		}
		
		public void onResumeMySurfaceView() {
	        // A second onDown while running does not start another thread.
	        if (!running){
	            running=true;
	            thread=new Thread(this);
	            thread.start();
	        }
		}
		
		public void onPauseMySurfaceView() {
	          // Clears the flag and waits for the loop to end, retrying the join if interrupted.
	          boolean retry = true;
	          running = false;
	          while(retry) {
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
	         Canvas canvas;
	         while(running) {
	            // Each pass clears the surface to transparent and, when showToolTip is set, draws
	            // the tooltip for touchPointIndex before posting the frame.
	            if(surfaceHolder.getSurface().isValid()) {
	               canvas = surfaceHolder.lockCanvas();

					Paint paint = new Paint();
					paint.setColor(getResources().getColor(R.color.grafico_horizontal_info_text_top));
					paint.setTextSize(getResources().getDimension(R.dimen.textsize));

					if(ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15){
						paint.setColor(getResources().getColor(R.color.guide_dark_gray));
					}
	               
	               if(canvas != null){
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	            	   	

						if(showToolTip){
							IntradayGrafItemVO ponto = pontos.get(touchPointIndex);
							
							// An incomplete point hides the tooltip; the canvas is posted here
							// because continue skips the post at the end of the loop.
							if(ponto.vlLow == null || ponto.vlHigh == null ||
									ponto.vlOpen == null || ponto.vlClose == null || ponto.timestamps == null){
								showToolTip = false;
								surfaceHolder.unlockCanvasAndPost(canvas);
								continue;
							}
							
							int toolTipWidth = (int)(130*dp);
							int toolTipHeight = (int)(80*dp); 
							int spaceLines = (int)(12*dp); 
							int spaceRight = (int)(10*dp);
							
							int left = 0;
			      			int top = 0;
			      			
			    		  	Long timestamp;
			    		  	if(getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1){
			    			timestamp = ponto.timestamps.longValue();
			    		  	}else{
			    		  		timestamp = (long)touchPointIndex+1;
			    		  	}
			    		  	
			    		  	// X centre of the touched candle; the tooltip's top starts at the
			    		  	// candle's high.
			    		  	int high = (int)(getPosicaoXPeloTimestamp(timestamp) + getLarguraCandle()/2.0);
			    		  	top = MARGEM_SUPERIOR+getPosicaoYPeloValor(ponto.vlHigh);
							
							// Keep the tooltip inside the chart area
							if((top + toolTipHeight) - MARGEM_SUPERIOR > getAlturaGrafico() ){
								// Flips the box above that point when it would pass the bottom of
								// the plot.
								top = top - toolTipHeight;
								 
							}
							
							// Placed left of the candle with a 10dp gap when it would pass the
							// right edge; e.g. with a 300 px plot and the candle 250 px in,
							// 250+130 > 300, so left = high-140dp.
							if((high + toolTipWidth) - MARGEM_ESQUERDA > getLarguraGrafico() ){
								left = high - (spaceRight + toolTipWidth);
								 
							} else {
								left = high + spaceRight;
							}
							
							
		      				int posX = (int) (getPosicaoXPeloTimestamp(timestamp) + getLarguraCandle()/2.0  );
		      				// The marker sits at mid-wick, its radius the candle width capped at
		      				// 10 px.
		      				int posY = (int) (MARGEM_SUPERIOR+getPosicaoYPeloValor(ponto.vlHigh) + (getAlturaMinMax(ponto)/2.0));
		      				int minRadius = getLarguraCandle();
		      				int radius = ((minRadius > 10) ? 10 : minRadius);
							Paint paint1 = new Paint();


				      		 // Crosshair through the finger; the vertical line is shifted left by
				      		 // one candle width.
				      		 canvas.drawLine(MARGEM_ESQUERDA, touchPointY, getLarguraGrafico()+MARGEM_ESQUERDA , touchPointY, paint);
					      	
				      		 canvas.drawLine(touchPointX-getLarguraCandle(), MARGEM_SUPERIOR, touchPointX-getLarguraCandle(), getAlturaGrafico()+MARGEM_SUPERIOR, paint);
				      		  
							 paint1.setStyle(Style.FILL);
							 paint1.setColor(getResources().getColor(R.color.tooltip_candle));
				      		 if(ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15){
				      			 paint1.setColor(getResources().getColor(R.color.grafico_horizontal_info_background_top));
				      		 }
				        	 
					        // Filled box first, then a 2-pixel white border over it.
					        canvas.drawRect(left, top,left+toolTipWidth, top + toolTipHeight,paint1);
							 paint1.setStyle(Style.STROKE);
					        paint1.setColor(Color.WHITE);
					        paint1.setStrokeWidth(2);
					       canvas.drawRect(left, top,left+toolTipWidth, top + toolTipHeight,paint1);
					        		
			            	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm");
			            	// DateFormat.format accepts a Number and reads it as epoch
			            	// milliseconds.
			            	String dateString = format.format(ponto.timestamps);
			            	
			            	String open = "Abertura: "+PapeisVO.formataNumeroRealGrande(String.valueOf(ponto.vlOpen));
			            	String max = "Máximo: "+PapeisVO.formataNumeroRealGrande(String.valueOf(ponto.vlHigh));
			            	String min = "Mínimo: "+PapeisVO.formataNumeroRealGrande(String.valueOf(ponto.vlLow));
			            	String close = "Fechamento: "+PapeisVO.formataNumeroRealGrande(String.valueOf(ponto.vlClose));
			            	String qty = "Volume: "+PapeisVO.formataNumeroRealGrande(String.valueOf(ponto.qttySharesTraded));
			            		
		            		// Six text lines spaced 12dp apart, starting one line below the box
		            		// top with a 3dp inset.
		            		canvas.drawText(dateString,(int)(3*dp)+left, (int)(3*dp)+top+(spaceLines*1), paint );
		            		canvas.drawText(open, (int)(3*dp)+left, (int)(3*dp)+top+(spaceLines*2), paint );
		            		canvas.drawText(max, (int)(3*dp)+left, (int)(3*dp)+top+(spaceLines*3), paint );
		            		canvas.drawText(min, (int)(3*dp)+left, (int)(3*dp)+top+(spaceLines*4), paint );
		            		canvas.drawText(close, (int)(3*dp)+left, (int)(3*dp)+top+(spaceLines*5), paint );
		            		canvas.drawText(qty, (int)(3*dp)+left, (int)(3*dp)+top+(spaceLines*6), paint );
	        		
		            		canvas.drawCircle(posX , posY, radius, paint);
						
		      			}
							
	               
	            	   surfaceHolder.unlockCanvasAndPost(canvas);
	               }
	               
	            }
	         }
		}
	}
	
	public void desenhar(ArrayList<IntradayGrafItemVO> pontos,PapeisVO papel) {
		this.papel = papel;
		
		// Start-then-stop leaves a non-null, finished thread, so no frame reads pontos while it is
		// replaced.
		showToolTip = false;
		mySurfaceView.onResumeMySurfaceView();
		mySurfaceView.onPauseMySurfaceView();
		zerarGrafico();
		if(pontos != null)
		{
			getDadosPontos(pontos, papel);
		}

		invalidate();
	}
	
	/**
	 * One pass finds the time range from every point and the value range from points with vlLow,
	 * then pads the values and derives the grid steps; at least one point needs vlLow, since
	 * maiorValor is unboxed below.
	 */
	private void getDadosPontos(ArrayList<IntradayGrafItemVO> pontos, PapeisVO papel){
		this.pontos = pontos;
		Long timestamp;
		quantidadePontos = pontos.size();
		for (IntradayGrafItemVO ponto : pontos) {
			
			// The cast needs timestamps to hold a Long.
			timestamp = (Long)ponto.timestamps;

			if(getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1){
					if(menorPeriodo == null) {
						menorPeriodo = new Date(timestamp);
						maiorPeriodo = new Date(timestamp);
					}else {
						if(timestamp > maiorPeriodo.getTime()) {
							maiorPeriodo = new Date(timestamp);
						}
						if(timestamp < menorPeriodo.getTime()) {
							menorPeriodo = new Date(timestamp);
						}
					}
			}else{
				// Other periods use the point index (1..quantidadePontos) as the horizontal scale
				if(menorPeriodo == null) {
					// Set on the first point only, as the index range 1..n.
					menorPeriodo = new Date(1);
					maiorPeriodo = new Date(quantidadePontos);
				}
			}
			
		
			// Points without a low still count for the time range above but not for the value
			// range.
			if(ponto.vlLow == null) {
				continue;
			}
			
			
			
			if(menorValor == null && ponto.vlLow == null && getPeriodoSelecionado() == 0) {
				menorValor = papel.getDiaAnterior();
				maiorValor = papel.getDiaAnterior();
			}else if(menorValor == null ) {
				menorValor = ponto.vlLow;
				maiorValor = ponto.vlHigh;
			}else {
				
				if(ponto.vlLow < menorValor) {
					menorValor = ponto.vlLow;
				}
				if(ponto.vlHigh > maiorValor) {
					maiorValor = ponto.vlHigh;
				}
			}

		}
		
		
		// Example: lows and highs of 9.10 and 9.90 give a scale of 9.05 to 9.95 and a row step of
		// 0.225; the lower bound never goes below zero.
		maiorPonto = maiorValor+0.05;
		menorPonto = menorValor-0.05;
		if(menorPonto < 0) {
			menorPonto = (double) 0;
		}
		if(getPeriodoSelecionado() == 0 && papel.getDiaAnterior() != null && papel.getDiaAnterior() != 0) {
			// A previous close outside the padded range becomes that bound exactly.
			if(papel.getDiaAnterior() < menorPonto) {
				menorPonto = menorValor =  papel.getDiaAnterior();
			}
			if(papel.getDiaAnterior() > maiorPonto) {
				maiorPonto = maiorValor =  papel.getDiaAnterior();
			}	
		}
		
		intervaloPontoY = (maiorPonto - menorPonto)/QUANTIDADE_LINHAS;
		// For index periods with 31 points the range is 30, so each column spans 5 units.
		intervaloPontoX = new Date((maiorPeriodo.getTime()-menorPeriodo.getTime())/QUANTIDADE_COLUNAS);
		
	}
	
	private int getPosPontoPelaCoordenadaX(int x) {
		 
		// Pixels per point divide the offset from the plot's left; e.g. a 300 px plot with 30
		// points is 10 px each, so x=55 gives 5, minus one is 4, clamped to 0..n-1.
		int posCursor = (int) ( x / ( (double) this.getLarguraGrafico() / (double) this.quantidadePontos));
		posCursor --;
		if(posCursor < 0) { posCursor = 0;}
		if(posCursor >= this.quantidadePontos) { posCursor = this.quantidadePontos -1;}
		return posCursor;
	}
	
	private int getAlturaMinMax(IntradayGrafItemVO ponto) {
		if(ponto == null ||ponto.vlLow == null || ponto.vlHigh == null) {
			return 0;
		}
		// High-low span scaled to plot pixels.
		return (int)(((this.getAlturaGrafico())* (ponto.vlHigh-ponto.vlLow))/(maiorPonto - menorPonto)) ;
	}
	
	private int getLarguraCandle() {
		// Width per slot of n+1 minus two pixels, rounded up and forced odd so the wick is
		// centred; 300 px and 30 points give 7.68, then 8, then 7, never below 1.
		double larguraBody = (int)Math.ceil((double) this.getLarguraGrafico() / (this.quantidadePontos+1.0) - 2.0);
		if (larguraBody % 2 == 0) larguraBody--;
			  
		int width =  (int)larguraBody;
		if(width <= 0) {
			width = 1;
		}
		return width;
	}
	
	private int getAlturaCandle(IntradayGrafItemVO ponto) {
		if(ponto == null || ponto.vlOpen == null || ponto.vlClose == null) {
			return 0;
		}
		// At least one pixel, so a candle with open equal to close still shows.
		int altura = (int)((this.getAlturaGrafico() * (Math.abs(ponto.vlOpen-ponto.vlClose)))/(maiorPonto - menorPonto));
		if(altura <= 0) {
			altura = 1;
		}
		return altura;
	}
	
	private int getAlturaGrafico() {
		return this.getHeight()-MARGEM_INFERIOR-MARGEM_SUPERIOR-1;
	}
	
	private int getLarguraGrafico() {
		return this.getWidth()-MARGEM_ESQUERDA-MARGEM_DIREITA-1;
	} 
	
	private int getPosicaoPontoVertical(int indiceLinha) {
		return (this.getAlturaGrafico()*indiceLinha)/QUANTIDADE_LINHAS;    
	}
	
	private int getPosicaoPontoHorizontal(int indiceColuna) {
		// Columns are counted from one, so index 5 gives the full width.
		return (this.getLarguraGrafico()*(indiceColuna+1))/QUANTIDADE_COLUNAS; 
	}
	
	
	/**
	 * HH:mm for periods 0 and 1, otherwise dd/MM/yyyy; the Long is formatted as epoch
	 * milliseconds.
	 */
	private String legendaX(Long x) {
		 SimpleDateFormat formato_data;
		 if(getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1){
			 formato_data = new SimpleDateFormat("HH:mm");
		 }else{
			 formato_data = new SimpleDateFormat("dd/MM/yyyy");
		 }
		 return formato_data.format(x);
	}

	private int getPosicaoXPeloTimestamp(Long x) {
		if(x == null) return 0;
		if ((maiorPeriodo.getTime()-menorPeriodo.getTime()) == 0) return 0;
		// Maps x linearly from menorPeriodo..maiorPeriodo onto margin+1 to
		// margin+width-candleWidth+1, so the last body ends at the right edge; an empty range puts
		// everything at 0.
		return (int) (MARGEM_ESQUERDA + ((((x - menorPeriodo.getTime()))*(this.getLarguraGrafico()-this.getLarguraCandle()))/(maiorPeriodo.getTime()-menorPeriodo.getTime())) + 1);
	}
	
	private int getPosicaoYPeloValor(Double y) {
		if(y == null) return 0;
		// Inverted: menorPonto lands at the plot height (bottom) and maiorPonto at 0 (top).
		return (this.getAlturaGrafico()-(int)((this.getAlturaGrafico()*(y-menorPonto))/(maiorPonto - menorPonto)));
	}
	
	


	private void setTouchPointIndex(){
		// The offset from the plot's left picks the point; an incomplete point hides the tooltip.
		touchPointIndex = getPosPontoPelaCoordenadaX(touchPointX - MARGEM_ESQUERDA);
		
		if((pontos.get(touchPointIndex).vlLow== null) || 
				(pontos.get(touchPointIndex).vlHigh== null) || 
				(pontos.get(touchPointIndex).vlOpen== null) || 
				(pontos.get(touchPointIndex).vlClose== null)){
			showToolTip = false;
		}
	}
	
	class ValeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
        		ValeLog.d("onSingleTapUp",ev.toString());
        		showToolTip = false;
        		mySurfaceView.onPauseMySurfaceView();
	        return true;
        }

        @Override
        public void onShowPress(MotionEvent ev) {
        		ValeLog.d("onShowPress",ev.toString());
        		showToolTip = true;
        		touchPointX = (int) ev.getX();
        		touchPointY = (int) ev.getY();
        		setTouchPointIndex();
        		
        }

        @Override
        public void onLongPress(MotionEvent ev) {
        		ValeLog.d("onLongPress",ev.toString());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        		ValeLog.d("onScroll "+touchPointIndex,e2.toString());
        		showToolTip = true;
        		touchPointX = (int) e2.getX();
        		touchPointY = (int) e2.getY();
        		setTouchPointIndex();
        		
        		return false;
        }

        @Override 
        public boolean onDown(MotionEvent ev) {
        	mySurfaceView.onResumeMySurfaceView();
			ValeLog.d("onDownd",ev.toString());
			
            return true;
        } 

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
                        float velocityY) {
        		ValeLog.d("d",e1.toString());
        		ValeLog.d("e2",e2.toString());
			return true;
        }
	 }
	
}
