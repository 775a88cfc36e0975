/*
 * Holds the fields of one alert as parsed by UserAlertService, with a getter and setter for each
 * field and a toString used in its debug log. All fields are boxed types, so each one stays null
 * until its setter is called.
 */
package br.com.calveria.user_alerts.vo;

public class UserAlertVO {

	/**
	 * Codes and descriptions are kept as the server's strings without conversion; each field is
	 * filled from the upper-case JSON key with the same name.
	 */
	private String cdStatus;
	private String cdStock;
	private String cdStrategyPeriod;
	private String cdType;
	private String condition;
	/**
	 * Filled from the DHINSERT key, read as a long.
	 */
	private Long dhInsert;
	private String dsStatus;
	private String dsStrategy;
	private String dsType;
	/**
	 * Boxed Integer, filled through getInt by the service.
	 */
	private Integer idMenu;
	private Integer idStock;
	/**
	 * Long, the same type that cancelUserAlert takes as its id argument.
	 */
	private Long idTradeSystem;
	/**
	 * Kept as a string, not a boolean, because the service reads ISJUSTONEHIT with getString.
	 */
	private String isJustOneHit;
	private Integer seqMenu;
	private String value;
	
	
	public String getCdStatus() {
		return cdStatus;
	}
	public void setCdStatus(String cdStatus) {
		this.cdStatus = cdStatus;
	}
	public String getCdStock() {
		return cdStock;
	}
	public void setCdStock(String cdStock) {
		this.cdStock = cdStock;
	}
	public String getCdStrategyPeriod() {
		return cdStrategyPeriod;
	}
	public void setCdStrategyPeriod(String cdStrategyPeriod) {
		this.cdStrategyPeriod = cdStrategyPeriod;
	}
	public String getCdType() {
		return cdType;
	}
	public void setCdType(String cdType) {
		this.cdType = cdType;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public Long getDhInsert() {
		return dhInsert;
	}
	public void setDhInsert(Long dhInsert) {
		this.dhInsert = dhInsert;
	}
	public String getDsStatus() {
		return dsStatus;
	}
	public void setDsStatus(String dsStatus) {
		this.dsStatus = dsStatus;
	}
	public String getDsStrategy() {
		return dsStrategy;
	}
	public void setDsStrategy(String dsStrategy) {
		this.dsStrategy = dsStrategy;
	}
	public String getDsType() {
		return dsType;
	}
	public void setDsType(String dsType) {
		this.dsType = dsType;
	}
	public Integer getIdMenu() {
		return idMenu;
	}
	public void setIdMenu(Integer idMenu) {
		this.idMenu = idMenu;
	}
	public Integer getIdStock() {
		return idStock;
	}
	public void setIdStock(Integer idStock) {
		this.idStock = idStock;
	}
	public Long getIdTradeSystem() {
		return idTradeSystem;
	}
	public void setIdTradeSystem(Long idTradeSystem) {
		this.idTradeSystem = idTradeSystem;
	}
	public String getIsJustOneHit() {
		return isJustOneHit;
	}
	public void setIsJustOneHit(String isJustOneHit) {
		this.isJustOneHit = isJustOneHit;
	}
	public Integer getSeqMenu() {
		return seqMenu;
	}
	public void setSeqMenu(Integer seqMenu) {
		this.seqMenu = seqMenu;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Prints every field in declaration order, and a null field prints as null, so a partly filled
	 * object still logs.
	 */
	@Override
	public String toString() {
		return "UserAlterVO [cdStatus=" + cdStatus + ", cdStock=" + cdStock
				+ ", cdStrategyPeriod=" + cdStrategyPeriod + ", cdType="
				+ cdType + ", condition=" + condition + ", dhInsert="
				+ dhInsert + ", dsStatus=" + dsStatus + ", dsStrategy="
				+ dsStrategy + ", dsType=" + dsType + ", idMenu=" + idMenu
				+ ", idStock=" + idStock + ", idTradeSystem=" + idTradeSystem
				+ ", isJustOneHit=" + isJustOneHit + ", seqMenu=" + seqMenu
				+ ", value=" + value + "]";
	}
}
