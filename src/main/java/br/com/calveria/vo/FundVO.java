/*
 * Builds one fund record from a JSONObject. The constructor pulls each value by key through typed
 * readers inherited from FromJSONVO (getStringJSON, getBooleanJSON, getLongJSON, getIntegerJSON
 * and getDoubleJSON) and stores it through the matching setter. All state lives in the private
 * fields, and every getter and setter pair only reads or writes its field with no check or
 * conversion, so later callers can overwrite anything loaded from JSON. Reading happens in one
 * fixed sequence inside a single try block, and the first exception ends loading, leaving every
 * later field at its default. The two flags is_professional and is_qualified are never read from
 * the JSON and change only through their setters.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class FundVO extends FromJSONVO{
	private String id_target_group;
	private String id_distribution;
	private Boolean is_quote_erosion;
	/**
	 * The only field loaded through getLongJSON; every other number is either Integer or Double.
	 */
	private Long pl_medio;
	/**
	 * Two primitive flags declared together: unlike the Boolean fields they cannot be null and
	 * start as false. The constructor never assigns them, so they stay false until
	 * setIs_professional or setIs_qualified is called.
	 */
	private boolean is_professional, is_qualified;
	private String ds_class_valemobi;
	private String email_warning;
	private Double days_before_pl_adm;
	/**
	 * One of three fields held as Integer, together with hh_end_work and pz_liq_withdraw_wait;
	 * apart from pl_medio, the remaining numeric fields are Double.
	 */
	private Integer id_instrument;
	private Double vl_tax_performance;
	private String nm_dist_sub_class;
	private Boolean is_fund_risk;
	private Boolean is_visible_for_not_carteirista;
	private String ds_business;
	private Double vl_tax_adm_rebate;
	private Boolean is_visible_for_carteirista;
	private String adm_fee_type;
	private Double vl_min_deposit;
	private Integer hh_end_work;
	private Boolean has_document_246;
	private Double hh_end_work_fund;
	private Double hh_max_internal_application;
	private Double no_ano;
	private Double pz_liq_withdraw;
	private Double um_ano;
	/**
	 * Numeric identifiers such as this one and cnpj are held as Double. Integers stay exact only
	 * up to 2^53 (9,007,199,254,740,992), beyond which neighbouring values round to the same
	 * double, and a numeric value keeps no leading zeros.
	 */
	private Double cnpjfund;
	/**
	 * Filled by the constructor's two-step read, which accepts the value either as numeric text or
	 * as a JSON number.
	 */
	private Double risk_level;
	private Boolean is_active;
	private Boolean is_from_minicom;
	private Double dt_fund_start;
	private Double tres_ano_ren;
	private Double id_dist_sub_class;
	private Double vl_tax_entry;
	private Double vl_min_withdraw;
	private Double id_manager;
	private Boolean is_negotiable;
	private Double cnpj;
	private Double vl_tax_adm;
	private Double id_calculation_form;
	private Double vl_min_apli_adc;
	private Boolean has_document_293;
	private Double ind_sharp;
	private Double id_index;
	private Double pz_conv_quote_erosion;
	private Integer pz_liq_withdraw_wait;
	private String nm_fund;
	private Double pz_conv_withdraw;
	private Boolean is_rule_fee_adm_active;
	private Double vl_tax_exit;
	private Boolean has_document_1;
	private String nm_fund_nickname;
	private String trade_name_valemobi;
	private Boolean is_continuous_days;
	private Double dois_ano_ren;
	private Double id_contract;
	private Double number_customers;
	private Double pz_conv_withdraw_wait;
	private Double vl_quote;
	private Double pz_liq_quote_erosion;
	private Double id_dist_class;
	private Double id_category;
	private Boolean is_visible_for_advisor;
	private Double pz_liq_deposit;
	private String name_manager;
	private Double vl_min_apli_ini;
	private Double pz_conv_deposit;
	private String nm_dist_class;
	private Boolean is_fund_qualified;
	private Double vl_net_worth;
	private Double id_withdraw_rule;
	private Double no_mes;
	
	
	/**
	 * Copies values out of jsonObject key by key. Each statement calls one inherited reader and
	 * hands the result to a setter, so any logic later added to a setter would also apply to
	 * loaded data. Nothing is thrown to the caller: an exception from any reader or setter is
	 * caught at the end, and the object comes back holding whatever fields were assigned before
	 * the failure.
	 */
	public FundVO(JSONObject jsonObject) {
		// Statements run top to bottom, and the first exception jumps straight to the empty catch
		// at the end. Example: if the reader for hh_end_work throws, the 17 fields assigned above
		// it keep their values, while has_document_246 and every field after it stay at their
		// defaults.
		try{
			setId_target_group(this.getStringJSON(jsonObject, "id_target_group"));
			setId_distribution(this.getStringJSON(jsonObject, "id_distribution"));
			setIs_quote_erosion(this.getBooleanJSON(jsonObject, "is_quote_erosion"));
			// getLongJSON matches the Long type of pl_medio and its setter, so changing the reader
			// here means changing the field type and the setter with it.
			setPl_medio(this.getLongJSON(jsonObject, "pl_medio"));
			setDs_class_valemobi(this.getStringJSON(jsonObject, "ds_class_valemobi"));
			setEmail_warning(this.getStringJSON(jsonObject, "email_warning")); 
			setDays_before_pl_adm(this.getDoubleJSON(jsonObject, "days_before_pl_adm"));
			setId_instrument(this.getIntegerJSON(jsonObject, "id_instrument"));
			setVl_tax_performance(this.getDoubleJSON(jsonObject, "vl_tax_performance"));
			setNm_dist_sub_class(this.getStringJSON(jsonObject, "nm_dist_sub_class"));
			setIs_fund_risk(this.getBooleanJSON(jsonObject, "is_fund_risk"));
			// The key read here is is_visible_for_not_carterista, which is spelled differently
			// from the field name. A payload must use exactly this key for the field to be filled.
			setIs_visible_for_not_carteirista(this.getBooleanJSON(jsonObject, "is_visible_for_not_carterista"));
			setDs_business(this.getStringJSON(jsonObject, "ds_business"));
			setVl_tax_adm_rebate(this.getDoubleJSON(jsonObject, "vl_tax_adm_rebate"));
			setIs_visible_for_carteirista(this.getBooleanJSON(jsonObject, "is_visible_for_carteirista"));
			setAdm_fee_type (this.getStringJSON(jsonObject, "adm_fee_type"));
			setVl_min_deposit(this.getDoubleJSON(jsonObject, "vl_min_deposit"));
			// hh_end_work goes through getIntegerJSON, while hh_end_work_fund two lines below goes
			// through getDoubleJSON. Changing either field's type means changing its reader on the
			// matching line here as well.
			setHh_end_work(this.getIntegerJSON(jsonObject, "hh_end_work"));
			setHas_document_246(this.getBooleanJSON(jsonObject, "has_document_246"));
			setHh_end_work_fund(this.getDoubleJSON(jsonObject, "hh_end_work_fund"));
			setHh_max_internal_application(this.getDoubleJSON(jsonObject, "hh_max_internal_application"));
			setNo_ano(this.getDoubleJSON(jsonObject, "no_ano"));
			setPz_liq_withdraw(this.getDoubleJSON(jsonObject, "pz_liq_withdraw"));
			setUm_ano(this.getDoubleJSON(jsonObject, "um_ano"));
			setCnpjfund(this.getDoubleJSON(jsonObject, "cnpjfund"));
			
			// risk_level is tried first as text. The result of getStringJSON goes through
			// Double.parseDouble, so "3" becomes 3.0 and "2.5" becomes 2.5. If anything in that
			// line throws, either because the text is not a number or because parseDouble receives
			// null (which throws NullPointerException), the inner catch reads the same key again
			// as a number.
			try{
				setRisk_level(Double.parseDouble(this.getStringJSON(jsonObject, "risk_level")));
			} catch(Exception e){
				// This fallback runs outside the inner try. If getDoubleJSON also throws, the
				// exception reaches the outer catch, and every field from is_active onward is left
				// unset.
				setRisk_level(this.getDoubleJSON(jsonObject, "risk_level"));
			}
			
			setIs_active(this.getBooleanJSON(jsonObject, "is_active"));
			setIs_from_minicom(this.getBooleanJSON(jsonObject, "is_from_minicom"));
			setDt_fund_start(this.getDoubleJSON(jsonObject, "dt_fund_start"));
			setTres_ano_ren(this.getDoubleJSON(jsonObject, "tres_ano_ren"));
			setId_dist_sub_class(this.getDoubleJSON(jsonObject, "id_dist_sub_class"));
			setVl_tax_entry(this.getDoubleJSON(jsonObject, "vl_tax_entry"));
			setVl_min_withdraw(this.getDoubleJSON(jsonObject, "vl_min_withdraw"));
			setId_manager(this.getDoubleJSON(jsonObject, "id_manager"));
			setIs_negotiable(this.getBooleanJSON(jsonObject, "is_negotiable"));
			setCnpj(this.getDoubleJSON(jsonObject, "cnpj"));
			setVl_tax_adm(this.getDoubleJSON(jsonObject, "vl_tax_adm"));
			setId_calculation_form(this.getDoubleJSON(jsonObject, "id_calculation_form"));
			setVl_min_apli_adc(this.getDoubleJSON(jsonObject, "vl_min_apli_adc"));
			setHas_document_293(this.getBooleanJSON(jsonObject, "has_document_293"));
			setInd_sharp(this.getDoubleJSON(jsonObject, "ind_sharp"));
			setId_index(this.getDoubleJSON(jsonObject, "id_index"));
			setPz_conv_quote_erosion(this.getDoubleJSON(jsonObject, "pz_conv_quote_erosion"));
			setPz_liq_withdraw_wait(this.getIntegerJSON(jsonObject, "pz_liq_withdraw_wait"));
			setNm_fund(this.getStringJSON(jsonObject, "nm_fund"));
			setPz_conv_withdraw(this.getDoubleJSON(jsonObject, "pz_conv_withdraw"));
			setIs_rule_fee_adm_active(this.getBooleanJSON(jsonObject, "is_rule_fee_adm_active"));
			setVl_tax_exit(this.getDoubleJSON(jsonObject, "vl_tax_exit"));
			setHas_document_1((this.getBooleanJSON(jsonObject, "has_document_1")));
			setNm_fund_nickname(this.getStringJSON(jsonObject, "nm_fund_nickname"));
			setTrade_name_valemobi(this.getStringJSON(jsonObject, "trade_name_valemobi"));
			setIs_continuous_days(this.getBooleanJSON(jsonObject, "is_continuous_days"));
			setDois_ano_ren(this.getDoubleJSON(jsonObject, "dois_ano_ren"));
			setId_contract(this.getDoubleJSON(jsonObject, "id_contract"));
			setNumber_customers(this.getDoubleJSON(jsonObject, "number_customers"));
			setPz_conv_withdraw_wait(this.getDoubleJSON(jsonObject, "pz_conv_withdraw_wait"));
			setVl_quote(this.getDoubleJSON(jsonObject, "vl_quote"));
			setPz_liq_quote_erosion(this.getDoubleJSON(jsonObject, "pz_liq_quote_erosion"));
			setId_dist_class(this.getDoubleJSON(jsonObject, "id_dist_class"));
			setId_category(this.getDoubleJSON(jsonObject, "id_category"));
			setIs_visible_for_advisor(this.getBooleanJSON(jsonObject, "is_visible_for_advisor"));
			setPz_liq_deposit(this.getDoubleJSON(jsonObject, "pz_liq_deposit"));
			setName_manager(this.getStringJSON(jsonObject, "name_manager"));
			setVl_min_apli_ini(this.getDoubleJSON(jsonObject, "vl_min_apli_ini"));
			setPz_conv_deposit(this.getDoubleJSON(jsonObject, "pz_conv_deposit"));
			setNm_dist_class(this.getStringJSON(jsonObject, "nm_dist_class"));
			setIs_fund_qualified(this.getBooleanJSON(jsonObject, "is_fund_qualified"));
			setVl_net_worth(this.getDoubleJSON(jsonObject, "vl_net_worth"));
			setId_withdraw_rule(this.getDoubleJSON(jsonObject, "id_withdraw_rule"));
			// The last assignment. Reaching it means no reader above threw, apart from the text
			// attempt for risk_level, which has its own catch.
			setNo_mes(this.getDoubleJSON(jsonObject, "no_mes"));
		} catch(Exception e){}
	}

	public Boolean getIs_quote_erosion() {
		return is_quote_erosion;
	}
	/**
	 * Like the other wrapper-typed setters, this stores its argument exactly as given, null
	 * included, and checks no range or format.
	 */
	public void setIs_quote_erosion(Boolean is_quote_erosion) {
		this.is_quote_erosion = is_quote_erosion;
	}
	public Long getPl_medio() {
		return pl_medio;
	}
	/**
	 * Accepts any Long or null; no conversion takes place, so values set here and values loaded
	 * through getLongJSON are indistinguishable afterwards.
	 */
	public void setPl_medio(Long pl_medio) {
		this.pl_medio = pl_medio;
	}
	public String getDs_class_valemobi() {
		return ds_class_valemobi;
	}
	public void setDs_class_valemobi(String ds_class_valemobi) {
		this.ds_class_valemobi = ds_class_valemobi;
	}
	public String getEmail_warning() {
		return email_warning;
	}
	public void setEmail_warning(String email_warning) {
		this.email_warning = email_warning;
	}
	public Double getDays_before_pl_adm() {
		return days_before_pl_adm;
	}
	public void setDays_before_pl_adm(Double days_before_pl_adm) {
		this.days_before_pl_adm = days_before_pl_adm;
	}
	public Integer getId_instrument() {
		return id_instrument;
	}
	public void setId_instrument(Integer id_instrument) {
		this.id_instrument = id_instrument;
	}
	public Double getVl_tax_performance() {
		return vl_tax_performance;
	}
	public void setVl_tax_performance(Double vl_tax_performance) {
		this.vl_tax_performance = vl_tax_performance;
	}
	public String getNm_dist_sub_class() {
		return nm_dist_sub_class;
	}
	public void setNm_dist_sub_class(String nm_dist_sub_class) {
		this.nm_dist_sub_class = nm_dist_sub_class;
	}
	public Boolean getIs_fund_risk() {
		return is_fund_risk;
	}
	public void setIs_fund_risk(Boolean is_fund_risk) {
		this.is_fund_risk = is_fund_risk;
	}
	public Boolean getIs_visible_for_not_carteirista() {
		return is_visible_for_not_carteirista;
	}
	public void setIs_visible_for_not_carteirista(
			Boolean is_visible_for_not_carteirista) {
		this.is_visible_for_not_carteirista = is_visible_for_not_carteirista;
	}
	public String getDs_business() {
		return ds_business;
	}
	public void setDs_business(String ds_business) {
		this.ds_business = ds_business;
	}
	public Double getVl_tax_adm_rebate() {
		return vl_tax_adm_rebate;
	}
	public void setVl_tax_adm_rebate(Double vl_tax_adm_rebate) {
		this.vl_tax_adm_rebate = vl_tax_adm_rebate;
	}
	public Boolean getIs_visible_for_carteirista() {
		return is_visible_for_carteirista;
	}
	public void setIs_visible_for_carteirista(Boolean is_visible_for_carteirista) {
		this.is_visible_for_carteirista = is_visible_for_carteirista;
	}
	public String getAdm_fee_type() {
		return adm_fee_type;
	}
	public void setAdm_fee_type(String adm_fee_type) {
		this.adm_fee_type = adm_fee_type;
	}
	public Double getVl_min_deposit() {
		return vl_min_deposit;
	}
	public void setVl_min_deposit(Double vl_min_deposit) {
		this.vl_min_deposit = vl_min_deposit;
	}
	public Integer getHh_end_work() {
		return hh_end_work;
	}
	public void setHh_end_work(Integer hh_end_work) {
		this.hh_end_work = hh_end_work;
	}
	public Boolean getHas_document_246() {
		return has_document_246;
	}
	public void setHas_document_246(Boolean has_document_246) {
		this.has_document_246 = has_document_246;
	}
	public Double getHh_end_work_fund() {
		return hh_end_work_fund;
	}
	public void setHh_end_work_fund(Double hh_end_work_fund) {
		this.hh_end_work_fund = hh_end_work_fund;
	}
	public Double getHh_max_internal_application() {
		return hh_max_internal_application;
	}
	public void setHh_max_internal_application(Double hh_max_internal_application) {
		this.hh_max_internal_application = hh_max_internal_application;
	}
	public Double getNo_ano() {
		return no_ano;
	}
	public void setNo_ano(Double no_ano) {
		this.no_ano = no_ano;
	}
	public Double getPz_liq_withdraw() {
		return pz_liq_withdraw;
	}
	public void setPz_liq_withdraw(Double pz_liq_withdraw) {
		this.pz_liq_withdraw = pz_liq_withdraw;
	}
	public Double getUm_ano() {
		return um_ano;
	}
	public void setUm_ano(Double um_ano) {
		this.um_ano = um_ano;
	}
	public Double getCnpjfund() {
		return cnpjfund;
	}
	public void setCnpjfund(Double cnpjfund) {
		this.cnpjfund = cnpjfund;
	}
	/**
	 * Returns whichever value the text path or the numeric path produced. It is null if loading
	 * stopped before this field or if both attempts threw.
	 */
	public Double getRisk_level() {
		return risk_level;
	}
	public void setRisk_level(Double risk_level) {
		this.risk_level = risk_level;
	}
	public Boolean getIs_active() {
		return is_active;
	}
	public void setIs_active(Boolean is_active) {
		this.is_active = is_active;
	}
	public Boolean getIs_from_minicom() {
		return is_from_minicom;
	}
	public void setIs_from_minicom(Boolean is_from_minicom) {
		this.is_from_minicom = is_from_minicom;
	}
	public Double getDt_fund_start() {
		return dt_fund_start;
	}
	public void setDt_fund_start(Double dt_fund_start) {
		this.dt_fund_start = dt_fund_start;
	}
	public Double getTres_ano_ren() {
		return tres_ano_ren;
	}
	public void setTres_ano_ren(Double tres_ano_ren) {
		this.tres_ano_ren = tres_ano_ren;
	}
	public Double getId_dist_sub_class() {
		return id_dist_sub_class;
	}
	public void setId_dist_sub_class(Double id_dist_sub_class) {
		this.id_dist_sub_class = id_dist_sub_class;
	}
	public Double getVl_tax_entry() {
		return vl_tax_entry;
	}
	public void setVl_tax_entry(Double vl_tax_entry) {
		this.vl_tax_entry = vl_tax_entry;
	}
	public Double getVl_min_withdraw() {
		return vl_min_withdraw;
	}
	public void setVl_min_withdraw(Double vl_min_withdraw) {
		this.vl_min_withdraw = vl_min_withdraw;
	}
	public Double getId_manager() {
		return id_manager;
	}
	public void setId_manager(Double id_manager) {
		this.id_manager = id_manager;
	}
	public Boolean getIs_negotiable() {
		return is_negotiable;
	}
	public void setIs_negotiable(Boolean is_negotiable) {
		this.is_negotiable = is_negotiable;
	}
	/**
	 * Double.toString uses scientific notation at 10^7 and above, so printing 12345678000195.0
	 * gives 1.2345678000195E13. Format the value explicitly when digits are needed as text.
	 */
	public Double getCnpj() {
		return cnpj;
	}
	public void setCnpj(Double cnpj) {
		this.cnpj = cnpj;
	}
	public Double getVl_tax_adm() {
		return vl_tax_adm;
	}
	public void setVl_tax_adm(Double vl_tax_adm) {
		this.vl_tax_adm = vl_tax_adm;
	}
	public Double getId_calculation_form() {
		return id_calculation_form;
	}
	public void setId_calculation_form(Double id_calculation_form) {
		this.id_calculation_form = id_calculation_form;
	}
	public Double getVl_min_apli_adc() {
		return vl_min_apli_adc;
	}
	public void setVl_min_apli_adc(Double vl_min_apli_adc) {
		this.vl_min_apli_adc = vl_min_apli_adc;
	}
	public Boolean getHas_document_293() {
		return has_document_293;
	}
	public void setHas_document_293(Boolean has_document_293) {
		this.has_document_293 = has_document_293;
	}
	public Double getInd_sharp() {
		return ind_sharp;
	}
	public void setInd_sharp(Double ind_sharp) {
		this.ind_sharp = ind_sharp;
	}
	public Double getId_index() {
		return id_index;
	}
	public void setId_index(Double id_index) {
		this.id_index = id_index;
	}
	public Double getPz_conv_quote_erosion() {
		return pz_conv_quote_erosion;
	}
	public void setPz_conv_quote_erosion(Double pz_conv_quote_erosion) {
		this.pz_conv_quote_erosion = pz_conv_quote_erosion;
	}
	/**
	 * Returns an Integer, while the related pz_conv_withdraw_wait is a Double; callers mixing the
	 * two must unbox and widen, so 3 compares with 3.0.
	 */
	public Integer getPz_liq_withdraw_wait() {
		return pz_liq_withdraw_wait;
	}
	public void setPz_liq_withdraw_wait(Integer pz_liq_withdraw_wait) {
		this.pz_liq_withdraw_wait = pz_liq_withdraw_wait;
	}
	public String getNm_fund() {
		return nm_fund;
	}
	public void setNm_fund(String nm_fund) {
		this.nm_fund = nm_fund;
	}
	public Double getPz_conv_withdraw() {
		return pz_conv_withdraw;
	}
	public void setPz_conv_withdraw(Double pz_conv_withdraw) {
		this.pz_conv_withdraw = pz_conv_withdraw;
	}
	public Boolean getIs_rule_fee_adm_active() {
		return is_rule_fee_adm_active;
	}
	public void setIs_rule_fee_adm_active(Boolean is_rule_fee_adm_active) {
		this.is_rule_fee_adm_active = is_rule_fee_adm_active;
	}
	public Double getVl_tax_exit() {
		return vl_tax_exit;
	}
	public void setVl_tax_exit(Double vl_tax_exit) {
		this.vl_tax_exit = vl_tax_exit;
	}
	public Boolean getHas_document_1() {
		return has_document_1;
	}
	public void setHas_document_1(Boolean has_document_1) {
		this.has_document_1 = has_document_1;
	}
	public String getNm_fund_nickname() {
		return nm_fund_nickname;
	}
	public void setNm_fund_nickname(String nm_fund_nickname) {
		this.nm_fund_nickname = nm_fund_nickname;
	}
	public String getTrade_name_valemobi() {
		return trade_name_valemobi;
	}
	public void setTrade_name_valemobi(String trade_name_valemobi) {
		this.trade_name_valemobi = trade_name_valemobi;
	}
	public Boolean getIs_continuous_days() {
		return is_continuous_days;
	}
	public void setIs_continuous_days(Boolean is_continuous_days) {
		this.is_continuous_days = is_continuous_days;
	}
	public Double getDois_ano_ren() {
		return dois_ano_ren;
	}
	public void setDois_ano_ren(Double dois_ano_ren) {
		this.dois_ano_ren = dois_ano_ren;
	}
	public Double getId_contract() {
		return id_contract;
	}
	public void setId_contract(Double id_contract) {
		this.id_contract = id_contract;
	}
	public Double getNumber_customers() {
		return number_customers;
	}
	public void setNumber_customers(Double number_customers) {
		this.number_customers = number_customers;
	}
	/**
	 * Read with getDoubleJSON, whereas pz_liq_withdraw_wait uses getIntegerJSON, so the same JSON
	 * number arrives as 3.0 here and as 3 there.
	 */
	public Double getPz_conv_withdraw_wait() {
		return pz_conv_withdraw_wait;
	}
	public void setPz_conv_withdraw_wait(Double pz_conv_withdraw_wait) {
		this.pz_conv_withdraw_wait = pz_conv_withdraw_wait;
	}
	public Double getVl_quote() {
		return vl_quote;
	}
	public void setVl_quote(Double vl_quote) {
		this.vl_quote = vl_quote;
	}
	public Double getPz_liq_quote_erosion() {
		return pz_liq_quote_erosion;
	}
	public void setPz_liq_quote_erosion(Double pz_liq_quote_erosion) {
		this.pz_liq_quote_erosion = pz_liq_quote_erosion;
	}
	public Double getId_dist_class() {
		return id_dist_class;
	}
	public void setId_dist_class(Double id_dist_class) {
		this.id_dist_class = id_dist_class;
	}
	public Double getId_category() {
		return id_category;
	}
	public void setId_category(Double id_category) {
		this.id_category = id_category;
	}
	public Boolean getIs_visible_for_advisor() {
		return is_visible_for_advisor;
	}
	public void setIs_visible_for_advisor(Boolean is_visible_for_advisor) {
		this.is_visible_for_advisor = is_visible_for_advisor;
	}
	public Double getPz_liq_deposit() {
		return pz_liq_deposit;
	}
	public void setPz_liq_deposit(Double pz_liq_deposit) {
		this.pz_liq_deposit = pz_liq_deposit;
	}
	public String getName_manager() {
		return name_manager;
	}
	public void setName_manager(String name_manager) {
		this.name_manager = name_manager;
	}
	public Double getVl_min_apli_ini() {
		return vl_min_apli_ini;
	}
	public void setVl_min_apli_ini(Double vl_min_apli_ini) {
		this.vl_min_apli_ini = vl_min_apli_ini;
	}
	public Double getPz_conv_deposit() {
		return pz_conv_deposit;
	}
	public void setPz_conv_deposit(Double pz_conv_deposit) {
		this.pz_conv_deposit = pz_conv_deposit;
	}
	public String getNm_dist_class() {
		return nm_dist_class;
	}
	public void setNm_dist_class(String nm_dist_class) {
		this.nm_dist_class = nm_dist_class;
	}
	public Boolean getIs_fund_qualified() {
		return is_fund_qualified;
	}
	public void setIs_fund_qualified(Boolean is_fund_qualified) {
		this.is_fund_qualified = is_fund_qualified;
	}
	public Double getVl_net_worth() {
		return vl_net_worth;
	}
	public void setVl_net_worth(Double vl_net_worth) {
		this.vl_net_worth = vl_net_worth;
	}
	public Double getId_withdraw_rule() {
		return id_withdraw_rule;
	}
	public void setId_withdraw_rule(Double id_withdraw_rule) {
		this.id_withdraw_rule = id_withdraw_rule;
	}
	public Double getNo_mes() {
		return no_mes;
	}
	public void setNo_mes(Double no_mes) {
		this.no_mes = no_mes;
	}
	/**
	 * Held as a String even though its name starts with id_, as is id_distribution; every other
	 * id_ field is numeric, so code that sorts or compares identifiers has to treat these two as
	 * text.
	 */
	public String getId_target_group() {
		return id_target_group;
	}

	public void setId_target_group(String id_target_group) {
		this.id_target_group = id_target_group;
	}

	/**
	 * Returns a primitive that is false by default and untouched by the constructor, so it
	 * reflects only explicit calls to setIs_professional.
	 */
	public boolean getIs_professional() {
		return is_professional;
	}

	/**
	 * Takes a primitive boolean, so a caller passing a Boolean that is null gets a
	 * NullPointerException from unboxing before this method runs.
	 */
	public void setIs_professional(boolean is_professional) {
		this.is_professional = is_professional;
	}

	/**
	 * Like getIs_professional, this returns false unless setIs_qualified has been called, whatever
	 * the JSON held.
	 */
	public boolean getIs_qualified() {
		return is_qualified;
	}

	/**
	 * Also primitive, with the same null-unboxing rule for Boolean arguments as
	 * setIs_professional.
	 */
	public void setIs_qualified(boolean is_qualified) {
		this.is_qualified = is_qualified;
	}

	/**
	 * id_distribution is read second in the constructor, right after id_target_group, so it is
	 * null if either of the first two reads threw or if its reader returned null.
	 */
	public String getId_distribution() {
		return id_distribution;
	}

	public void setId_distribution(String id_distribution) {
		this.id_distribution = id_distribution;
	}
}
