/*
 * Builds a value object for one fixed-income custody position from a JSON object. Each key is read
 * in its own try block, so a missing or mistyped key leaves only that field null and logs the
 * exception message, while the remaining fields still load. The repurchase flag is handled
 * differently: it is true only when its key holds the integer 1, and it falls back to false
 * without logging. After construction, getters and setters expose and replace each field as plain
 * values.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class CustodyPortifolioRFVO {

    private String title_class;
    private Double qt_paper;
    private Integer dt_operation;
    private Integer dt_ref;
    private Integer dt_vencto;
    private String nm_inx;
    private Double vl_percentual;
    private Double vl_gross;
    private Double vl_ir;
    private Double vl_iof;
    private Double vl_liq;
    private Double pc_tax;
    private String status;
    private Integer id_instrument;
    private String type;
    private Boolean is_repurchasable;

    /**
     * The inner blocks catch every read failure, including the NullPointerException each read
     * throws when json is null. The outer catch, logged under a different tag, is therefore
     * reached only by an exception the inner catch blocks themselves let out.
     */
    public CustodyPortifolioRFVO(JSONObject json) {
        try {
            try {
                title_class = json.getString("title_class");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }
            try {
                title_class = json.getString("title_class");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }


            try {
                // getDouble fails, leaving the field null, for a JSON null or for text that does
                // not parse as a number.
                qt_paper = json.getDouble("qt_paper");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                // Date-like fields are held as Integer, so they must arrive as plain numbers;
                // getInt truncates a fractional number, e.g. 3.9 becomes 3.
                dt_operation = json.getInt("dt_operation");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            // The field dt_ref is filled from the key "dt_reference", so incoming JSON must use
            // the longer name for this value.
            try {
                dt_ref = json.getInt("dt_reference");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                dt_vencto = json.getInt("dt_vencto");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                nm_inx = json.getString("nm_inx");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                vl_percentual = json.getDouble("vl_percentual");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                vl_gross = json.getDouble("vl_gross");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                vl_ir = json.getDouble("vl_ir");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                vl_iof = json.getDouble("vl_iof");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                vl_liq = json.getDouble("vl_liq");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                pc_tax = json.getDouble("pc_tax");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                status = json.getString("status");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                id_instrument = json.getInt("id_instrument");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                type = json.getString("type");
            } catch (Exception e) {
                ValeLog.e("ER", e.getLocalizedMessage());
            }

            try {
                // Only the integer 1 maps to true; 0, 2, a missing key, or a JSON boolean (which
                // getInt rejects) all end as false.
                is_repurchasable = json.getInt("is_repurchasable") == 1;
            } catch (Exception e) {
                // Unlike the other fields, a failure here stores an explicit false instead of
                // leaving null, and nothing is logged.
                is_repurchasable = false;
            }
        } catch (Exception e) {
            ValeLog.e("FALHOU", e.getLocalizedMessage());
        }
    }


    public Double getPc_tax() {
        return pc_tax;
    }

    public void setPc_tax(Double pc_tax) {
        this.pc_tax = pc_tax;
    }

    public String getTitle_class() {
        return title_class;
    }

    public void setTitle_class(String title_class) {
        this.title_class = title_class;
    }

    public Double getQt_paper() {
        return qt_paper;
    }

    public void setQt_paper(Double qt_paper) {
        this.qt_paper = qt_paper;
    }

    public Integer getDt_operation() {
        return dt_operation;
    }

    public void setDt_operation(Integer dt_operation) {
        this.dt_operation = dt_operation;
    }

    public Integer getDt_ref() {
        return dt_ref;
    }

    public void setDt_ref(Integer dt_ref) {
        this.dt_ref = dt_ref;
    }

    public Integer getDt_vencto() {
        return dt_vencto;
    }

    public void setDt_vencto(Integer dt_vencto) {
        this.dt_vencto = dt_vencto;
    }

    public String getNm_inx() {
        return nm_inx;
    }

    public void setNm_inx(String nm_inx) {
        this.nm_inx = nm_inx;
    }

    public Double getVl_percentual() {
        return vl_percentual;
    }

    public void setVl_percentual(Double vl_percentual) {
        this.vl_percentual = vl_percentual;
    }

    public Double getVl_gross() {
        return vl_gross;
    }

    public void setVl_gross(Double vl_gross) {
        this.vl_gross = vl_gross;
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

    public Double getVl_liq() {
        return vl_liq;
    }

    public void setVl_liq(Double vl_liq) {
        this.vl_liq = vl_liq;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getId_instrument() {
        return id_instrument;
    }

    public void setId_instrument(Integer id_instrument) {
        this.id_instrument = id_instrument;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * After the JSON constructor this normally holds true or false; other getters return null for
     * keys that failed to read.
     */
    public Boolean getIs_repurchasable() {
        return is_repurchasable;
    }

    public void setIs_repurchasable(Boolean is_repurchasable) {
        this.is_repurchasable = is_repurchasable;
    }
}
