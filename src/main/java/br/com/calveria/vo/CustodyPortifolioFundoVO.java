/*
 * Builds one fund position from JSON, reading each key in its own try so that a missing or
 * mistyped key leaves only that field null. Failures are swallowed with no log, and a null json
 * skips parsing entirely. One field is filled only through its setter.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

public class CustodyPortifolioFundoVO {

	private String nome;
	private Double qtd_quotes;
	private Double vl_quote;
	private Double vl_posicao_bruta;
	private Double vl_ir;
	private Double vl_iof;
	private Double vl_posicao_liquida;
	private Integer dt_reference;
	private String status;
	private Integer is_permited_withdraw;
	private String id_instrument;
	/**
	 * This key is not among those the constructor reads, so the field stays null until
	 * setVl_certificate_now is called.
	 */
	private Double vl_certificate_now;

	public CustodyPortifolioFundoVO(JSONObject json){
		// With a null argument no field is touched, and every getter returns null, the same result
		// as an empty JSON object gives.
		if( json != null ){
			// Because each try is separate, a missing "vl_ir", for example, leaves vl_ir null
			// while vl_iof and every later field still parse.
			try{ this.nome = json.getString("nome"); }catch (Exception ignore){}
			try{ this.qtd_quotes = json.getDouble("qtd_quotes"); }catch (Exception ignore){}
			try{ this.vl_quote = json.getDouble("vl_quote"); }catch (Exception ignore){}
			try{ this.vl_posicao_bruta = json.getDouble("vl_posicao_bruta"); }catch (Exception ignore){}
			try{ this.vl_ir = json.getDouble("vl_ir"); }catch (Exception ignore){}
			try{ this.vl_iof = json.getDouble("vl_iof"); }catch (Exception ignore){}
			try{ this.vl_posicao_liquida = json.getDouble("vl_posicao_liquida"); }catch (Exception ignore){}
			// getInt casts a fractional number to int, so 5.7 becomes 5.
			try{ this.dt_reference = json.getInt("dt_reference"); }catch (Exception ignore){}
			try{ this.status = json.getString("status"); }catch (Exception ignore){}
			// Stored as an Integer rather than a boolean, so callers compare the number
			// themselves; null means the key was absent or not numeric.
			try{ this.is_permited_withdraw = json.getInt("is_permited_withdraw"); } catch (Exception ignore){}
			try{ this.id_instrument = json.getString("id_instrument"); } catch (Exception ignore){}
		}
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Double getQtd_quotes() {
		return qtd_quotes;
	}

	public void setQtd_quotes(Double qtd_quotes) {
		this.qtd_quotes = qtd_quotes;
	}

	public Double getVl_quote() {
		return vl_quote;
	}

	public void setVl_quote(Double vl_quote) {
		this.vl_quote = vl_quote;
	}

	public Integer getDt_reference() {
		return dt_reference;
	}

	public void setDt_reference(Integer dt_reference) {
		this.dt_reference = dt_reference;
	}

	public Double getVl_posicao_bruta() {
		return vl_posicao_bruta;
	}

	public void setVl_posicao_bruta(Double vl_posicao_bruta) {
		this.vl_posicao_bruta = vl_posicao_bruta;
	}

	public Double getVl_ir() {
		return vl_ir;
	}

	public void setVl_ir(Double vl_ir) {
		this.vl_ir = vl_ir;
	}

	public Double getVl_iof() {
		return vl_iof;
	}

	public void setVl_iof(Double vl_iof) {
		this.vl_iof = vl_iof;
	}

	public Double getVl_posicao_liquida() {
		return vl_posicao_liquida;
	}

	public void setVl_posicao_liquida(Double vl_posicao_liquida) {
		this.vl_posicao_liquida = vl_posicao_liquida;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId_instrument() {
		return id_instrument;
	}

	public void setId_instrument(String id_instrument) {
		this.id_instrument = id_instrument;
	}

	public Double getVl_certificate_now() {
		return vl_certificate_now;
	}

	public void setVl_certificate_now(Double vl_certificate_now) {
		this.vl_certificate_now = vl_certificate_now;
	}

	/**
	 * Returns null when the key was absent or failed to parse, so unboxing the result to int
	 * throws NullPointerException.
	 */
	public Integer getIs_permited_withdraw() {
		return is_permited_withdraw;
	}

	public void setIs_permited_withdraw(Integer is_permited_withdraw) {
		this.is_permited_withdraw = is_permited_withdraw;
	}
}
