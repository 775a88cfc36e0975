/*
 * Holds one account statement entry, with debit, credit, balance, two date-like values and a
 * description, copied from a JSON object and exposed through getters and setters.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

public class FinanceClienteVO {

    private Double vl_debito;
    private Double vl_credito;
    private Double saldo;
    private Integer dt_liquidacao;
    private Integer dt_reference;
    private String ds_lancto;

    /**
     * Each key is read in its own silent try block: a missing key, a JSON null or a non-numeric
     * value leaves that field null, and a null obj leaves all fields null.
     */
    public FinanceClienteVO(JSONObject obj) {

        try{ this.vl_debito = obj.getDouble("vl_debito" ); }catch (Exception error){}
        try{ this.vl_credito = obj.getDouble("vl_credito" ); }catch (Exception error){}
        try{ this.saldo = obj.getDouble("saldo" ); }catch (Exception error){}
        // getInt truncates a fractional number, e.g. 7.8 is stored as 7.
        try{ this.dt_liquidacao = obj.getInt("dt_liquidacao" ); }catch (Exception error){}
        try{ this.dt_reference = obj.getInt("dt_reference" ); }catch (Exception error){}
        try{ this.ds_lancto = obj.getString("ds_lancto" ); }catch (Exception error){}
    }

    public Double getVl_debito() {
        return vl_debito;
    }

    public void setVl_debito(Double vl_debito) {
        this.vl_debito = vl_debito;
    }

    public Double getVl_credito() {
        return vl_credito;
    }

    public void setVl_credito(Double vl_credito) {
        this.vl_credito = vl_credito;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public Integer getDt_liquidacao() {
        return dt_liquidacao;
    }

    public void setDt_liquidacao(Integer dt_liquidacao) {
        this.dt_liquidacao = dt_liquidacao;
    }

    public Integer getDt_reference() {
        return dt_reference;
    }

    public void setDt_reference(Integer dt_reference) {
        this.dt_reference = dt_reference;
    }

    public String getDs_lancto() {
        return ds_lancto;
    }

    public void setDs_lancto(String ds_lancto) {
        this.ds_lancto = ds_lancto;
    }
}
