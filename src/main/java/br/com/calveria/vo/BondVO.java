/*
 * Builds a flat record of one bond from a JSON response. The constructor takes the first object of
 * the array named by itemInformation and the first object of the "rules" array. It copies their
 * keys into typed fields through the conversion helpers inherited from FromJSONVO. Everything else
 * here is plain getters and setters over those fields. valorSolicitado and quantidadeSolicitada
 * have no JSON key; callers fill them later through their setters.
 */
package br.com.calveria.vo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is a boxed type, so any field the constructor did not reach stays null rather than 0
 * or false, and callers must check for null before unboxing.
 */
public class BondVO extends FromJSONVO{
	
	/**
	 * This field and every one down to dt_maturity_calc is read from detailBond, the first entry
	 * of the itemInformation array. Each uses a key equal to its own name, with
	 * is_visible_for_not_carteirista the only exception.
	 */
	private Double pc_cust;
	private String nm_title;
	private String nm_title_type;
	private Boolean in_ir_free;
	private Double qt_available_provider;
	private String id_bond;
	private Double dt_reference;
	private Boolean is_repurchasable;
	private Double id_index;
	private Double id_instrument;
	private Double tx_cust;
	/**
	 * pz_maturity_normal_day, dt_maturity, id_contract, id_title_type and pz_maturity are Integers
	 * read with getIntegerJSON. Each field's declared type must stay in step with the helper the
	 * constructor calls for it, or the setter call will not compile.
	 */
	private Integer pz_maturity_normal_day;
	private Integer dt_maturity;
	private String nm_index;
	private Boolean is_visible_for_not_carteirista;
	private String ds_bussiness;
	private String cd_isin;
	private Boolean is_virtual;
	private String nm_issuer;
	private Double id_group_crk;
	private Boolean is_visible_for_carteirista;
	private String ds_index;
	private Double vl_pu;
	private Integer id_contract;
	private Double vl_available_virtual;
	private String id_issuer;
	private Double id_time_series;
	private Double qt_traded;
	private Integer id_title_type;
	private Boolean in_iof_free;
	private Boolean is_visible_for_advisor;
	private Double id_item_crk;
	private Double qt_available_virtual;
	private Integer pz_maturity;
	private Boolean is_by_manager_curve;
	private Double vl_initial_application;
	private Boolean in_source;
	private Double vl_available_repurchase_virtual;
	private Double vl_traded;
	private Double cnpj;
	private Boolean is_negotiable;
	/**
	 * The only Long field, read with getLongJSON; it can hold values past Integer.MAX_VALUE
	 * (2147483647), which dt_maturity, an Integer, cannot.
	 */
	private Long dt_maturity_calc;
	
	//Detalhes da rentabilidade
	private Double pc_indexer_max;
	/**
	 * From pc_indexer_max above down to vl_application_ini, values come from rulesBond, the first
	 * entry of the "rules" array, not from the detail object.
	 */
	private Double pc_indexer;
	private Double vl_application_end;
	private Double pc_indexer_recommend;
	private Double pc_indexer_min;
	private Double seq;
	private Double tx_title;
	private Double vl_application_ini;

	/**
	 * valorSolicitado and quantidadeSolicitada are never set by the constructor and stay null
	 * until a caller sets them.
	 */
	private Double valorSolicitado;
	private Integer quantidadeSolicitada;
	
	/**
	 * rootObject must hold a non-empty array under itemInformation and another under "rules".
	 * Otherwise org.json's getJSONArray or getJSONObject(0) throws JSONException, the catch below
	 * absorbs it, and the object comes back with every field null.
	 */
	public BondVO (JSONObject rootObject, String itemInformation){
		try{
			JSONArray bondJSONArray = rootObject.getJSONArray(itemInformation);
			// The rules array is fetched before any setter runs. With itemInformation "bond", a
			// root such as {"bond":[{"pc_cust":1.5}]} that lacks "rules" throws here and leaves
			// pc_cust null along with every other field.
			JSONArray rulesArray = rootObject.getJSONArray("rules");
			// Only index 0 of each array is read; further bond or rule entries are ignored.
			JSONObject detailBond = bondJSONArray.getJSONObject(0);
			JSONObject rulesBond = rulesArray.getJSONObject(0);
			// Each call converts one key through the inherited helper matching the field's type.
			// If any call throws, the catch ends the constructor, so fields set on earlier lines
			// keep their values and all later ones stay null.
			setPc_cust( getDoubleJSON( detailBond, "pc_cust" )); 
			setNm_title( getStringJSON( detailBond, "nm_title" )); 
			setIn_ir_free( getBooleanJSON( detailBond, "in_ir_free" )); 
			setQt_available_provider( getDoubleJSON( detailBond, "qt_available_provider" )); 
			setId_bond( getStringJSON( detailBond, "id_bond" )); 
			setDt_reference( getDoubleJSON( detailBond, "dt_reference" )); 
			setIs_repurchasable( getBooleanJSON( detailBond, "is_repurchasable" )); 
			setId_index( getDoubleJSON( detailBond, "id_index" )); 
			setId_instrument( getDoubleJSON( detailBond, "id_instrument" )); 
			setTx_cust( getDoubleJSON( detailBond, "tx_cust" )); 
			setPz_maturity_normal_day( getIntegerJSON( detailBond, "pz_maturity_normal_day" )); 
			setDt_maturity( getIntegerJSON( detailBond, "dt_maturity" )); 
			setNm_title_type( getStringJSON( detailBond, "nm_title_type" )); 
			setNm_index( getStringJSON( detailBond, "nm_index" )); 
			// Reads the key is_visible_for_non_carteirista into the field named
			// is_visible_for_not_carteirista, the one place where key and field names differ.
			setIs_visible_for_not_carteirista( getBooleanJSON( detailBond, "is_visible_for_non_carteirista" )); 
			setDs_bussiness( getStringJSON( detailBond, "ds_bussiness" )); 
			setCd_isin( getStringJSON( detailBond, "cd_isin" )); 
			setIs_virtual( getBooleanJSON( detailBond, "is_virtual" )); 
			setNm_issuer( getStringJSON( detailBond, "nm_issuer" )); 
			setId_group_crk( getDoubleJSON( detailBond, "id_group_crk" )); 
			setIs_visible_for_carteirista( getBooleanJSON( detailBond, "is_visible_for_carteirista" )); 
			setDs_index( getStringJSON( detailBond, "ds_index" )); 
			setVl_pu( getDoubleJSON( detailBond, "vl_pu" )); 
			setId_contract( getIntegerJSON( detailBond, "id_contract" )); 
			setVl_available_virtual( getDoubleJSON( detailBond, "vl_available_virtual" )); 
			setId_issuer( getStringJSON( detailBond, "id_issuer" )); 
			setId_time_series( getDoubleJSON( detailBond, "id_time_series" )); 
			setQt_traded( getDoubleJSON( detailBond, "qt_traded" )); 
			setId_title_type( getIntegerJSON( detailBond, "id_title_type" )); 
			setIn_iof_free( getBooleanJSON( detailBond, "in_iof_free" )); 
			setIs_visible_for_advisor( getBooleanJSON( detailBond, "is_visible_for_advisor" )); 
			setId_item_crk( getDoubleJSON( detailBond, "id_item_crk" )); 
			setQt_available_virtual( getDoubleJSON( detailBond, "qt_available_virtual" )); 
			setPz_maturity( getIntegerJSON( detailBond, "pz_maturity" )); 
			setIs_by_manager_curve( getBooleanJSON( detailBond, "is_by_manager_curve" )); 
			setVl_initial_application( getDoubleJSON( detailBond, "vl_initial_application" )); 
			setIn_source( getBooleanJSON( detailBond, "in_source" )); 
			setVl_available_repurchase_virtual( getDoubleJSON( detailBond, "vl_available_repurchase_virtual" )); 
			setVl_traded( getDoubleJSON( detailBond, "vl_traded" )); 
			// cnpj is held as a Double, which keeps whole numbers exact only up to 2^53
			// (9007199254740992).
			setCnpj( getDoubleJSON( detailBond, "cnpj" )); 
			setIs_negotiable( getBooleanJSON( detailBond, "is_negotiable" )); 
			setDt_maturity_calc( getLongJSON( detailBond, "dt_maturity_calc" ));
			
			// Rule fields are set only after every detail field, so an exception from here on
			// keeps the full detail set and leaves just the remaining rule fields null.
			setPc_indexer_max( getDoubleJSON( rulesBond, "pc_indexer_max" )); 
			setPc_indexer( getDoubleJSON( rulesBond, "pc_indexer" )); 
			setVl_application_end( getDoubleJSON( rulesBond, "vl_application_end" )); 
			setPc_indexer_recommend( getDoubleJSON( rulesBond, "pc_indexer_recommend" )); 
			setPc_indexer_min( getDoubleJSON( rulesBond, "pc_indexer_min" )); 
			setSeq( getDoubleJSON( rulesBond, "seq" )); 
			setTx_title( getDoubleJSON( rulesBond, "tx_title" )); 
			setVl_application_ini( getDoubleJSON( rulesBond, "vl_application_ini" )); 
			
		}catch( Exception erroConversaoString){
		}
	}

	/**
	 * Returns null when the constructor threw before or during its first setter call, for example
	 * when either array was missing or empty.
	 */
	public Double getPc_cust() {
		return pc_cust;
	}

	/**
	 * Setters store the value as given, with no conversion, range check or null check. The
	 * constructor routes every parsed key through them, so a subclass overriding one changes what
	 * parsing stores.
	 */
	public void setPc_cust(Double pc_cust) {
		this.pc_cust = pc_cust;
	}

	public String getNm_title() {
		return nm_title;
	}

	public void setNm_title(String nm_title) {
		this.nm_title = nm_title;
	}

	public Boolean getIn_ir_free() {
		return in_ir_free;
	}

	public void setIn_ir_free(Boolean in_ir_free) {
		this.in_ir_free = in_ir_free;
	}

	public Double getQt_available_provider() {
		return qt_available_provider;
	}

	public void setQt_available_provider(Double qt_available_provider) {
		this.qt_available_provider = qt_available_provider;
	}

	public String getId_bond() {
		return id_bond;
	}

	public void setId_bond(String id_bond) {
		this.id_bond = id_bond;
	}

	public Double getDt_reference() {
		return dt_reference;
	}

	public void setDt_reference(Double dt_reference) {
		this.dt_reference = dt_reference;
	}

	public Boolean getIs_repurchasable() {
		return is_repurchasable;
	}

	public void setIs_repurchasable(Boolean is_repurchasable) {
		this.is_repurchasable = is_repurchasable;
	}

	public Double getId_index() {
		return id_index;
	}

	public void setId_index(Double id_index) {
		this.id_index = id_index;
	}

	public Double getId_instrument() {
		return id_instrument;
	}

	public void setId_instrument(Double id_instrument) {
		this.id_instrument = id_instrument;
	}

	public Double getTx_cust() {
		return tx_cust;
	}

	public void setTx_cust(Double tx_cust) {
		this.tx_cust = tx_cust;
	}

	public Integer getPz_maturity_normal_day() {
		return pz_maturity_normal_day;
	}

	public void setPz_maturity_normal_day(Integer pz_maturity_normal_day) {
		this.pz_maturity_normal_day = pz_maturity_normal_day;
	}

	/**
	 * dt_maturity is an Integer while dt_maturity_calc is a Long and dt_reference a Double;
	 * unboxing a null result into int throws NullPointerException.
	 */
	public Integer getDt_maturity() {
		return dt_maturity;
	}

	public void setDt_maturity(Integer dt_maturity) {
		this.dt_maturity = dt_maturity;
	}

	public String getNm_title_type() {
		return nm_title_type;
	}

	public void setNm_title_type(String nm_title_type) {
		this.nm_title_type = nm_title_type;
	}

	public String getNm_index() {
		return nm_index;
	}

	public void setNm_index(String nm_index) {
		this.nm_index = nm_index;
	}

	public Boolean getIs_visible_for_not_carteirista() {
		return is_visible_for_not_carteirista;
	}

	public void setIs_visible_for_not_carteirista(
			Boolean is_visible_for_not_carteirista) {
		this.is_visible_for_not_carteirista = is_visible_for_not_carteirista;
	}

	public String getDs_bussiness() {
		return ds_bussiness;
	}

	public void setDs_bussiness(String ds_bussiness) {
		this.ds_bussiness = ds_bussiness;
	}

	public String getCd_isin() {
		return cd_isin;
	}

	public void setCd_isin(String cd_isin) {
		this.cd_isin = cd_isin;
	}

	public Boolean getIs_virtual() {
		return is_virtual;
	}

	public void setIs_virtual(Boolean is_virtual) {
		this.is_virtual = is_virtual;
	}

	public String getNm_issuer() {
		return nm_issuer;
	}

	public void setNm_issuer(String nm_issuer) {
		this.nm_issuer = nm_issuer;
	}

	public Double getId_group_crk() {
		return id_group_crk;
	}

	public void setId_group_crk(Double id_group_crk) {
		this.id_group_crk = id_group_crk;
	}

	public Boolean getIs_visible_for_carteirista() {
		return is_visible_for_carteirista;
	}

	public void setIs_visible_for_carteirista(Boolean is_visible_for_carteirista) {
		this.is_visible_for_carteirista = is_visible_for_carteirista;
	}

	public String getDs_index() {
		return ds_index;
	}

	public void setDs_index(String ds_index) {
		this.ds_index = ds_index;
	}

	public Double getVl_pu() {
		return vl_pu;
	}

	public void setVl_pu(Double vl_pu) {
		this.vl_pu = vl_pu;
	}

	/**
	 * id_contract and id_title_type are Integers, while id_bond and id_issuer are Strings and the
	 * remaining id_ fields are Doubles, so ids must be compared using the matching type.
	 */
	public Integer getId_contract() {
		return id_contract;
	}

	public void setId_contract(Integer id_contract) {
		this.id_contract = id_contract;
	}

	public Double getVl_available_virtual() {
		return vl_available_virtual;
	}

	public void setVl_available_virtual(Double vl_available_virtual) {
		this.vl_available_virtual = vl_available_virtual;
	}

	public String getId_issuer() {
		return id_issuer;
	}

	public void setId_issuer(String id_issuer) {
		this.id_issuer = id_issuer;
	}

	public Double getId_time_series() {
		return id_time_series;
	}

	public void setId_time_series(Double id_time_series) {
		this.id_time_series = id_time_series;
	}

	public Double getQt_traded() {
		return qt_traded;
	}

	public void setQt_traded(Double qt_traded) {
		this.qt_traded = qt_traded;
	}

	public Integer getId_title_type() {
		return id_title_type;
	}

	public void setId_title_type(Integer id_title_type) {
		this.id_title_type = id_title_type;
	}

	public Boolean getIn_iof_free() {
		return in_iof_free;
	}

	public void setIn_iof_free(Boolean in_iof_free) {
		this.in_iof_free = in_iof_free;
	}

	public Boolean getIs_visible_for_advisor() {
		return is_visible_for_advisor;
	}

	public void setIs_visible_for_advisor(Boolean is_visible_for_advisor) {
		this.is_visible_for_advisor = is_visible_for_advisor;
	}

	public Double getId_item_crk() {
		return id_item_crk;
	}

	public void setId_item_crk(Double id_item_crk) {
		this.id_item_crk = id_item_crk;
	}

	public Double getQt_available_virtual() {
		return qt_available_virtual;
	}

	public void setQt_available_virtual(Double qt_available_virtual) {
		this.qt_available_virtual = qt_available_virtual;
	}

	public Integer getPz_maturity() {
		return pz_maturity;
	}

	public void setPz_maturity(Integer pz_maturity) {
		this.pz_maturity = pz_maturity;
	}

	public Boolean getIs_by_manager_curve() {
		return is_by_manager_curve;
	}

	public void setIs_by_manager_curve(Boolean is_by_manager_curve) {
		this.is_by_manager_curve = is_by_manager_curve;
	}

	public Double getVl_initial_application() {
		return vl_initial_application;
	}

	public void setVl_initial_application(Double vl_initial_application) {
		this.vl_initial_application = vl_initial_application;
	}

	public Boolean getIn_source() {
		return in_source;
	}

	public void setIn_source(Boolean in_source) {
		this.in_source = in_source;
	}

	public Double getVl_available_repurchase_virtual() {
		return vl_available_repurchase_virtual;
	}

	public void setVl_available_repurchase_virtual(
			Double vl_available_repurchase_virtual) {
		this.vl_available_repurchase_virtual = vl_available_repurchase_virtual;
	}

	public Double getVl_traded() {
		return vl_traded;
	}

	public void setVl_traded(Double vl_traded) {
		this.vl_traded = vl_traded;
	}

	/**
	 * Returns the Double read from key cnpj, or null if the constructor never reached it.
	 */
	public Double getCnpj() {
		return cnpj;
	}

	public void setCnpj(Double cnpj) {
		this.cnpj = cnpj;
	}

	public Boolean getIs_negotiable() {
		return is_negotiable;
	}

	public void setIs_negotiable(Boolean is_negotiable) {
		this.is_negotiable = is_negotiable;
	}

	/**
	 * Returns the Long read by getLongJSON, or null if parsing stopped earlier.
	 */
	public Long getDt_maturity_calc() {
		return dt_maturity_calc;
	}

	public void setDt_maturity_calc(Long dt_maturity_calc) {
		this.dt_maturity_calc = dt_maturity_calc;
	}

	/**
	 * Rule values below are null whenever the constructor failed anywhere before its rules
	 * section, even if the "rules" object itself was complete.
	 */
	public Double getPc_indexer_max() {
		return pc_indexer_max;
	}

	public void setPc_indexer_max(Double pc_indexer_max) {
		this.pc_indexer_max = pc_indexer_max;
	}

	public Double getPc_indexer() {
		return pc_indexer;
	}

	public void setPc_indexer(Double pc_indexer) {
		this.pc_indexer = pc_indexer;
	}

	public Double getVl_application_end() {
		return vl_application_end;
	}

	public void setVl_application_end(Double vl_application_end) {
		this.vl_application_end = vl_application_end;
	}

	public Double getPc_indexer_recommend() {
		return pc_indexer_recommend;
	}

	public void setPc_indexer_recommend(Double pc_indexer_recommend) {
		this.pc_indexer_recommend = pc_indexer_recommend;
	}

	public Double getPc_indexer_min() {
		return pc_indexer_min;
	}

	public void setPc_indexer_min(Double pc_indexer_min) {
		this.pc_indexer_min = pc_indexer_min;
	}

	public Double getSeq() {
		return seq;
	}

	public void setSeq(Double seq) {
		this.seq = seq;
	}

	public Double getTx_title() {
		return tx_title;
	}

	public void setTx_title(Double tx_title) {
		this.tx_title = tx_title;
	}

	public Double getVl_application_ini() {
		return vl_application_ini;
	}

	public void setVl_application_ini(Double vl_application_ini) {
		this.vl_application_ini = vl_application_ini;
	}

	/**
	 * No JSON key feeds this; it is null until setValorSolicitado is called.
	 */
	public Double getValorSolicitado() {
		return valorSolicitado;
	}

	public void setValorSolicitado(Double valorSolicitado) {
		this.valorSolicitado = valorSolicitado;
	}

	/**
	 * Integer, unlike the Double valorSolicitado; null until setQuantidadeSolicitada is called.
	 */
	public Integer getQuantidadeSolicitada() {
		return quantidadeSolicitada;
	}

	public void setQuantidadeSolicitada(Integer quantidadeSolicitada) {
		this.quantidadeSolicitada = quantidadeSolicitada;
	}

	
}
