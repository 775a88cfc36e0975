/*
 * Static helpers that format numbers and fixed-position date strings, and that apply a money mask
 * to an edit box where typed digits fill from the right with two decimals. Each number helper
 * builds a new NumberFormatCorrect with a fixed count of fraction digits.
 */
package br.com.calveria.util;

import android.text.TextWatcher;
import android.widget.EditText;

public class FormaterValues
{
	public static String getPercentValue(Double pVariacao)
	{
		// Null gives the fixed literal 0.00% instead of output from the formatter.
		if (pVariacao != null)
			return numeroComDigitos(pVariacao) + "%";
		else
			return "0.00%";
	}

	/**
	 * @param pData
	 *            YYYYMMDD
	 * @return DD/MM/YYYY
	 */
	public static String dataFormatoYYYYMMDD(String pData)
	{
		// Reads characters 7 to 8, 5 to 6 and 1 to 4, so 12345678 gives 78/56/1234. Input shorter
		// than 8 characters throws StringIndexOutOfBoundsException.
		return (pData.substring(6, 8) + "/" + pData.substring(4, 6) + "/" + pData.substring(0, 4));
	}

	/**
	 * @param pData
	 *            YYYYMMDDHHMMSS
	 * @return DD/MM/YY HH:MM:SS
	 */
	public static String dataFormatoYYMMDDHHMMSS(String pData)
	{
		String mHour = "";
		// Input shorter than 14 characters gives an empty string and characters past 14 are
		// ignored. For example, 12345678901234 gives 78/56/34 90:12:34.
		if (pData.length() < 14)
		{
			return "";
		}
		else
		{
			mHour = (pData.substring(6, 8) + "/" + pData.substring(4, 6) + "/" + pData.substring(2, 4) + " ");
			mHour += (pData.substring(8, 10) + ":" + pData.substring(10, 12) + ":" + pData.substring(12, 14));
		}
		return mHour;
	}

	public static Double getDoubleFromMask(String texto)
	{
		String s = "";
		Double d = 0.0;
		// The last two digits become the decimals. "1.234,56" gives 1234.56 and "5" gives 0.05.
		// Digits outside long range fail to parse and give 0.0.
		String num = texto.replaceAll("[^\\d]", "");
		try
		{
			// Parsing as a long drops leading zeros, so 0005 becomes 5. An empty digit string
			// fails to parse and becomes 0.
			s = String.valueOf(Long.parseLong(num));
		}
		catch (Exception e)
		{
			s = "0";
		}
		if (s.length() > 2)
			d = Double.parseDouble(s.substring(0, s.length() - 2) + "." + s.substring(s.length() - 2, s.length()));
		else
			d = Double.parseDouble(s) / 100;
		return d;
	}

	public static void inputValorMask(EditText editText, TextWatcher textWatcher)
	{
		// The watcher is removed so that writing the masked text does not trigger it again.
		if (textWatcher != null)
			editText.removeTextChangedListener(textWatcher);
		// For example, 1,234 gives the digits 1234, which is 12.34, and that is written back with
		// two decimals and the caret at the end.
		editText.setText(FormaterValues.numeroComDigitos(getDoubleFromMask(editText.getText().toString())));
		editText.setSelection(editText.getText().toString().length());
		if (textWatcher != null)
			editText.addTextChangedListener(textWatcher);
	}

	public static void inputValorMaskAplication(EditText editText, TextWatcher textWatcher)
	{
		if (textWatcher != null)
			editText.removeTextChangedListener(textWatcher);
		// Same as inputValorMask, but every "." in the formatted text is removed before it is
		// written back.
		editText.setText(FormaterValues.numeroComDigitos(getDoubleFromMask(editText.getText().toString())).replace(".", ""));
		editText.setSelection(editText.getText().toString().length());
		if (textWatcher != null)
			editText.addTextChangedListener(textWatcher);
	}

	public static String numeroComDigitos(Object obj)
	{
		NumberFormatCorrect format = new NumberFormatCorrect();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(obj);
	}

	public static String numeroComOitoDigitos(Object obj)
	{
		NumberFormatCorrect format = new NumberFormatCorrect();
		format.setMinimumFractionDigits(8);
		// Always eight fraction digits, padding with zeros where needed.
		format.setMaximumFractionDigits(8);
		return format.format(obj);
	}

	public static String numeroFormatado(Object obj)
	{
		NumberFormatCorrect format = new NumberFormatCorrect();
		// No fraction digits, so the output is a whole number.
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(0);
		return format.format(obj);
	}
}
