/*
 * Maps one fixed-income custody record, delivered as a JSON object with named keys, onto private
 * wrapper-typed fields that are read back through plain getters. The constructor reads each key in
 * its own try block. A missing or unconvertible key is logged and leaves only that field null, and
 * the remaining keys are still read. Nothing is validated or computed; each value is stored as the
 * JSON parser converts it.
 */
package br.com.calveria.vo;

import br.com.calveria.util.ValeLog;

import org.json.JSONObject;

public class RendaFixaCustodyVO {
	/**
	 * Double fields are read with getDouble, so either a JSON number or a numeric string fills
	 * them; an absent key or a non-numeric value leaves null.
	 */
	private Double vl_pu_ope;
	private Double vl_pu_ope_2;
	private Double pc_tax;
	/**
	 * id_bond, is_repurchasable, id_con_crk and cpf_cnpj are kept as Double because they are read
	 * with getDouble, so an integral value such as 12 comes back as 12.0.
	 */
	private Double id_bond;
	private Double vl_traded;
	private Double vl_available_virtual;
	private Double vl_iof;
	/**
	 * Integer fields use getInt, which converts a JSON number to int by truncation, so 7.9 would
	 * be stored as 7.
	 */
	private Integer id_customer;
	private Integer id_operation;
	/**
	 * String fields use getString, so the dates dt_vencto, dt_operation and dt_aplic stay as the
	 * raw text received; no date parsing happens here.
	 */
	private String nm_client;
	private Double qt_paper;
	private String nm_issuer;
	private String nm_title;
	private String dt_vencto;
	private Integer id_title;
	private Integer id_inx;
	private Integer id_issuer;
	private Integer id_client;
	private Double is_repurchasable;
	private Double vl_percentual;
	private String issuer;
	private Double qt_traded;
	private Integer id_instrument;
	private Integer id_client_crk;
	private Double vl_ir;
	private Double id_con_crk;
	/**
	 * vl_liq, vl_gross, vl_ir and vl_iof are each stored as delivered; the class never derives one
	 * from another.
	 */
	private Double vl_aplic_lic;
	private String dt_operation;
	private String dt_aplic;
	private String nm_inx;
	private String title_class;
	private Integer id_operation_external;
	private Integer id_contract;
	private String nm_title_2;
	private Double qt_available_virtual;
	private Double cpf_cnpj;
	private Double vl_liq;
	private Double vl_gross;

	public RendaFixaCustodyVO(JSONObject json) {
		// The outer try only logs under a separate tag. Every read below already catches its own
		// Exception, including the NullPointerException thrown when json is null, which leaves
		// every field null.
		try {
			
			try {
				// The order of the reads does not matter, because each block assigns one field on
				// its own; a key can be added or removed without affecting the others.
				this.vl_pu_ope = json
						.getDouble("vl_pu_ope");
			} catch (Exception e) {
				// Each failure is logged under the tag ER with only the exception message, and the
				// constructor goes on, so callers can tell which keys failed only by null checks.
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_pu_ope_2 = json
						.getDouble("vl_pu_ope_2");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.pc_tax = json
						.getDouble("pc_tax");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_bond = json
						.getDouble("id_bond");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_traded = json
						.getDouble("vl_traded");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_available_virtual = json
						.getDouble("vl_available_virtual");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_iof = json
						.getDouble("vl_iof");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				// getInt accepts a numeric string such as "42" as well as a number; anything else
				// leaves id_customer null.
				this.id_customer = json
						.getInt("id_customer");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_operation = json
						.getInt("id_operation");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.nm_client = json
						.getString("nm_client");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.qt_paper = json
						.getDouble("qt_paper");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.nm_issuer = json
						.getString("nm_issuer");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.nm_title = json
						.getString("nm_title");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.dt_vencto = json
						.getString("dt_vencto");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_title = json
						.getInt("id_title");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_inx = json
						.getInt("id_inx");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_issuer = json
						.getInt("id_issuer");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_client = json
						.getInt("id_client");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				// is_repurchasable is read as a number, not a boolean, so a JSON true here fails
				// getDouble and leaves null, and callers compare the Double value.
				this.is_repurchasable = json
						.getDouble("is_repurchasable");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_percentual = json
						.getDouble("vl_percentual");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.issuer = json
						.getString("issuer");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.qt_traded = json
						.getDouble("qt_traded");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_instrument = json
						.getInt("id_instrument");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_client_crk = json
						.getInt("id_client_crk");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_ir = json
						.getDouble("vl_ir");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_con_crk = json
						.getDouble("id_con_crk");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_aplic_lic = json
						.getDouble("vl_aplic_lic");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.dt_operation = json
						.getString("dt_operation");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.dt_aplic = json
						.getString("dt_aplic");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.nm_inx = json
						.getString("nm_inx");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.title_class = json
						.getString("title_class");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_operation_external = json
						.getInt("id_operation_external");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.id_contract = json
						.getInt("id_contract");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.nm_title_2 = json
						.getString("nm_title_2");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.qt_available_virtual = json
						.getDouble("qt_available_virtual");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				// cpf_cnpj holds only a numeric value; text that contains punctuation fails
				// getDouble and leaves null.
				this.cpf_cnpj = json
						.getDouble("cpf_cnpj");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				this.vl_liq = json
						.getDouble("vl_liq");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
			
			try {
				// vl_gross is read last, yet a failure here still leaves every earlier field set,
				// because no block depends on another.
				this.vl_gross = json
						.getDouble("vl_gross");
			} catch (Exception e) {
				ValeLog.e("ER", e.getLocalizedMessage());
			}
		} catch (Exception e) {
			ValeLog.e("Parse RF Custody VO", e.getLocalizedMessage());
		}
	}

	/**
	 * Every getter returns the stored wrapper as it is, so any of them may return null; unboxing a
	 * null into double or int throws NullPointerException.
	 */
	public Double getVl_pu_ope() {
		return vl_pu_ope;
	}

	public Double getVl_pu_ope_2() {
		return vl_pu_ope_2;
	}

	public Double getPc_tax() {
		return pc_tax;
	}

	public Double getId_bond() {
		return id_bond;
	}

	public Double getVl_traded() {
		return vl_traded;
	}

	public Double getVl_available_virtual() {
		return vl_available_virtual;
	}

	public Double getVl_iof() {
		return vl_iof;
	}

	public Integer getId_customer() {
		return id_customer;
	}

	public Integer getId_operation() {
		return id_operation;
	}

	public String getNm_client() {
		return nm_client;
	}

	public Double getQt_paper() {
		return qt_paper;
	}

	public String getNm_issuer() {
		return nm_issuer;
	}

	public String getNm_title() {
		return nm_title;
	}

	public String getDt_vencto() {
		return dt_vencto;
	}

	public Integer getId_title() {
		return id_title;
	}

	public Integer getId_inx() {
		return id_inx;
	}

	public Integer getId_issuer() {
		return id_issuer;
	}

	public Integer getId_client() {
		return id_client;
	}

	public Double getIs_repurchasable() {
		return is_repurchasable;
	}

	public Double getVl_percentual() {
		return vl_percentual;
	}

	public String getIssuer() {
		return issuer;
	}

	public Double getQt_traded() {
		return qt_traded;
	}

	public Integer getId_instrument() {
		return id_instrument;
	}

	public Integer getId_client_crk() {
		return id_client_crk;
	}

	public Double getVl_ir() {
		return vl_ir;
	}

	public Double getId_con_crk() {
		return id_con_crk;
	}

	public Double getVl_aplic_lic() {
		return vl_aplic_lic;
	}

	public String getDt_operation() {
		return dt_operation;
	}

	public String getDt_aplic() {
		return dt_aplic;
	}

	public String getNm_inx() {
		return nm_inx;
	}

	public String getTitle_class() {
		return title_class;
	}

	public Integer getId_operation_external() {
		return id_operation_external;
	}

	public Integer getId_contract() {
		return id_contract;
	}

	public String getNm_title_2() {
		return nm_title_2;
	}

	public Double getQt_available_virtual() {
		return qt_available_virtual;
	}

	public Double getCpf_cnpj() {
		return cpf_cnpj;
	}

	public Double getVl_liq() {
		return vl_liq;
	}

	public Double getVl_gross() {
		return vl_gross;
	}

}
