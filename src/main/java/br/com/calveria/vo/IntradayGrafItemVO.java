/*
 * Builds one chart point from a positional JSON row, reading the prices and counts by fixed index
 * and parsing the point id into a Date. A successful parse also fills timestamps, and
 * IntradayGrafVO skips any point whose timestamp stays null. The period picks minute or day
 * precision for that parse, and it falls back to the application-wide chartPeriod when none is
 * passed.
 */
package br.com.calveria.vo;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValeLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class IntradayGrafItemVO {
	/**
	 * Indices into the JSON row that doIntradayGrafItemVO reads; positions in between are not read
	 * here.
	 */
	public static int IDPOINT_POSITION = 1;
	public static int QTTYSHARESTRADED_POSITION = 3;
	public static int VLCLOSE_POSITION = 7;
	public static int VLHIGH_POSITION = 8;
	public static int VLLOW_POSITION = 9;
	public static int VLOPEN_POSITION = 10;
	public static int VLVOLUME_POSITION = 11;

	public Integer periodoSelecionado = null;

	public String idPoint;
	public Date date;
	public Double vlClose;
	public Double vlOpen;
	public Double vlHigh;
	public Double vlLow;
	public int vlVolume;
	public int qttySharesTraded;

	/**
	 * Epoch milliseconds, set only by a successful date parse or by the timestamp constructor, so
	 * null marks a row whose id could not be parsed.
	 */
	public Number timestamps;

	public IntradayGrafItemVO(JSONArray array, int periodoSelecionado) {
		// Set before parsing, because doIntradayGrafItemVO reads the period to choose the date
		// format.
		this.periodoSelecionado = periodoSelecionado;
		doIntradayGrafItemVO(array);
	}

	public IntradayGrafItemVO(JSONArray array) {
		doIntradayGrafItemVO(array);
	}

	/**
	 * Filler point: volume is 0, and open, high and low stay null.
	 */
	public IntradayGrafItemVO(Number timstamps, Double vlClose) {
		this.vlClose = vlClose;
		vlVolume = 0;
		this.timestamps = timstamps;
		date = new Date(timstamps.longValue());
	}

	public IntradayGrafItemVO(IntradayGrafItemVO vo) {
		this.idPoint = vo.idPoint;
		this.date = vo.date;
		this.vlClose = vo.vlClose;
		this.vlVolume = vo.vlVolume;
		this.qttySharesTraded = vo.qttySharesTraded;
		this.vlOpen = vo.vlOpen;
		this.vlHigh = vo.vlHigh;
		this.vlLow = vo.vlLow;
		this.timestamps = vo.timestamps;
	}

	public void doIntradayGrafItemVO(JSONArray array) {
		// optString, optDouble and optInt return "", NaN and 0 for missing positions instead of
		// throwing.
		idPoint = array.optString(IDPOINT_POSITION);
		// periods 0 to 3 carry the time of day in the point id
		if (getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1 || getPeriodoSelecionado() == 2 || getPeriodoSelecionado() == 3)
			date = getDateFromString(idPoint, "yyyyMMddHHmm");
		else
			date = getDateFromString(idPoint, "yyyyMMdd");
		vlClose = array.optDouble(VLCLOSE_POSITION);
		vlVolume = array.optInt(VLVOLUME_POSITION);
		qttySharesTraded = array.optInt(QTTYSHARESTRADED_POSITION);
		vlOpen = array.optDouble(VLOPEN_POSITION);
		vlHigh = array.optDouble(VLHIGH_POSITION);
		vlLow = array.optDouble(VLLOW_POSITION);
	}

	private Date getDateFromString(String dateString, String format) {
		Date result = null;
		DateFormat sourceFormat = new SimpleDateFormat(format);
		try {
			Date date = sourceFormat.parse(dateString);
			this.timestamps = date.getTime();
			result = date;
		} catch (ParseException e) {
			ValeLog.e("getDateFromString", e.getMessage());
		}

		return result;
	}

	@Override
	public String toString()
	{
		return date + " - " + vlClose.doubleValue();
	}

	public int getPeriodoSelecionado() {
		if (periodoSelecionado == null)
			return ValeMobiApplication.chartPeriod;
		else
			return periodoSelecionado;
	}
}
