/*
 * Plain bean holding a sub-sector's type code, code and name together with its sector name;
 * toString returns only the sub-sector name, so anything that prints the object shows that name.
 */
package br.com.calveria.util;

public class SubSetor {
  
  private Integer codigoTipoSubSetor;
  private Integer codigoSubSetor;
  private String nomeSubSetor;
  private String nomeSetor;
  
  public Integer getCodigoTipoSubSetor() {
    return codigoTipoSubSetor;
  }
  
  public void setCodigoTipoSubSetor(Integer codigoTipoSubSetor) {
    this.codigoTipoSubSetor = codigoTipoSubSetor;
  }

  public Integer getCodigoSubSetor() {
    return codigoSubSetor;
  }
  
  public void setCodigoSubSetor(Integer codigoSubSetor) {
    this.codigoSubSetor = codigoSubSetor;
  }
  
  public String getNomeSubSetor() {
    return nomeSubSetor;
  }
  
  public void setNomeSubSetor(String nomeSubSetor) {
    this.nomeSubSetor = nomeSubSetor;
  }
  
  public String getNomeSetor() {
    return nomeSetor;
  }
  
  public void setNomeSetor(String nomeSetor) {
    this.nomeSetor = nomeSetor;
  }
  
  @Override
  public String toString() {
    // Returns null while no name has been set.
    return this.nomeSubSetor;
  }

}
