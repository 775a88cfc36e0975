/*
 * Shows a number as text and briefly colors the cell by the direction of change: green when the
 * new value is above the last one shown, red when it is below, for six seconds. Each setText
 * overload keeps its own previous value (Number, Double or String), compares the new value with
 * it, formats the result to a fixed number of decimals and appends "%" in PERCENT mode. Color
 * changes run as ColorRunnable tasks posted to the view's Handler. The field runnable holds the
 * pending restore task, so a newer change can cancel it.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.calveria.R;

import java.text.ParseException;

public class GlowTextView extends TextView {
    public static final int NORMAL = 1;
    public static final int PERCENT = 2;
    /**
     * With PERCENT, the overloads that take casasDecimais append "%" after the formatted number.
     */
    public int tipo = NORMAL;
    /**
     * Holds the restore task scheduled by the latest change; ColorRunnable.run compares itself
     * with this field to tell whether it is that task.
     */
    private ColorRunnable runnable;
    /**
     * These start at zero, so the first call through an overload compares against 0, and a
     * positive first value shows green. Each overload compares only with its own field.
     */
    private Number unformatedNumber = 0;
    private Double unformatedDouble = 0d;
    private String unformatedString = "0";

    /**
     * When true, the Number, Double-with-decimals and String overloads update the text without any
     * color change.
     */
    public boolean isSnapshot = false;

    private boolean isChangingCollor = false;

    private Handler handler = new Handler();
    public GlowTextView(Context context) {
        super(context);
    }

    public GlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Example: now 10.5 and prev 10.2 give var 0.3, so the background turns translucent green and
     * the text green; duracaoGlow ms later the background becomes transparent and the text
     * book_text. A var of 0 changes nothing and schedules nothing.
     */
    private void updateCellColor(Double now, Double prev, long duracaoGlow){
        double var = now - prev;

        int cellColor = getResources().getColor(R.color.book_bg_price);
        int txColor = getResources().getColor(R.color.book_tx_price);

        if(var > 0){
            cellColor = Color.parseColor("#22008B00");
            txColor = Color.parseColor("#008B00");
        }else if(var < 0){
            cellColor = Color.parseColor("#22CC0000");
            txColor = Color.parseColor("#CC0000");
        }
        if(var!=0) {
            // A restore still pending from an earlier change is disabled so it cannot reset the
            // colors early; the restore scheduled below replaces it.
            if(isChangingCollor){
                runnable.invalidate();
            }
            handler.post(new ColorRunnable(cellColor, txColor));
            runnable = new ColorRunnable(Color.TRANSPARENT, getResources().getColor(R.color.book_text));
            handler.postDelayed(runnable, duracaoGlow);
            isChangingCollor = true;
        }
    }

    public void setText(Number number, int casasDecimais){
        if(!isSnapshot) {
            updateCellColor(number.doubleValue(), this.unformatedNumber.doubleValue(), 6000);
        }
        this.unformatedNumber = number;
        if(tipo!=PERCENT) {
            this.setText(numberFormated(number, casasDecimais));
        }else{
            this.setText(numberFormated(number, casasDecimais)+"%");
        }
    }
    public void setText(Double number, final String formated){
        // The color change is skipped while the stored previous Double is 0, so the first value
        // through this overload never changes color; isSnapshot is not checked here.
        if(this.unformatedDouble!=0) {
            updateCellColor(number, this.unformatedDouble, 6000);
        }
        this.unformatedDouble = number;
        // The text is set on a later pass of the handler, not during this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText(formated);
            }
        });
    }
    public void setText(Double number, int casasDecimais){
        if(!isSnapshot) {
            updateCellColor(number, this.unformatedDouble, 6000);
        }
        this.unformatedDouble = number;
        if(tipo!=PERCENT) {
            this.setText(numberFormated(number, casasDecimais));
        }else{
            this.setText(numberFormated(number, casasDecimais)+"%");
        }
    }
    public void setText(String number, int casasDecimais){
        if(!isSnapshot) {
            // The string must parse as a double here, or NumberFormatException is thrown before
            // the text changes.
            updateCellColor(Double.parseDouble(number), Double.parseDouble(unformatedString), 6000);
        }
        this.unformatedString = number;
        if(tipo!=PERCENT) {
            this.setText(numberFormated(number, casasDecimais));
        }else{
            this.setText(numberFormated(number, casasDecimais)+"%");
        }

    }

    /**
     * Minimum and maximum fraction digits are both casasDecimais, so the output always has exactly
     * that many decimals; a null value gives an empty string.
     */
    private String numberFormated(Number val, int casasDecimais){
        NumberFormatCorrect formater = new NumberFormatCorrect();
        formater.setMinimumFractionDigits(casasDecimais);
        formater.setMaximumFractionDigits(casasDecimais);
        String formated = "";
        if(val!=null){
            formated = formater.format(val);
        }
        return formated;
    }

    private String numberFormated(Double val, int casasDecimais){
        NumberFormatCorrect formater = new NumberFormatCorrect();
        formater.setMinimumFractionDigits(casasDecimais);
        formater.setMaximumFractionDigits(casasDecimais);
        String formated = "";
        if(val!=null){
            formated = formater.format(val);
        }
        return formated;
    }

    /**
     * The string is parsed with the same formatter and then formatted again, so a parsable value
     * comes out with exactly casasDecimais decimals; null gives "".
     */
    private String numberFormated(String val, int casasDecimais){
        NumberFormatCorrect formater = new NumberFormatCorrect();
        formater.setMinimumFractionDigits(casasDecimais);
        formater.setMaximumFractionDigits(casasDecimais);
        // Se o valor não puder ser interpretado, é devolvido sem formatação
        String formated = val;
        try {
            if(val!=null){
                Number num = formater.parse(val);
                formated = formater.format(num);
            }else{
                formated = "";
            }
        } catch (ParseException e) {
        }
        return formated;
    }

    private class ColorRunnable implements Runnable{
        private boolean valid = true;
        private int colorBG;
        private int colorTX;
        ColorRunnable(int colorBG, int colorTX){
            this.colorBG = colorBG;
            this.colorTX = colorTX;
        }
        @Override
        public void run() {
            // Only the latest restore task clears the flag; the color task and replaced restore
            // tasks leave it set.
            if(this == runnable) {
                isChangingCollor = false;
            }
            // An invalidated task still runs but changes no colors.
            if(valid) {
                setBackgroundColor(colorBG);
                setTextColor(colorTX);
            }
        }
        public void invalidate(){
            valid = false;
        }
    }
}
