/*
 * Holds one transfer entry copied from a JSON object, with each key read in a silent try block so
 * a failed read leaves that field null. Entries order first by a header text built from bank name,
 * agency and account, then by the insertion text. Sorting a list of them therefore groups entries
 * by account, with each group ordered by its dh_insert string.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

public class CustomerTedVo implements Comparable<CustomerTedVo> {
    private String dh_insert;
    private String mn_bank;
    private String cd_agency_outer;
    private String cd_account_outer;
    private Double vl_mov_outer;
    private String tp_status_mov;
    private String dh_dealed;

    /**
     * Failures are discarded without logging, so a missing key and a wrong type look the same
     * afterwards; a null obj leaves every field null.
     */
    public CustomerTedVo(JSONObject obj) {

        try{ this.dh_insert = obj.getString("dh_insert" ); }catch (Exception error){}
        try{ this.mn_bank = obj.getString("mn_bank" ); }catch (Exception error){}
        try{ this.cd_agency_outer = obj.getString("cd_agency_outer" ); }catch (Exception error){}
        try{ this.cd_account_outer = obj.getString("cd_account_outer" ); }catch (Exception error){}
        try{ this.vl_mov_outer = obj.getDouble("vl_mov_outer" ); }catch (Exception error){}
        try{ this.tp_status_mov = obj.getString("tp_status_mov" ); }catch (Exception error){}
        try{ this.dh_dealed = obj.getString("dh_dealed" ); }catch (Exception error){}


    }

    /**
     * Both keys compare as Strings, character by character: header "B   1 10" sorts before "B   1
     * 2" because '1' precedes '2'. Likewise, dh_insert orders by its text rather than by time.
     */
    @Override
    public int compareTo(CustomerTedVo another) {

        if ( this.getHeaderString().equals( another.getHeaderString() ) ) {
            return this.getDh_insert().compareTo( another.getDh_insert() );
        }else{
            return this.getHeaderString().compareTo( another.getHeaderString() );
        }
    }


    public String getHeaderString(){
        String bName = getMn_bank();
        // A null bank name or the literal text "null" becomes empty, so the header starts with
        // spaces and sorts ahead of headers that begin with a letter or digit.
        bName = getMn_bank() == null || getMn_bank().equals(null) || bName.equals("null") ? "" : bName;

        // Bank "X", agency "0001" and account "123" give "X   0001 123"; a null agency or account
        // is appended as the text "null".
        return ( bName + "   " + getCd_agency_outer() + " " + getCd_account_outer() );
    }

    public String getDh_insert() {
        return dh_insert;
    }

    public void setDh_insert(String dh_insert) {
        this.dh_insert = dh_insert;
    }

    public String getMn_bank() {
        return mn_bank;
    }

    public void setMn_bank(String mn_bank) {
        this.mn_bank = mn_bank;
    }

    public String getCd_agency_outer() {
        return cd_agency_outer;
    }

    public void setCd_agency_outer(String cd_agency_outer) {
        this.cd_agency_outer = cd_agency_outer;
    }

    public String getCd_account_outer() {
        return cd_account_outer;
    }

    public void setCd_account_outer(String cd_account_outer) {
        this.cd_account_outer = cd_account_outer;
    }

    public Double getVl_mov_outer() {
        return vl_mov_outer;
    }

    public void setVl_mov_outer(Double vl_mov_outer) {
        this.vl_mov_outer = vl_mov_outer;
    }

    public String getTp_status_mov() {
        return tp_status_mov;
    }

    public void setTp_status_mov(String tp_status_mov) {
        this.tp_status_mov = tp_status_mov;
    }

    public String getDh_dealed() {
        return dh_dealed;
    }

    public void setDh_dealed(String dh_dealed) {
        this.dh_dealed = dh_dealed;
    }
}
