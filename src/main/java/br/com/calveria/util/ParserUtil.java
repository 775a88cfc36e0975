/*
 * Converts strings to int, double or Long, returning zero instead of throwing when the input is
 * null or cannot be parsed.
 */
package br.com.calveria.util;

public class ParserUtil {

	/**
	 * An unparsable value such as "12a" raises NumberFormatException, which is caught, so the
	 * method returns 0.
	 */
	public static int parseInteger(String str) {
		int retorno = 0;
		if (str != null && str !="") {
			try {
				retorno = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}

		return	retorno;
	}

	public static double parseDouble(String str) {
		double retorno = 0;
		if (str != null && str !="") {
			try {
				retorno = Double.parseDouble(str);
			} catch (NumberFormatException e) {
			}
		}

		return	retorno;
	}

	/**
	 * Returns a boxed Long, 0 when parsing fails.
	 */
	public static Long parseLong(String str) {
		Long retorno = 0l;
		if (str != null && str !="") {
			try {
				retorno = Long.parseLong(str);
			} catch (NumberFormatException e) {
			}
		}

		return	retorno;
	}

}
