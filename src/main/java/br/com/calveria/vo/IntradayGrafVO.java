/*
 * Turns a JSON array of intraday rows into an ordered list of IntradayGrafItemVO points and
 * exposes them as x and y lists for plotting. processJSON reverses the rows, builds each point,
 * and tracks the last timestamp and the close range. For periods 0 and 1 it fills time gaps in
 * 5-minute steps. It then calls completeChart, which pads the series from the session open to the
 * first point and from the last point to the close, using times from the stored tradeDay entry.
 * The range starts from real prices only if setInitMinVlcLosed is called before processJSON.
 */
package br.com.calveria.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.IntradayChart;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;

import com.androidplot.xy.XYPlot;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class IntradayGrafVO {

	private IntradayChart mySimpleXYPlot;
	private XYPlot mySimpleXYPlotBottom;
	private Context context;

	private Long lastTime = null;
	public ArrayList<IntradayGrafItemVO> points = new ArrayList<IntradayGrafItemVO>();

	/**
	 * Starts at 0.0, so with only positive closes the minimum stays 0.0 unless setInitMinVlcLosed
	 * seeds it.
	 */
	private Double minVlcLosed = 0.0;
	private Double maxVlclosed = 0.0;
	private Double initMinVlcLosed;

	public Integer periodoSelecionado = null;

	private String cdStock;

	public IntradayGrafVO() {
	}

	public IntradayGrafVO(Context c) {
		this.context = c;
	}

	public String getCdStock() {
		return cdStock;
	}

	public void setCdStock(String cdStock) {
		this.cdStock = cdStock;
	}

	public int getPeriodoSelecionado() {
		if (periodoSelecionado == null)
			return ValeMobiApplication.chartPeriod;
		else
			return periodoSelecionado;
	}

	public List<Number> getTimestampList() {
		List<Number> result = new ArrayList<Number>();

		for (int i = 0; i < points.size(); i++) {
			// Periods 0 and 1 plot real epoch times; other periods plot the list index, so those
			// points are evenly spaced whatever the gaps between dates.
			if (getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1)
				result.add(points.get(i).timestamps);
			else
				result.add(i);
		}

		return result;
	}

	public List<Number> getVlClosedList() {
		List<Number> result = new ArrayList<Number>();

		for (IntradayGrafItemVO vo : points) {
			result.add(vo.vlClose);
		}

		return result;
	}

	public List<Number> getVolumeList() {
		List<Number> result = new ArrayList<Number>();

		for (IntradayGrafItemVO vo : points) {
			result.add(vo.vlVolume);
		}

		return result;
	}

	public void processJSON(JSONArray istadayGraf) {
		ArrayList<JSONArray> list = new ArrayList<JSONArray>();
		for (int i = 0; i < istadayGraf.length(); i++) {
			// Inserting at index 0 reverses the input, so the last JSON row is processed first.
			list.add(0, istadayGraf.optJSONArray(i));
		}

		for (int i = 0; i < list.size(); i++) {
			JSONArray item = list.get(i);

			IntradayGrafItemVO vo = new IntradayGrafItemVO(item, getPeriodoSelecionado());
			// Rows whose id failed to parse have no timestamp and are dropped.
			if (vo.timestamps == null)
				continue;
			putChartItemInPosition(vo);

			lastTime = vo.timestamps.longValue();

			if (vo.vlClose < minVlcLosed)
				minVlcLosed = vo.vlClose;

			if (vo.vlClose > maxVlclosed) {
				maxVlclosed = vo.vlClose;
			}
		}
		if (getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1)
			completeChart();

	}

	private void putChartItemInPosition(IntradayGrafItemVO item) {
		int insertCount = 1;
		if (getPeriodoSelecionado() == 0 || getPeriodoSelecionado() == 1) {
			if (points.size() > 0) {
				IntradayGrafItemVO last = points.get(points.size() - 1);
				long differ = item.timestamps.longValue() - last.timestamps.longValue();

				// Long division truncates before ceil: a 12-minute gap gives 720000 / 300000 = 2,
				// so one copy of the previous point goes in before the new one.
				insertCount = (int) Math.ceil(differ / (1000 * 60 * 5));

				if (insertCount > 1) {
					for (int i = 1; i < insertCount; i++) {
						IntradayGrafItemVO newItem = new IntradayGrafItemVO(last);
						points.add(newItem);
					}
				}
			}
		}

		points.add(item);
	}

	synchronized private void completeChart() {
		SharedPreferences settings = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
		JSONArray jsonList;
		Date openTimestamp = null;
		Date closeTimestamp = null;
		String tradeDayString = "";
		String openTime;
		String closeTime;
		Long pointTimestamp = null;
		int insertCount;
		int i;

		try {
			jsonList = new JSONArray(settings.getString("tradeDay", ""));

			// salvo o trade day no formato YYYYMMDD
			if (getPeriodoSelecionado() == 0)
				tradeDayString = jsonList.getString(12);
			else
				tradeDayString = jsonList.getString(14);

			// montando o dia e hora de inicio e fim do pregao
			if (getPeriodoSelecionado() == 0) {
				closeTime = tradeDayString + jsonList.getString(7);
				closeTimestamp = getDateFromString(closeTime, "yyyyMMddHHmmss");

				openTime = tradeDayString + jsonList.getString(9);
				openTimestamp = getDateFromString(openTime, "yyyyMMddHHmmss");
			} else {
				closeTime = tradeDayString + jsonList.getString(8);
				closeTimestamp = getDateFromString(closeTime, "yyyyMMddHHmmss");

				openTime = tradeDayString + jsonList.getString(11);
				openTimestamp = getDateFromString(openTime, "yyyyMMddHHmmss");
			}

			// An empty points list throws here, and control goes to the catch below.
			if (points.get(0) != null)
				pointTimestamp = points.get(0).timestamps.longValue();

			if (pointTimestamp != null) {
				long differReverse = pointTimestamp - openTimestamp.getTime();

				// Example: an open at 10:00 and a first point at 10:20 give 4, so fillers at
				// 10:00, 10:05, 10:10 and 10:15 go in front, each priced at getLowest().
				insertCount = (int) Math.ceil(differReverse / (1000 * 60 * 5));

				if (insertCount > 0) {
					for (i = 0; i < insertCount; i++) {
						IntradayGrafItemVO newItem = new IntradayGrafItemVO(Long.valueOf(openTimestamp.getTime() + i * 1000 * 60 * 5), getLowest().doubleValue());
						points.add(i, newItem);
					}
				}
			}

			if (lastTime != null) {
				long differ = closeTimestamp.getTime() - lastTime;
				insertCount = (int) Math.ceil(differ / (1000 * 60 * 5));
				if (insertCount > 0) {
					for (i = 0; i < insertCount; i++) {
						// The first filler repeats lastTime itself; later ones step 5 minutes
						// toward the close.
						IntradayGrafItemVO newItem = new IntradayGrafItemVO(Long.valueOf(lastTime.longValue() + i * 1000 * 60 * 5), getLowest().doubleValue());
						points.add(newItem);
					}
				}
			}

		} catch (Exception e) {
			// A missing tradeDay entry, a short array, or an unparseable time (a null Date whose
			// getTime throws) all end here.
			if (mySimpleXYPlot != null)
				mySimpleXYPlot.clear();
			if (mySimpleXYPlotBottom != null)
				mySimpleXYPlotBottom.clear();
			ValeLog.e("processChartResult", e.getMessage());
		}
	}

	public Double getMinVlcLosed() {
		return minVlcLosed;
	}

	public Double getMaxVlclosed() {
		return maxVlclosed;
	}

	public void setMaxVlclosed(Double maxVlclosed) {
		this.maxVlclosed = maxVlclosed;
	}

	public Double getInitMinVlcLosed() {
		return initMinVlcLosed;
	}

	public void setInitMinVlcLosed(Double initMinVlcLosed) {
		this.initMinVlcLosed = initMinVlcLosed;
		this.minVlcLosed = initMinVlcLosed;
	}

	public Number getLowest() {
		// Puts fillers a tenth of the range below the minimum: a minimum of 10 and a maximum of 20
		// give 9.
		return (minVlcLosed - ((maxVlclosed - minVlcLosed) / 10));
	}

	public Long getLastTime() {
		// Returns the last x value, which is an index for periods other than 0 and 1; throws on an
		// empty list.
		return getTimestampList().get(getTimestampList().size() - 1).longValue();
	}

	public Long getLastTimestamp() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}

	private Date getDateFromString(String dateString, String format) {
		Date result = null;
		DateFormat sourceFormat = new SimpleDateFormat(format);
		try {
			Date date = sourceFormat.parse(dateString);
			result = date;
		} catch (ParseException e) {
			ValeLog.e("getDateFromString", e.getMessage());
		}

		return result;
	}

	public boolean isGraphEmpty() {
		for (IntradayGrafItemVO item : points) {
			// Unboxes vlClose; NaN from a missing field counts as non-zero.
			if (item.vlClose != 0)
				return false;
		}

		return true;
	}

}
