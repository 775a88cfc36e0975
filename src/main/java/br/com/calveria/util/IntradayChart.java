/*
 * Configures an androidplot XYPlot for intraday price charts: setChart, setChartMercado and
 * setChartSimple each reapply the graph widget's paints, margins and label widgets, and the first
 * two also install formatters for both axes. setChart chooses colours by the application's
 * contract id, and a domain step by orientation and selected period. The period comes from the
 * instance field once setChart(int) has stored one, and otherwise from the application's shared
 * chartPeriod. The inner IntradayDomainFormat builds each x label by indexing into the public data
 * field's points, so data must be set before the plot draws. papel must be set before setChart
 * runs for range labels to get its decimal places.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.util.AttributeSet;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.IntradayGrafVO;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.Plot;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IntradayChart extends XYPlot{
	
	private Integer periodoSelecionado = null;
	/**
	 * Default colours, read as the instance is built. setChart may overwrite them with a contract
	 * palette, and nothing resets them, so setChartMercado and setChartSimple reuse whatever
	 * palette the last setChart call left.
	 */
	private int corTextoGrafico = getResources().getColor(R.color.grafico_text_top);
	private int corBackgroundGrafico = getResources().getColor(R.color.grafico_background_top);
	private int corEscalaGrafico = getResources().getColor(R.color.grafico_escala);
	private int corLinha = getResources().getColor(R.color.grafico_grid_top);
	/**
	 * papel supplies tick_size_denominator for range-label decimals in setChart. data is read by
	 * the domain formatter on every label. isLandscape selects a fixed-count or pixel-based domain
	 * step and, for contract 8, the grid colour.
	 */
	public PapeisVO papel;
	public IntradayGrafVO data;
	public boolean isLandscape;	
	
	
	/**
	 * Each constructor applies setChart at once, while papel and data are still null and
	 * isLandscape is false. Callers set those fields and call setChart again for orientation and
	 * tick size to take effect.
	 */
	public IntradayChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChart();
	}

	public IntradayChart(Context context, AttributeSet attrs, int styleId) {
		super(context,attrs,styleId);
		setChart();
	}

	public IntradayChart(Context context, String title) {
		super(context,title);
		setChart();
	}
	
	private int getPeriodoSelecionado(){
		return ((periodoSelecionado == null) ? ValeMobiApplication.chartPeriod : periodoSelecionado);
	}
	
	/**
	 * Stores the period for this chart only, so later setChart() calls and every label the
	 * formatter draws use it instead of the shared value.
	 */
	public void setChart(int periodo){
		periodoSelecionado = periodo;
		setChart();
	}		
	
	/**
	 * Reapplies every setting from the current fields, so it can be called again after papel,
	 * isLandscape or the period changes.
	 */
	public void setChart() {
		
		// contracts 13 and 17 use the bovespa palette, contract 8 the guide palette
		if (ValeMobiApplication.ID_CONTRATO == 13 || ValeMobiApplication.ID_CONTRATO == 17)
		{
			corTextoGrafico = getResources().getColor(R.color.grafico_text_top_bovespa);
			corBackgroundGrafico = getResources().getColor(R.color.grafico_background_top_bovespa);
			corEscalaGrafico = getResources().getColor(R.color.grafico_escala_bovespa);
			corLinha = getResources().getColor(R.color.grafico_grid_top_bovespa);
		}
		else if (ValeMobiApplication.ID_CONTRATO == 8)
		{
			corBackgroundGrafico = getResources().getColor(R.color.grafico_background_top_guide);
			// For contract 8, grid lines are drawn only in landscape; portrait uses the
			// transparent colour.
			corLinha = getResources().getColor((isLandscape ? R.color.guide_light_gray : R.color.transparente));
		}

		if (isLandscape)
		{
			// Landscape places a label every fixed number of points, chosen by period. For
			// example, period 3 gives a label every 20 points, and a period outside 0 to 8 gives
			// one every 6.
			switch(getPeriodoSelecionado()){
			case 0:	setDomainStep(XYStepMode.INCREMENT_BY_VAL, 12);break;
			case 1: setDomainStep(XYStepMode.INCREMENT_BY_VAL, 12);break;
			case 2: setDomainStep(XYStepMode.INCREMENT_BY_VAL, 10);break;
			case 3:	setDomainStep(XYStepMode.INCREMENT_BY_VAL, 20);break;
			case 4:	setDomainStep(XYStepMode.INCREMENT_BY_VAL, 4);break;
			case 5:	setDomainStep(XYStepMode.INCREMENT_BY_VAL, 10);break;
			case 6:	setDomainStep(XYStepMode.INCREMENT_BY_VAL, 25);break;
			case 7:	setDomainStep(XYStepMode.INCREMENT_BY_VAL, 15);break;
			case 8: setDomainStep(XYStepMode.INCREMENT_BY_VAL, 30);break;
			default: setDomainStep(XYStepMode.INCREMENT_BY_VAL, 6);break;
			}
		}
		else{
			// Portrait spaces labels by pixels instead: a third of the view width plus 9. A 900 px
			// view gives 309 px, and a view not yet laid out (width 0) gives 9 px.
			setDomainStep(XYStepMode.INCREMENT_BY_PIXELS, getWidth()/3+9);
		}
		
		setTicksPerRangeLabel(4);		
					  
		// Margins and text sizes below are dp values scaled by screen density; for example, a
		// margin of 10 becomes 30 px at density 3.
		float fatorTamanho = getResources().getDisplayMetrics().density;
		
		getGraphWidget().setMarginTop(0);
		getGraphWidget().setMarginLeft(10*fatorTamanho);
		getGraphWidget().setMarginRight(10*fatorTamanho);
		getGraphWidget().setMarginBottom(7*fatorTamanho);  
		getGraphWidget().getGridBackgroundPaint().setColor(corBackgroundGrafico);
    	getGraphWidget().getDomainGridLinePaint().setColor(corLinha); getGraphWidget().getRangeGridLinePaint().setColor(corLinha);
		getGraphWidget().getDomainLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getRangeLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getDomainOriginLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getDomainOriginLinePaint().setColor(corEscalaGrafico);
		getGraphWidget().getRangeOriginLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getRangeOriginLinePaint().setColor(corEscalaGrafico);
		getGraphWidget().getDomainLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getRangeLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getRangeOriginLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getDomainOriginLabelPaint().setTextSize(8*fatorTamanho);

		// The grid lines are dashed, alternating 1 px drawn and 1 px gap.
		getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1, 1}, 1)); getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));
		// Hides the border, axis titles and legend, and makes both backgrounds transparent, so
		// only the grid area's own colour is painted.
		getBorderPaint().setAlpha(0); 
		getDomainLabelWidget().setVisible(false);
		getRangeLabelWidget().setVisible(false);
		getLegendWidget().setWidth(0);
		setPlotMargins(0, 0, 0, 0);
		setPlotPadding(0, 0, 0, 0);
		getBackgroundPaint().setAlpha(0);
		getGraphWidget().getBackgroundPaint().setAlpha(0);

		getGraphWidget().setPaddingRight(0);
		setBorderStyle(Plot.BorderStyle.SQUARE, null, null);		
		
		// This formatter treats each domain value as an index into data.points rather than as a
		// time.
		setDomainValueFormat(new IntradayDomainFormat());
		
		// Without papel, the locale's default NumberFormat is kept. With papel, labels show
		// exactly tick_size_denominator fraction digits; for example, 2 turns 12.5 into 12.50,
		// with separators following the default locale.
		final NumberFormat nf = NumberFormat.getInstance();
		if (papel!=null){
			nf.setMinimumFractionDigits(papel.tick_size_denominator);       	
			nf.setMaximumFractionDigits(papel.tick_size_denominator);
		}
			
		this.setRangeValueFormat(nf);
	}
	
	
	/**
	 * A compact layout with no side margins, a 3 dp bottom margin, 20 units of bottom plot padding
	 * and whole-number range labels. Its colours come from the fields, which the constructors'
	 * setChart call has already set.
	 */
	public void setChartMercado() {
		
		// The step is a sixth of the width at call time; for example, a 900 px view gives 150 px.
		setDomainStep(XYStepMode.INCREMENT_BY_PIXELS, getWidth()/6);	
		
		setTicksPerRangeLabel(4);		
					  
		float fatorTamanho = getResources().getDisplayMetrics().density;		

		getGraphWidget().setMarginLeft(0);
		getGraphWidget().setMarginRight(0);
		getGraphWidget().setMarginBottom(3*fatorTamanho);  
		getGraphWidget().setPadding(0, 0, 0, 0);
		getGraphWidget().getGridBackgroundPaint().setColor(corBackgroundGrafico);
    	getGraphWidget().getDomainGridLinePaint().setColor(corLinha); getGraphWidget().getRangeGridLinePaint().setColor(corLinha);
		getGraphWidget().getDomainLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getRangeLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getDomainOriginLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getDomainOriginLinePaint().setColor(corEscalaGrafico);
		getGraphWidget().getRangeOriginLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getRangeOriginLinePaint().setColor(corEscalaGrafico);
		getGraphWidget().getDomainLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getRangeLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getRangeOriginLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getDomainOriginLabelPaint().setTextSize(8*fatorTamanho);

		getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1, 1}, 1)); getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));
		getBorderPaint().setAlpha(0); 
		getDomainLabelWidget().setVisible(false);
		getRangeLabelWidget().setVisible(false);
		getLegendWidget().setWidth(0);
		setPlotMargins(0, 0, 0, 0);
		setPlotPadding(0, 0, 20, 0);
		getBackgroundPaint().setAlpha(0);
		getGraphWidget().getBackgroundPaint().setAlpha(0);

		getGraphWidget().setPaddingRight(0);
		setBorderStyle(Plot.BorderStyle.SQUARE, null, null);		
		
		setDomainValueFormat(new IntradayDomainFormat());
		
		final NumberFormat nf = NumberFormat.getInstance();
		// Range labels are whole numbers here, whatever papel holds.
		nf.setMinimumFractionDigits(0);       	
		nf.setMaximumFractionDigits(0);
			
		this.setRangeValueFormat(nf);
	}
	
	
	/**
	 * A minimal layout that draws only range labels, in a column 40 times the application's dp
	 * value wide. It installs no value formats, so those set by the constructors' setChart call
	 * stay in place.
	 */
	public void setChartSimple() {
		
		setDomainStep(XYStepMode.INCREMENT_BY_PIXELS, getWidth()/6);	
		
		setTicksPerRangeLabel(4);		
					  
		float fatorTamanho = getResources().getDisplayMetrics().density;		

		getGraphWidget().setMarginLeft(0);
		getGraphWidget().setMarginRight(0);
		getGraphWidget().setMarginBottom(0);  
		getGraphWidget().setPadding(0, 0, 0, 0);
		getGraphWidget().getGridBackgroundPaint().setColor(corBackgroundGrafico);
		getGraphWidget().getRangeLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getRangeOriginLabelPaint().setColor(corTextoGrafico);
		getGraphWidget().getRangeOriginLinePaint().setColor(corEscalaGrafico);
		getGraphWidget().getRangeLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getRangeOriginLabelPaint().setTextSize(8*fatorTamanho);
		getGraphWidget().getDomainOriginLabelPaint().setTextSize(8*fatorTamanho);

		// Alpha 0 hides the grid lines completely, unlike the dashed grid of the other two
		// layouts.
		getGraphWidget().getDomainGridLinePaint().setAlpha(0); getGraphWidget().getRangeGridLinePaint().setAlpha(0);
		getBorderPaint().setAlpha(0); 
		getDomainLabelWidget().setVisible(false);
		getRangeLabelWidget().setVisible(false);
		getLegendWidget().setWidth(0);
		setPlotMargins(0, 0, 0, 0);
		setPlotPadding(0, 0, 5, 0);
		getBackgroundPaint().setAlpha(0);
		getGraphWidget().getBackgroundPaint().setAlpha(0);

		getGraphWidget().setPaddingRight(0);
		setBorderStyle(Plot.BorderStyle.SQUARE, null, null);		
		
		
		// The domain labels get a null paint, zero width and no tick extension, so the x axis
		// takes no space.
		getGraphWidget().setDomainLabelPaint(null);
		getGraphWidget().setDomainLabelWidth(0);
		getGraphWidget().setDomainLabelTickExtension(0);
		getDomainLabelWidget().setVisible(false);
		getGraphWidget().setRangeLabelWidth(40 * ValeMobiApplication.dp);
	}
	
	/**
	 * An inner, non-static class, so it reads the chart's current period and data each time a
	 * label is drawn; a period change therefore alters labels on the next redraw.
	 */
	class IntradayDomainFormat extends Format 
	{
		private SimpleDateFormat dateFormat;
		private static final long serialVersionUID = 1L;
		
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) 
		{			
			// The pattern depends on the period: time only for 0, 1 and unknown periods; day/month
			// with time for 2; day/month for 3 to 5; and day/month/two-digit year for 6 to 8. kk
			// is the 1–24 hour field, so midnight prints as 24.
			switch (getPeriodoSelecionado())
			{
				case 0: dateFormat = new SimpleDateFormat("kk:mm");					break;
				case 1: dateFormat = new SimpleDateFormat("kk:mm");					break;
				case 2: dateFormat = new SimpleDateFormat("dd/MM kk:mm");			break;
				case 3: dateFormat = new SimpleDateFormat("dd/MM");					break;
				case 4: dateFormat = new SimpleDateFormat("dd/MM");					break;
				case 5: dateFormat = new SimpleDateFormat("dd/MM");					break;
				case 6: dateFormat = new SimpleDateFormat("dd/MM/yy");				break;		
				case 7: dateFormat = new SimpleDateFormat("dd/MM/yy");				break;		
				case 8: dateFormat = new SimpleDateFormat("dd/MM/yy");				break;			
				default: dateFormat = new SimpleDateFormat("kk:mm");				break;
			}			

			// The domain value arrives as a Double, and intValue truncates it; for example, 3.7
			// selects point 3.
			Double numDouble = (Double)object;
			int num = numDouble.intValue();
			// If both formatting attempts fail, for example on a bad index or null data, this
			// empty buffer is returned and the label is blank.
			StringBuffer stringFinal = new StringBuffer("");
			try {
				// SimpleDateFormat appends to the caller's buffer and returns that same buffer.
				stringFinal =  dateFormat.format(data.points.get(num).date, buffer, field);
			} catch (Exception e) {
				// fall back to the point's timestamp when its date can't be formatted
				try{
					stringFinal =  dateFormat.format(new Date((Long) data.points.get(num).timestamps),buffer, field);
				}catch (Exception e2) {
					
				}
			}

			return stringFinal;
		}
		
		/**
		 * Labels are never parsed back; returning null is how a Format reports that nothing was
		 * parsed.
		 */
		@Override
		public Object parseObject(String text, ParsePosition pos) 
		{
			return null;
		}
	}

}
