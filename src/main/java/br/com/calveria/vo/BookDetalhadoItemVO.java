/*
 * Holds one entry of a streamed ItemUpdate as raw strings, plus the PapeisVO it belongs to, and
 * orders entries through compareTo. Price leads, descending when sentido is "A" and ascending
 * otherwise. The tie-break depends on the parent's isBMF().
 */
package br.com.calveria.vo;

import com.lightstreamer.client.ItemUpdate;

public class BookDetalhadoItemVO implements Comparable<BookDetalhadoItemVO>{
	
	public PapeisVO papel;
	
	public String key;
	public String command;
	public String sentido;
	public String qtde;
	public String preco;
	public String nome_corretora;
	public String mnemonic;
	public String id_corretora_valemobi;
	public String id_unico;
	public String posicao_original;
	public String timestamp;
	
	/**
	 * Each getValue sits in its own try, so a field name that getValue rejects leaves only that
	 * field null and the rest are still read.
	 */
	public BookDetalhadoItemVO(ItemUpdate itemUpdate, PapeisVO papelPai) {
		super();
		this.papel = papelPai;
		
		try{ this.key = itemUpdate.getValue("key"); }catch(Exception e){ }
		try{ this.command = itemUpdate.getValue("command");  }catch(Exception e){}
		try{ this.sentido = itemUpdate.getValue("sentido");  }catch(Exception e){}
		try{ this.qtde = itemUpdate.getValue("qtde");  }catch(Exception e){}
		try{ this.preco = itemUpdate.getValue("preco");  }catch(Exception e){}
		try{ this.nome_corretora = itemUpdate.getValue("nome_corretora");  }catch(Exception e){}
		try{ this.mnemonic = itemUpdate.getValue("mnemonic");  }catch(Exception e){}
		try{ this.id_corretora_valemobi = itemUpdate.getValue("id_corretora_valemobi");  }catch(Exception e){}
		try{ this.id_unico = itemUpdate.getValue("id_unico");  }catch(Exception e){}
		try{ this.posicao_original = itemUpdate.getValue("posicao_original");  }catch(Exception e){}
		try{ this.timestamp = itemUpdate.getValue("timestamp");  }catch(Exception e){}
		
	}

	/**
	 * Entries without a price sort after priced ones. Ties on price are broken numerically: BMF
	 * entries by posicao_original then id_unico, others by timestamp. Because these compare as numbers, "10"
	 * sorts after "9".
	 */
	@Override
	public int compareTo(BookDetalhadoItemVO objetoAntigo) {
		
		int resultadoComparador = 0;
		
		if(preco == null || objetoAntigo.preco == null){
			if(preco == null && objetoAntigo.preco == null){
				return resultadoComparador;
			}
			return preco == null ? 1 : -1;
		}
		
		// Parsing as doubles puts "9.5" below "10.0", where string order would not; non-numeric
		// text throws NumberFormatException, which compareTo does not catch.
		Double valorAtual = Double.parseDouble(preco);
		Double valorAntigo = Double.parseDouble(objetoAntigo.preco);
		
		// Only this object's papel is checked, so a comparison across papers uses the left-hand
		// entry's rule.
		if(papel.isBMF()){
			
			// BMF entries need numeric posicao_original and id_unico on both sides;
			// Double.parseDouble throws on null or non-numeric text.
			Double posicaoOriginalAtual = Double.parseDouble(posicao_original);
			Double posicaoOriginalAntiga = Double.parseDouble(objetoAntigo.posicao_original);
			
			Double unicoAtual = Double.parseDouble(id_unico);
			Double unicoAntigo = Double.parseDouble(objetoAntigo.id_unico);
			
			if(valorAtual == null || posicaoOriginalAtual == null || unicoAtual == null
				|| valorAntigo == null || posicaoOriginalAntiga == null || unicoAntigo == null){
				return resultadoComparador;
			}
			
			// Sentido "A" ordena pelo preco em ordem decrescente
			if(sentido.equals("A")){
				// Example: this at 10.5, the other at 10.2, sentido "A": 10.2.compareTo(10.5) is
				// negative, so this entry sorts first.
				resultadoComparador = valorAntigo.compareTo(valorAtual);
			}else{
				// Only this entry's sentido is tested; any value other than exactly "A" sorts
				// ascending, and a null sentido throws NullPointerException.
				resultadoComparador = valorAtual.compareTo(valorAntigo);
			}
			
			if(resultadoComparador == 0){
				resultadoComparador = posicaoOriginalAtual.compareTo(posicaoOriginalAntiga);
			}
			
			if(resultadoComparador == 0){
				resultadoComparador = unicoAtual.compareTo(unicoAntigo);
			}
			
		}else{
			
			// Timestamps are parsed before prices are compared, so a missing timestamp throws even
			// when prices differ.
			Double timestampAtual = Double.parseDouble(timestamp);
			Double timestampAntigo = Double.parseDouble(objetoAntigo.timestamp);
			
			if(valorAtual == null
				|| valorAntigo == null){
				return resultadoComparador;
			}
			
			if(sentido.equals("A")){
				resultadoComparador = valorAntigo.compareTo(valorAtual);
			}else{
				resultadoComparador = valorAtual.compareTo(valorAntigo);
			}
			
			if(resultadoComparador == 0){
				resultadoComparador = timestampAtual.compareTo(timestampAntigo);
			}
		}

		return resultadoComparador;
		
	}
}
