/*
 * Bank account data object filled from a JSON object. Each of the seven string fields is read in
 * its own try block, so a missing key leaves only that field null while the rest still load.
 * getBankAccountDesc joins bank name, agency and account into one display line, and the remaining
 * getters and setters are plain accessors.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

public class BankAccount {

    private String cd_account_number;
    private String cd_account_digit;
    private String cd_account_type;
    private String mn_bank;
    private String cd_bank;
    private String cd_agency_number;
    private String cd_agency_digit;


    /**
     * A null json leaves every field null, since the NullPointerException on the first access is
     * caught like the others.
     */
    public BankAccount(JSONObject json){
        try {
            this.cd_account_number = json.getString("cd_account_number");
        }catch (Exception ignored){}

        try {
            this.cd_account_digit = json.getString("cd_account_digit");
        }catch (Exception ignored){}

        try {
            this.cd_account_type = json.getString("cd_account_type");
        }catch (Exception ignored){}

        try {
            this.mn_bank = json.getString("mn_bank");
        }catch (Exception ignored){}

        try {
            this.cd_bank = json.getString("cd_bank");
        }catch (Exception ignored){}

        try {
            this.cd_agency_number = json.getString("cd_agency_number");
        }catch (Exception ignored){}

        try {
            this.cd_agency_digit = json.getString("cd_agency_digit");
        }catch (Exception ignored){}
    }
    public String getBankAccountDesc(){
        // Null parts print as the word null; e.g. bank Banco, agency 1234, account 5678, digit 9
        // give "Banco AG: 1234 CONTA: 5678-9". Account type, bank code and agency digit are not
        // included.
        return this.getMn_bank()+ " AG: "+this.getCd_agency_number()+" CONTA: "+this.getCd_account_number()+"-"+this.getCd_account_digit();
    }

    public String getCd_account_number() {
        return cd_account_number;
    }

    public void setCd_account_number(String cd_account_number) {
        this.cd_account_number = cd_account_number;
    }

    public String getCd_account_digit() {
        return cd_account_digit;
    }

    public void setCd_account_digit(String cd_account_digit) {
        this.cd_account_digit = cd_account_digit;
    }

    public String getCd_account_type() {
        return cd_account_type;
    }

    public void setCd_account_type(String cd_account_type) {
        this.cd_account_type = cd_account_type;
    }

    public String getMn_bank() {
        return mn_bank;
    }

    public void setMn_bank(String mn_bank) {
        this.mn_bank = mn_bank;
    }

    public String getCd_bank() {
        return cd_bank;
    }

    public void setCd_bank(String cd_bank) {
        this.cd_bank = cd_bank;
    }

    public String getCd_agency_number() {
        return cd_agency_number;
    }

    public void setCd_agency_number(String cd_agency_number) {
        this.cd_agency_number = cd_agency_number;
    }

    public String getCd_agency_digit() {
        return cd_agency_digit;
    }

    public void setCd_agency_digit(String cd_agency_digit) {
        this.cd_agency_digit = cd_agency_digit;
    }
}
