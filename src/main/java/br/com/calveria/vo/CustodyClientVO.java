/*
 * Builds a client's custody snapshot from a JSON response. The constructor reads LASTUPDATE, then
 * the chart classes and the custody sections under RESULT, and turns each entry into its own value
 * object. Each custody section goes into its own list. All parsing happens in the constructor, and
 * any exception there is caught and logged, so the object can be only partly filled. The getters
 * and setters expose or replace those lists afterwards.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustodyClientVO {

	private List<CustodyPortifolioBovVO> portifolioBov;
	private List<CustodyPortifolioBovTermVO> portifolioBovTerm;
	private List<CustodyPortifolioFundoVO> portifolioFundos;
	private List<CustodyPortifolioRFVO> portifolioRF;
	private List<CustodyPortifolioBMFGoldVO> portifolioGold;
	private List<CustodyPortifolioBovFixVO> portifolioBovFix;
	private List<CustodyOpcoesFlexiveisVO> portifolioOF;
	private Long lastUpdate;
	private List<CustodyPortfolioChartVO> chartPoints;

	/**
	 * Expects a top-level LASTUPDATE number and a RESULT object. Both resultChart and
	 * resultCustodia are optional, and when one is absent its lists stay empty. Inside
	 * resultCustodia, every section key must be present, because getJSONArray throws on a missing
	 * key and stops the parsing of every section after it.
	 */
	public CustodyClientVO(JSONObject dataToConvert) {
		try {
			this.portifolioBov = new ArrayList<CustodyPortifolioBovVO>();
			this.portifolioBovTerm = new ArrayList<CustodyPortifolioBovTermVO>();
			this.portifolioFundos = new ArrayList<CustodyPortifolioFundoVO>();
			this.portifolioRF = new ArrayList<CustodyPortifolioRFVO>();
			this.portifolioGold = new ArrayList<CustodyPortifolioBMFGoldVO>();
			this.portifolioBovFix = new ArrayList<CustodyPortifolioBovFixVO>();
			this.portifolioOF = new ArrayList<CustodyOpcoesFlexiveisVO>();
			// This read comes after the seven custody lists are created but before chartPoints is.
			// If LASTUPDATE is missing or not numeric, the exception jumps to the catch, and
			// chartPoints stays null while the other lists stay empty.
			this.lastUpdate = dataToConvert.getLong("LASTUPDATE");
			this.chartPoints = new ArrayList<CustodyPortfolioChartVO>();

			// Result Data
			JSONObject nodeResult = dataToConvert.getJSONObject("RESULT");

			// PARSE CHART CUSTOMER DATA
			if (nodeResult.has("resultChart")) {
				JSONObject nodeResultCustodia = nodeResult.getJSONObject("resultChart");
				JSONObject nodeClasses = nodeResultCustodia.getJSONObject("classes");
				// Each value under classes becomes one chart point, and the keys themselves are
				// dropped. The list follows the JSONObject's key iteration order, which is not
				// necessarily the order in the source text.
				Iterator<String> keys = nodeClasses.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject chartPoint = nodeClasses.getJSONObject(key);
					CustodyPortfolioChartVO chartVO = new CustodyPortfolioChartVO(chartPoint);
					this.chartPoints.add(chartVO);
				}
			}

			// Sections are parsed in a fixed order: bov, termo, fundos, rendaFixa, bmfOutros,
			// bovespafix, posicflex. A failure in one keeps the entries already added to earlier
			// lists, and all later lists stay empty.
			if (nodeResult.has("resultCustodia")) {
				JSONObject nodeResultCustodia = nodeResult.getJSONObject("resultCustodia");

				// Acoes (Em custódia)
				JSONArray custodiaBov = nodeResultCustodia.getJSONArray("custodia_bov");
				for (int i = 0; i < custodiaBov.length(); i++) {
					// Only the first element of each entry's negociavel array is used. If that
					// array is empty, getJSONObject(0) throws and parsing stops here.
					JSONArray custodiaBovObj = custodiaBov.getJSONObject(i).getJSONArray("negociavel");
					this.portifolioBov.add(new CustodyPortifolioBovVO(custodiaBovObj.getJSONObject(0)));
				}

				// Termo de acoes (Em custódia)
				JSONArray custodiaBovTerm = nodeResultCustodia.getJSONArray("custodia_termo");
				for (int i = 0; i < custodiaBovTerm.length(); i++) {
					JSONObject custodiaBovTermObj = custodiaBovTerm.getJSONObject(i);
					this.portifolioBovTerm.add(new CustodyPortifolioBovTermVO(custodiaBovTermObj));
				}

				// Fundos (Em custódia)
				JSONArray custodiaFundos = nodeResultCustodia.getJSONArray("custodia_fundos");
				for (int i = 0; i < custodiaFundos.length(); i++) {
					JSONObject custodiaFundosObj = custodiaFundos.getJSONObject(i);
					this.portifolioFundos.add(new CustodyPortifolioFundoVO(custodiaFundosObj));
				}

				// Renda fixa (Em custódia)
				JSONArray custodiaRendaFixa = nodeResultCustodia.getJSONArray("custodia_rendaFixa");
				for (int i = 0; i < custodiaRendaFixa.length(); i++) {
					JSONObject custodiaRFObj = custodiaRendaFixa.getJSONObject(i);
					this.portifolioRF.add(new CustodyPortifolioRFVO(custodiaRFObj));
				}

				// BMF outros / Gold (Em custódia)
				JSONArray custodiaGories = nodeResultCustodia.getJSONArray("custodia_bmfOutros");
				for (int i = 0; i < custodiaGories.length(); i++) {
					JSONObject custodiaGoriesObj = custodiaGories.getJSONObject(i);
					this.portifolioGold.add(new CustodyPortifolioBMFGoldVO(custodiaGoriesObj));
				}

				// Writes the whole resultCustodia node to the log at error level before the
				// Bovespa Fix section is read.
				ValeLog.e("RET", nodeResultCustodia.toString());

				// Bovespa Fix (Em custódia)
				JSONArray custodiaFixo = nodeResultCustodia.getJSONArray("custodia_bovespafix");
				ValeLog.e("Ret FIX", custodiaFixo.toString());
				for (int i = 0; i < custodiaFixo.length(); i++) {
					JSONObject custodiaFixoObj = custodiaFixo.getJSONObject(i);
					this.portifolioBovFix.add(new CustodyPortifolioBovFixVO(custodiaFixoObj));
				}

				// Opções Flexiveis (Em custódia)
				JSONArray custodiaOpesFlexiveis = nodeResultCustodia.getJSONArray("custodia_posicflex");
				ValeLog.e("Ret Op Flex", custodiaOpesFlexiveis.toString());
				for (int i = 0; i < custodiaOpesFlexiveis.length(); i++) {
					JSONObject custodiaOpesFlexiveisObj = custodiaOpesFlexiveis.getJSONObject(i);
					this.portifolioOF.add(new CustodyOpcoesFlexiveisVO(custodiaOpesFlexiveisObj));
				}
			}

		} catch (Exception ex) {
			// Every parse error ends up here and is not rethrown, so callers get a normal object.
			// They must check list contents, and possibly a null chartPoints, to tell whether
			// parsing finished.
			ValeLog.e("Erro CCVO", ex.getLocalizedMessage());
		}
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public List<CustodyPortfolioChartVO> getChartPoints() {
		return chartPoints;
	}

	public void setChartPoints(List<CustodyPortfolioChartVO> chartPoints) {
		this.chartPoints = chartPoints;
	}

	/**
	 * Returns the list the constructor filled, not a copy, so changes made through it show in this
	 * object.
	 */
	public List<CustodyPortifolioBovVO> getPortifolioBov() {
		return portifolioBov;
	}

	/**
	 * Replaces the list outright. A null set here will be returned as null by the getter.
	 */
	public void setPortifolioBov(List<CustodyPortifolioBovVO> portifolioBov) {
		this.portifolioBov = portifolioBov;
	}

	public List<CustodyPortifolioBovTermVO> getPortifolioBovTerm() {
		return portifolioBovTerm;
	}

	public void setPortifolioBovTerm(List<CustodyPortifolioBovTermVO> portifolioBovTerm) {
		this.portifolioBovTerm = portifolioBovTerm;
	}

	public List<CustodyPortifolioFundoVO> getPortifolioFundos() {
		return portifolioFundos;
	}

	public void setPortifolioFundos(List<CustodyPortifolioFundoVO> portifolioFundos) {
		this.portifolioFundos = portifolioFundos;
	}

	public List<CustodyPortifolioRFVO> getPortifolioRF() {
		return portifolioRF;
	}

	public void setPortifolioRF(List<CustodyPortifolioRFVO> portifolioRF) {
		this.portifolioRF = portifolioRF;
	}

	public List<CustodyPortifolioBMFGoldVO> getPortifolioGold() {
		return portifolioGold;
	}

	public void setPortifolioGold(List<CustodyPortifolioBMFGoldVO> portifolioGold) {
		this.portifolioGold = portifolioGold;
	}

	public List<CustodyPortifolioBovFixVO> getPortifolioBovFix() {
		return portifolioBovFix;
	}

	public void setPortifolioBovFix(List<CustodyPortifolioBovFixVO> portifolioBovFix) {
		this.portifolioBovFix = portifolioBovFix;
	}

	public List<CustodyOpcoesFlexiveisVO> getPortifolioOF() {
		return portifolioOF;
	}

	/**
	 * Like the other setters, this only swaps the reference and does not parse anything again.
	 */
	public void setPortifolioOF(List<CustodyOpcoesFlexiveisVO> portifolioOF) {
		this.portifolioOF = portifolioOF;
	}

}
