/*
 * Keeps an edit box's text as a number with a fixed count of decimals. After each change it strips
 * every non-digit, reads the digits as an integer, shifts the point left by casasDecimais and
 * writes the formatted result back. With two decimals, typing 5 after 0,00 gives the digits 0005,
 * which become 0.05.
 */
package br.com.calveria.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.calveria.R;

public class EditTextMoney extends AppCompatEditText {

	private TextWatcher textWatcher;
	private NumberFormatCorrect numberFormat;
	private Context context;
	private int casasDecimais = 2;

	public EditTextMoney(Context context) {
		super(context);
		init(context);
	}

	public EditTextMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditTextMoney(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_line_input_main));
		
		// inicializa em zero a caixa de texto
		setText("0,00");
		this.context = context;
		numberFormat = new NumberFormatCorrect();
		// The watcher reformats after every change. The initial setText runs before it is added,
		// so that text is not reformatted.
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validarValor();
			}
		};
		this.addTextChangedListener(textWatcher);
		// Sets the formatter to two fraction digits before any value is formatted.
		adjustFormater(casasDecimais);
	}

	public void adjustFormater(int casas) {
		this.casasDecimais = casas;
		numberFormat.setMinimumFractionDigits(casas);
		numberFormat.setMaximumFractionDigits(casas);
	}

	public void setFormattedValue(String val) {
		this.setText(val);
		validarValor();
	}

	public void setFormattedValue(Double val) {
		// With zero decimals the formatter is bypassed and intValue truncates, so 12.9 shows as
		// 12.
		if (casasDecimais == 0)
			this.setText(String.valueOf(val.intValue()));
		else
			this.setText(numberFormat.format(val));
		validarValor();
	}

	public Double getDoubleValue() {
		// The sign and separators are dropped along with every other non-digit, so the value is
		// never negative. An empty result reads as 0.
		String val = getText().toString().replaceAll("[^\\d]", "");
		if (val.equals("")) {
			val = "0";
		}
		Double valor = Double.parseDouble(val);
		// For example, 12,34 gives the digits 1234, and 1234 divided by 10^2 is 12.34.
		if (casasDecimais > 0) {
			double div = Math.pow(10, casasDecimais);
			valor = valor / div;
		}
		return valor;

	}

	public String getUnformatedValue() {
		return String.valueOf(getDoubleValue());
	}

	private void validarValor() {
		Double valor = getDoubleValue();
		// The listener is removed while the text is written back, so this setText does not call
		// validarValor again.
		removeTextChangedListener(textWatcher);
		setText(numberFormat.format(valor));
		// Keeps the caret at the end, so new digits always enter on the right.
		setSelection(getText().toString().length());
		addTextChangedListener(textWatcher);
	}

}
