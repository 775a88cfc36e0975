/*
 * A comparison chart view: it inflates the grafico_comparacao layout, adds a row of nine period
 * buttons and draws one AndroidPlot line for each ResultTrades entry, in a color the caller
 * supplies. The selected period is kept in the app-wide ValeMobiApplication.chartPeriod. A click
 * writes that field, highlights the button and calls solicitarAtualizacaoDados, whose body is
 * empty in this class. atualizarGrafico reads the field back to highlight the same button, pad
 * today's and yesterday's series with completeChart, and choose time or date axis labels. While
 * the view is GONE it counts as loading and clicks are ignored, and maiorValor and menorValor keep
 * their values from one redraw to the next.
 */
package br.com.calveria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class GraficoComparacao extends RelativeLayout {
    public static final int ID_HOJE = 0;
    public static final int ID_ONTEM = 1;
    public static final int ID_1_SEMANA = 2;
    public static final int ID_1_MES = 3;
    public static final int ID_3_MESES = 4;
    public static final int ID_6_MESES = 5;
    public static final int ID_1_ANO = 6;
    public static final int ID_2_ANOS = 7;
    public static final int ID_5_ANOS = 8;

    private Handler handler;

    private Context context;
    /**
     * Becomes true after the first formatarGrafico, so the plot styling is applied once per view.
     */
    private boolean iniciado = false;

    private XYPlot graficoComparacao;

    private LinearLayout menu;

    public GraficoComparacao(Context context) {
        super(context);
        this.context = context;
        start();
    }

    public GraficoComparacao(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        start();
    }

    public GraficoComparacao(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        start();
    }

    /**
     * Every constructor calls this. It must run before atualizarGrafico or unsetMenu, because it
     * creates menuPeriodos and the button views. Each button is a 38dp-high TextView whose
     * reference is stored in its BotaoPeriodo so it can be recolored later.
     */
    private void start() {

        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.grafico_comparacao, this);

        graficoComparacao = (XYPlot) this.findViewById(R.id.graficoComparacao);

        menu = (LinearLayout) findViewById(R.id.menuPeriodoGraficoComparacao);

        menuPeriodos = new ArrayList<>();
        menuPeriodos.add(new BotaoPeriodo(ID_HOJE, "HJ"));
        menuPeriodos.add(new BotaoPeriodo(ID_ONTEM, "1D"));
        menuPeriodos.add(new BotaoPeriodo(ID_1_SEMANA, "1S"));
        menuPeriodos.add(new BotaoPeriodo(ID_1_MES, "1M"));
        menuPeriodos.add(new BotaoPeriodo(ID_3_MESES, "3M"));
        menuPeriodos.add(new BotaoPeriodo(ID_6_MESES, "6M"));
        menuPeriodos.add(new BotaoPeriodo(ID_1_ANO, "1A"));
        menuPeriodos.add(new BotaoPeriodo(ID_2_ANOS, "2A"));
        menuPeriodos.add(new BotaoPeriodo(ID_5_ANOS, "5A"));

        for(int i=0; i<menuPeriodos.size(); i++){
            // Copied into a final local so each listener keeps its own button index.
            final int selecionado = i;
            final TextView textView = new TextView(menu.getContext());
            textView.setText(menuPeriodos.get(i).getText());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (38 * ValeMobiApplication.dp)));
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // While the view is GONE, the click changes neither chartPeriod nor the
                    // highlight, and no update is requested.
                    if(isCarregando()){
                        return;
                    }

                    ValeMobiApplication.chartPeriod = menuPeriodos.get(selecionado).getId();
                    // unsetMenu turns every button white first, then the clicked one gets the
                    // selected color; both steps run on the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            unsetMenu();
                            ((TextView) v).setTextColor(getResources().getColor(R.color.menuSelecionado));
                        }
                    });
                    solicitarAtualizacaoDados();

                }
            });
            menuPeriodos.get(i).setReferencia(textView);
            menu.addView(textView);
        }
    }

    /**
     * Resets every period button to white; callers then color the selected one.
     */
    public void unsetMenu(){
        for(int i=0; i<menuPeriodos.size(); i++){
            menuPeriodos.get(i).getReferencia().setTextColor(Color.WHITE);
        }
    }

    public void solicitarAtualizacaoDados(){

    }

    /**
     * Preconditions: cores has at least as many entries as resultadosTrades, and chartPeriod
     * equals one of the nine IDs. Otherwise getButtonByID returns null and the highlight line
     * throws NullPointerException. An empty list clears the plot and shows it without adding
     * series or new label formats.
     */
    public void atualizarGrafico(List<ResultTrades> resultadosTrades, List<Integer> cores){
        if(!iniciado){
            formatarGrafico(graficoComparacao);
            iniciado = true;
        }

        unsetMenu();

        BotaoPeriodo botao = getButtonByID(ValeMobiApplication.chartPeriod);
        botao.getReferencia().setTextColor(getResources().getColor(R.color.menuSelecionado));

        String tipoRetorno = "";
        boolean isVariacao = false;
        graficoComparacao.clear();
        if(resultadosTrades.size()>0) {
            for(int i=0; i<resultadosTrades.size(); i++){
                // isVariacao becomes true if any result has it set, while tipoRetorno ends as the
                // value of the last result; both only affect the range label format.
                if(resultadosTrades.get(i).isVariacao){
                    isVariacao = true;
                }
                tipoRetorno = resultadosTrades.get(i).tipoRetorno;
                int cor = cores.get(i);

                ResultTrades tradeResult = resultadosTrades.get(i);

                // Padding happens before the series is built, so the added points and their
                // indexes are drawn; completeChart changes series, valores and dtTrade in place.
                if(ValeMobiApplication.chartPeriod == ID_HOJE || ValeMobiApplication.chartPeriod == ID_ONTEM) {
                    completeChart(tradeResult);
                }


                SimpleXYSeries serie = new SimpleXYSeries(tradeResult.series, tradeResult.valores, "");
                LineAndPointFormatter formatter = new LineAndPointFormatter(cor, null, null, null);
                graficoComparacao.addSeries(serie, formatter);


                // These fields keep their values between calls, so this start-up branch runs only
                // for the first result of the first call. Later calls widen the earlier range: a
                // stored max of 30 stays 30 when the new results peak at 25.
                if(maiorValor == null) {
                    maiorValor = tradeResult.maiorValor.doubleValue();
                    menorValor = tradeResult.menorValor.doubleValue();
                }

                maiorValor = tradeResult.maiorValor.doubleValue()>maiorValor?tradeResult.maiorValor.doubleValue():maiorValor;
                menorValor = tradeResult.menorValor.doubleValue()<menorValor?tradeResult.menorValor.doubleValue():menorValor;
            }
            // Only the upper bound of the range is set here.
            graficoComparacao.setRangeUpperBoundary(maiorValor, BoundaryMode.AUTO);

            // X values are indexes 0..n-1 into the first result's dates. They are read after
            // completeChart, so padded times also get labels, and the other series share these
            // labels by index.
            final Date[] periodos = resultadosTrades.get(0).getDtTrade();
            graficoComparacao.setDomainValueFormat(new Format() {
                private static final long serialVersionUID = 1L;

                @Override
                public StringBuffer format(Object arg0, StringBuffer arg1, FieldPosition arg2) {
                    Double d = (Double)arg0;
                    int i = d.intValue();
                    SimpleDateFormat sdf;
                    StringBuffer str;
                    // Today and yesterday show hour:minute, longer periods day/month/year; an
                    // index outside the array lands in the catch and gives an empty label.
                    if(ValeMobiApplication.chartPeriod == ID_HOJE || ValeMobiApplication.chartPeriod == ID_ONTEM) {
                        sdf = new SimpleDateFormat("HH:mm");
                    }else{
                        sdf = new SimpleDateFormat("dd/MM/yy");
                    }
                    try{
                        str = sdf.format(periodos[i], arg1, arg2);
                    } catch (Exception e){
                        str = new StringBuffer("");
                    }
                    return str;
                }

                @Override
                public Object parseObject(String arg0, ParsePosition arg1) {
                    return null;
                }
            });

            final boolean finalIsVariacao = isVariacao;
            final String finalTipoRetorno = tipoRetorno;
            // "precolucro" and "precopl" give two decimals with an "x" suffix, and "dividendyield"
            // two plain decimals. Any other type gives a percent when some result is a variation,
            // with "+" before positive values, or PapeisVO.formataNumeroRealGrande of the raw
            // value otherwise.
            graficoComparacao.setRangeValueFormat(new Format() {
                @Override
                public StringBuffer format(Object arg0, StringBuffer arg1, FieldPosition arg2) {
                    String val;
                    NumberFormatCorrect formater = new NumberFormatCorrect();
                    formater.setMinimumFractionDigits(2);
                    formater.setMaximumFractionDigits(2);
                    if(finalTipoRetorno.equals("precolucro") ||  finalTipoRetorno.equals("precopl")){
                        val = formater.format((Double) arg0)+"x";
                    }else if(!finalTipoRetorno.equals("dividendyield")){
                        if(finalIsVariacao){
                            val = (((Double) arg0)>0?"+":"")+formater.format((Double)arg0)+"%";
                        }else {
                            val = PapeisVO.formataNumeroRealGrande(String.valueOf((Double)arg0));
                        }
                    }else{
                        val =  formater.format((Double) arg0);
                    }
                    return new StringBuffer(val);
                }

                @Override
                public Object parseObject(String arg0, ParsePosition arg1) {
                    return null;
                }
            });

        }
        // The plot is shown even when the list was empty.
        graficoComparacao.setVisibility(VISIBLE);

    }

    public Double maiorValor;
    public Double menorValor;
    public List<BotaoPeriodo> menuPeriodos;
    /**
     * Linear search by ID; returns null when no button matches.
     */
    private BotaoPeriodo getButtonByID(Integer id){
        for(int i=0; i<menuPeriodos.size(); i++){
            if(menuPeriodos.get(i).getId() == id){
                return menuPeriodos.get(i);
            }
        }
        return null;
    }
    /**
     * Margins and text sizes are multiplied by ValeMobiApplication.dp so they scale with screen
     * density. The border, axis titles and legend are hidden, the backgrounds made transparent,
     * the grid lines dashed, and 40dp is reserved for range labels.
     */
    private void formatarGrafico(XYPlot plot){
        plot.setTicksPerRangeLabel(1);

        float s = 0;
        // Plot dimensions
        plot.setPlotPadding(0f, 0f, 0f, 0f);
        plot.getGraphWidget().setMarginLeft(6f * ValeMobiApplication.dp);
        plot.getGraphWidget().setMarginTop(10f * ValeMobiApplication.dp);
        plot.getGraphWidget().setMarginRight(10f * ValeMobiApplication.dp);
        plot.getGraphWidget().setMarginBottom(5f * ValeMobiApplication.dp);


        // Setting Colors
        int plotTextcolor = getResources().getColor(R.color.grafico_text_top_bovespa);
        int plotBackground = getResources().getColor(R.color.grafico_background_top_bovespa);
        int plotEscala = getResources().getColor(R.color.grafico_escala_bovespa);
        int plotGrid = getResources().getColor(R.color.grafico_grid_top_bovespa);

        plot.getGraphWidget().getGridBackgroundPaint().setColor(plotBackground);
        plot.getGraphWidget().getDomainGridLinePaint().setColor(plotGrid); plot.getGraphWidget().getRangeGridLinePaint().setColor(plotGrid);
        plot.getGraphWidget().getDomainLabelPaint().setColor(plotTextcolor);
        plot.getGraphWidget().getRangeLabelPaint().setColor(plotTextcolor);
        plot.getGraphWidget().getDomainOriginLabelPaint().setColor(plotTextcolor);
        plot.getGraphWidget().getDomainOriginLinePaint().setColor(plotEscala);
        plot.getGraphWidget().getRangeOriginLabelPaint().setColor(plotTextcolor);
        plot.getGraphWidget().getRangeOriginLinePaint().setColor(plotEscala);

        plot.getGraphWidget().getDomainLabelPaint().setTextSize(8f * ValeMobiApplication.dp);
        plot.getGraphWidget().getRangeLabelPaint().setTextSize(8f * ValeMobiApplication.dp);
        plot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(8f * ValeMobiApplication.dp);
        plot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(8f * ValeMobiApplication.dp);



        // The {1,1} interval pattern draws alternating 1-pixel dashes and gaps.
        plot.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1,1}, 1)); plot.getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1,1}, 1));
        plot.getBorderPaint().setAlpha(0);
        plot.getDomainLabelWidget().setVisible(false);
        plot.getRangeLabelWidget().setVisible(false);

        plot.getLegendWidget().setWidth(0);
        plot.getGraphWidget().setRangeLabelWidth(40f * ValeMobiApplication.dp);

        plot.getBackgroundPaint().setAlpha(0);
        plot.getGraphWidget().getBackgroundPaint().setAlpha(0);
        plot.getGraphWidget().setPaddingRight(s);

        plot.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);

    }


    // Completa a série com pontos de 5 minutos até a abertura e o fechamento do pregão
    private synchronized void completeChart(ResultTrades result){
        // The stored "tradeDay" JSON array supplies the bounds. For ID_HOJE, element 12 is joined
        // with elements 9 and 7 as start and end; for other periods, element 14 with 11 and 8.
        // Each result is parsed as yyyyMMddHHmmss. Any failure, such as a missing preference, a
        // short array, an empty dtTrade or a null date, is caught, logged under processChartResult
        // and not rethrown.
        SharedPreferences mySharedPreferences = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
        try {
            JSONArray myJson = new JSONArray(mySharedPreferences.getString("tradeDay", ""));
            String dateToUse = "";
            if(ValeMobiApplication.chartPeriod== ID_HOJE){
                dateToUse = myJson.getString(12);
            }else{
                dateToUse = myJson.getString(14);
            }
            Date dateEnd;
            if(ValeMobiApplication.chartPeriod== ID_HOJE){
                dateEnd = getDateFromString(dateToUse+myJson.getString(7), "yyyyMMddHHmmss");
            }else{
                dateEnd = getDateFromString(dateToUse+myJson.getString(8), "yyyyMMddHHmmss");

            }

            Date dateInit;
            if(ValeMobiApplication.chartPeriod== ID_HOJE){
                dateInit = getDateFromString(dateToUse+myJson.getString(9), "yyyyMMddHHmmss");
            }else {
                dateInit = getDateFromString(dateToUse+myJson.getString(11), "yyyyMMddHHmmss");

            }
            // The dates are copied into a list so points can be inserted at the front and appended
            // at the end.
            List<Date> dateArray = new ArrayList<>();
            for (Date field: result.dtTrade){
                dateArray.add(field);
            }
            Date actualinit = dateArray.get(0);
            Date actualEnd = dateArray.get(dateArray.size() - 1);
            if (actualinit != null) {
                // Opening at 10:00 and a first trade at 10:12 gives ceil(720000 / 300000.0) = 3
                // points, at 10:00, 10:05 and 10:10, all valued 0.
                int needAdd = (int) Math.ceil((actualinit.getTime() - dateInit.getTime()) / 300000.0);
                // A first trade at or before the open gives zero or less, so nothing is added.
                // Inserting at index i keeps the padded times in ascending order ahead of the real
                // ones, with values at the same indexes in valores.
                if (needAdd > 0) {
                    for (int i = 0; i < needAdd; i++) {
                        dateArray.add(i, new Date(dateInit.getTime() + (i * 300000)));
                        result.valores.add(i, 0);
                    }
                }
            }
            if (actualEnd != null) {
                // Filling starts one step after actualEnd and ends at the close. A last point at
                // 16:50 and a close at 17:00 give 2 points, 16:55 and 17:00. Only the last gets
                // menorValor; the rest are null.
                int needAdd = (int) Math.ceil((dateEnd.getTime() - actualEnd.getTime()) / 300000.0);
                // A last point at or after the close gives zero or less and adds nothing.
                if (needAdd > 0) {
                    for (int i = 0; i < needAdd; i++) {
                        // Math.min keeps the last point from passing the close when the gap is not
                        // a multiple of 5 minutes: 16:52 to 17:00 gives ceil(8/5) = 2 points,
                        // 16:57 and min(17:02, 17:00) = 17:00.
                        dateArray.add(new Date(Math.min(actualEnd.getTime() + ((i + 1) * 300000L), dateEnd.getTime())));
                        if (i == needAdd - 1) {
                            result.valores.add(result.menorValor);
                        } else {
                            result.valores.add(null);
                        }
                    }
                }
            }
            // series is rebuilt as 0..n-1 so each x index maps to dtTrade[i], which the domain
            // label format depends on.
            result.series.clear();
            result.dtTrade = new Date[dateArray.size()];
            for (int i = 0; i < dateArray.size(); i++) {
                result.series.add(i);
                result.dtTrade[i] = dateArray.get(i);
            }
        }catch (Exception e){
            ValeLog.e("processChartResult", e.getMessage());
        }
    }

    /**
     * Returns null when the string does not parse, after logging it; the pattern is read in the
     * default locale and time zone.
     */
    private Date getDateFromString(String dateString, String format){
        Date myDate = null;
        DateFormat formatter = new SimpleDateFormat(format);
        try {
            myDate = formatter.parse(dateString);
        } catch (ParseException e) {
            ValeLog.e("getDateFromString", e.getMessage());
        }
        return myDate;
    }

    /**
     * A GONE view counts as loading.
     */
    public boolean isCarregando(){
        return this.getVisibility() == View.GONE;
    }

    public XYPlot getGrafico() {
        return graficoComparacao;
    }
}
