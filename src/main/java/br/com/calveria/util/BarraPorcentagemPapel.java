/*
 * Draws a horizontal price bar for a PapeisVO. Minimum and maximum prices are written at the two
 * ends, and vertical markers with labels show the last price and the average price, placed in
 * proportion between the minimum and the maximum. setPapelAtual triggers atualizarGrafico, which
 * formats the prices and computes the pixel positions on a new thread. It then calls
 * postInvalidate, and onDraw paints from the resulting fields.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.PapeisVO;

public class BarraPorcentagemPapel extends RelativeLayout  {
    /**
     * Height in pixels of the strips kept above and below the bar. The last-price label is drawn
     * in the top strip, and the minimum, maximum and average labels in the bottom strip.
     */
    private static final int alturaParaTexto  = (int) (16 * ValeMobiApplication.dp);
 	private Paint paintBranco;
    private Paint paintCinza;
    private Paint paintBarra;
    private PapeisVO papelAtual;
    /**
     * X centres of the last-price and average labels. They start at 40dp until the first update.
     */
    private int distUltimoTxt;
    private int distMediaTxt;
    private String precoUltimo="";
    private String precoMinimo="";
    private String precoMedio="";
    private String precoMaximo="";
    /**
     * X positions of the last-price and average marker lines inside the bar.
     */
    private int distUltimo = 0;
    private int distMedia = 0;


    public BarraPorcentagemPapel(Context context, AttributeSet attrs) {
        super(context, attrs);
        distUltimoTxt = (int) (40.0 * ValeMobiApplication.dp);
        distMediaTxt = (int) (40.0 * ValeMobiApplication.dp);
        start();
    }
    public BarraPorcentagemPapel(Context context) {
        super(context);
        distUltimoTxt = (int) (40.0 * ValeMobiApplication.dp);
        distMediaTxt = (int) (40.0 * ValeMobiApplication.dp);
        start();
    }

    private void start() {
        // RelativeLayout is a ViewGroup, which skips onDraw by default. Without this line nothing
        // would be painted.
        setWillNotDraw(false);

        paintBranco = new Paint();
        paintBranco.setColor(Color.WHITE);
        // Text size is in raw pixels, not scaled by dp.
        paintBranco.setTextSize(12);

        paintCinza = new Paint();
        paintCinza.setColor(Color.rgb(0xBb,0xBb,0xBb));
        paintCinza.setTextSize(12);

        paintBarra = new Paint();
        paintBarra.setColor(Color.rgb(80, 80, 80));
        paintBarra.setTextSize(12);

    }

    public PapeisVO getPapelAtual() {
        return papelAtual;
    }

    public void setPapelAtual(PapeisVO papelAtual) {
        this.papelAtual = papelAtual;
        atualizarGrafico();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar fills the width between the two margins. The white edge lines continue to the
        // bottom of the view to frame the minimum and maximum labels.
        canvas.drawRect(0,getMargem(),getWidth()-1,getHeight()-getMargem(),paintBarra);

        canvas.drawLine(0,getMargem(),0,getHeight(),paintBranco);
        canvas.drawLine(getWidth()-1,getMargem(),getWidth()-1,getHeight(),paintBranco);

        paintBranco.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(precoMinimo,(int)( 2*ValeMobiApplication.dp),(int)(getHeight()-2*ValeMobiApplication.dp),paintBranco);
        paintBranco.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(precoMaximo,getWidth()-(int)ValeMobiApplication.dp*2,(int)(getHeight()-2*ValeMobiApplication.dp),paintBranco);
        paintCinza.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(precoUltimo, distUltimoTxt, (int)(getMargem()-2*ValeMobiApplication.dp), paintCinza);
        canvas.drawLine(distUltimo,getMargem(),distUltimo,getHeight()-getMargem(),paintCinza);
        paintBranco.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(precoMedio, distMediaTxt, (int)(getHeight()-2*ValeMobiApplication.dp), paintBranco);
        canvas.drawLine(distMedia,getMargem(),distMedia,getHeight()-getMargem(),paintBranco);
    }

    /**
     * Returns without changes if no paper is set. Because the work runs off the UI thread, it ends
     * with postInvalidate rather than invalidate.
     */
    public void atualizarGrafico() {
        if (getPapelAtual()==null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run(){
                precoMinimo = getPapelAtual().tickSizeFormated(getPapelAtual().preco_minimo);
                precoMedio = getPapelAtual().tickSizeFormated(getPapelAtual().preco_medio);
                precoMaximo = getPapelAtual().tickSizeFormated(getPapelAtual().preco_maximo);
                precoUltimo = getPapelAtual().tickSizeFormated(getPapelAtual().preco_ultimo);

                // prices in cents, positioned proportionally between minimum and maximum
                int totalMin = (int)(getPapelAtual().preco_minimo *100);
                int totalUltimo = (int)(getPapelAtual().preco_ultimo *100);
                int totalMedio = (int)(getPapelAtual().preco_medio *100);
                int totalMax = (int)(getPapelAtual().preco_maximo *100);
                // Worked example: minimum 10.00, maximum 12.00, last 11.50, average 10.50, width
                // 400. These give totalMin 1000 and a range of 200. The last price lands at
                // 150*400/200 = 300, and the average at 50*400/200 = 100.
                int totalRange = totalMax - totalMin;
                int totalMediaRel = totalMedio-totalMin;
                int totalUltimoRel = totalUltimo-totalMin;
                // Before layout the width is 0, so both markers sit at x 0.
                int total = getWidth();
                // A zero range (minimum equal to maximum) becomes 1 to avoid dividing by zero.
                totalRange = (totalRange==0 ? 1 : totalRange);
                distUltimo = 0;
                distMedia = total/2;
                if (totalRange != 0){
                    distUltimo = totalUltimoRel * total / totalRange;
                    distMedia = totalMediaRel * total / totalRange;
                }

                // A price equal to the maximum would land at x = width, one pixel past the right
                // edge line at width-1. It is pulled back onto that line.
                if(distUltimo==total){
                    distUltimo--;
                }
                if(distMedia==total){
                    distMedia--;
                }

                distUltimoTxt = distUltimo;
                distMediaTxt = distMedia;


                // Keeps the centred labels from running off either side. Example with dp 2 (80px
                // margin) and width 400: a position of 380 moves the last-price label to 360 and
                // the average label to 320. A position below 80 moves them to 40 and 80
                // respectively.
                int margemTexto = (int)(40.0*ValeMobiApplication.dp);
                if (distUltimoTxt >total-margemTexto) distUltimoTxt = total - (margemTexto/2);
                if (distMediaTxt >total-margemTexto) distMediaTxt = total - (margemTexto);
                if (distUltimoTxt <margemTexto) distUltimoTxt = margemTexto/2;
                if (distMediaTxt <margemTexto) distMediaTxt = margemTexto;

                postInvalidate();
            }
        }).start();
    }

    /**
     * The same value is used as the vertical margin above and below the bar.
     */
    private int getMargem() {
        return alturaParaTexto;
    }
}
