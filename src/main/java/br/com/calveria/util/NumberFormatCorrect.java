/*
 * Wraps a default-locale NumberFormat so that format truncates values to the maximum fraction
 * digits instead of rounding them, and prints "-" for null. formatLong prints whole numbers, and
 * parse delegates to the wrapped format.
 */
package br.com.calveria.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

public class NumberFormatCorrect {

	private NumberFormat nf;

	public NumberFormatCorrect(){
		nf  = NumberFormat.getInstance();
	}

	public void setMinimumFractionDigits(int i){
		this.nf.setMinimumFractionDigits(i);
	}

	public void setMaximumFractionDigits(int i){
		this.nf.setMaximumFractionDigits(i);
	}

	public String format(Object o){
		if (o != null){
			// An infinite value skips truncation and goes straight to the formatter.
			Double value = Double.parseDouble(o.toString());
			if (!value.isInfinite()) {
				int maximumFractionDigits = nf.getMaximumFractionDigits();

				// Truncation works on the plain decimal string to avoid binary rounding. For
				// example, with 2 digits, "1.239" is cut to "1.23" and shown as 1.23, not rounded
				// to 1.24.
				String valuePP = new BigDecimal(o.toString()).toPlainString();

				// truncate instead of rounding to the maximum fraction digits
				if (valuePP.indexOf(".") != -1) {

					// fim is the end of the kept prefix: the position of the point plus the digit
					// count plus one, capped at the string's length.
					int fim = valuePP.indexOf(".") + maximumFractionDigits + 1;

					if (fim > valuePP.length()) {
						fim = valuePP.length();
					}

					try {

						value = Double.parseDouble(valuePP.substring(0, fim));

					} catch (NumberFormatException e) {
						ValeLog.w("NumberFormatCorrect", e.getMessage());
					}

				} else {

					value = Double.parseDouble(valuePP);

				}
			}

			return nf.format(value);
		}
		return "-";
	}

	/**
	 * Uses its own format with no fraction digits, so the settings on nf do not apply here.
	 */
	public String formatLong(Long o){
		if (o != null) {

			NumberFormat nfFormated = NumberFormat.getInstance();

			nfFormated.setMinimumFractionDigits(0);
			nfFormated.setMaximumFractionDigits(0);

			return nfFormated.format(o);
		}
		return "-";
	}

	public Number parse(String o) throws ParseException {
		return this.nf.parse(o);
	}

}
