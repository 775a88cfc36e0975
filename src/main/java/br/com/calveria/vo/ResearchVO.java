/*
 * Keeps a set of papers subscribed in real time through the shared DDS connector and pushes each
 * streamed update into the matching PapeisVO. The caller fills the inherited papeis list through
 * setPapeis and then calls subscribe. subscribe snapshots the paper codes in list order and
 * registers this object as the listener for every field in campos. The connector then calls
 * updateLightstreamerItem with the 1-based position of the changed item, and disconnect ends the
 * subscription by the key of the table that subscribe returned.
 */
package br.com.calveria.vo;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.ValeLog;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

public class ResearchVO extends BasicListItemVO implements PapelDDS {

	/**
	 * Read once when the class is initialised, so ValeMobiApplication.ddsConnector must already be
	 * set by then; a later reassignment of that field is not seen here.
	 */
	private static DDSConnector ddsConnector = ValeMobiApplication.ddsConnector;
	private StockTableListener stockTable;
	/**
	 * Codes sent in the last subscribe, in the same order papeis had at that moment; null until
	 * subscribe runs.
	 */
	public String[] codigosPapeis;
	
    // Campos solicitados na assinatura de cada papel
    String[] campos = { "nome",  //0 
			    		"variacao_dia",  //1
			    		"var_fech_anterior",  //2
			    		"preco_ultimo",  //3 
			    		"preco_minimo",  //4 
			    		"preco_medio",  //5 
			    		"preco_maximo",  //6 
			    		"preco_abertura",  //7 
			    		"precoDiaAnt",  //8 
			    		"preco_ajuste_ant",  //9 
			    		"preco_dois_dias_ant",  //10 
			    		"preco_ajuste_dois_dias_ant",  //11 
			    		"tick_size_denominator", 
			    		"volume",
			    		"hora_ultimo",  // hora do último negócio
			    		"qtde_ultimo",  // quantidade do último negócio
			    		// quantidade de negócios
			    		"qtde_negocios",
			    		// quantidade total de papeis negociados no dia
			    		"qtde_papel_negociado",
			    		// quantidade média
			    		"qtMedia",
			    		"compra_valor1",
			    		"compra_valor2",
			    		"compra_valor3",
			    		"compra_valor4",
			    		"compra_valor5",
			    		"compra_qtde1",
			    		"compra_qtde2",
			    		"compra_qtde3",
			    		"compra_qtde4",
			    		"compra_qtde5",
			    		"venda_valor1",
			    		"venda_valor2",
			    		"venda_valor3",
			    		"venda_valor4",
			    		"venda_valor5",
			    		"venda_qtde1",
			    		"venda_qtde2",
			    		"venda_qtde3",
			    		"venda_qtde4",
			    		"venda_qtde5",
			    		"situacao",
			    		"negociacao",
			    		
			    		//informacoes volume
			    		"volume_acumulado_uma_hora",
			    		"volume_medio_dia",
			    		"volume_medio_acumulado_uma_hora",
			    		"volume_uma_hora",
			    		"volume_medio_uma_hora",
			    		//informacoes forca de compra
			    		"relatorio_forca_compra",
			    	    // valores historicos do papel
			    	    "preco_minimo_semana",
			    	    "preco_minimo_mes",
			    	    "preco_minimo_ano",
			    	    "preco_maximo_semana",
			    	    "preco_maximo_mes",
			    	    "preco_maximo_ano",
			    	    "vl_fech_ant_mes",
			    	    "vl_fech_ant_sem",
			    	    "vl_fech_ant_ano",
			    	    // valores historicos do periodo atual
			    	    "preco_minimo_essa_semana",
			    	    "preco_minimo_esse_mes",
			    	    "preco_minimo_esse_ano",
			    	    "preco_maximo_essa_semana",
			    	    "preco_maximo_esse_mes",
			    	    "preco_maximo_esse_ano",
			    	    "vl_fech_ant_esse_mes",
			    	    "vl_fech_ant_essa_sem",
			    	    "vl_fech_ant_esse_ano",
			    	    // datas de ocorrência das informações acima
			    	    "data_preco_minimo_semana",
			    	    "data_preco_minimo_mes",
			    	    "data_preco_minimo_ano",
			    	    "data_preco_maximo_semana",
			    	    "data_preco_maximo_mes",
			    	    "data_preco_maximo_ano",
			    	    // datas de ocorrência do periodo atual
			    	    "data_preco_minimo_essa_semana",
			    	    "data_preco_minimo_esse_mes",
			    	    "data_preco_minimo_esse_ano",
			    	    "data_preco_maximo_essa_semana",
			    	    "data_preco_maximo_esse_mes",
			    	    "data_preco_maximo_esse_ano",
			    		"lotePadrao",
			    		"qtTitulos",
			    		"cdISIN",
			    		"formaCotacao",
			    		"grCotacao",
			    		"dtUltimoNegocio",
			    		"cdIPDRV",
			    		"nuMultQtde",
			    		"hora_pre_abert_grupo",
			    		"hora_fech_grupo",
			    		"congDiretoPreco",
			    		"congDiretoQtde",
								"congDiretoCapital",
			    		"congComumPreco",
			    		"congComumQtde",
			    		"congComumCapital"};
    
	/**
	 * Call after the papers are set, since an empty list subscribes zero items; each call rebuilds
	 * codigosPapeis and replaces stockTable.
	 */
	public void subscribe() {
		
		codigosPapeis = new String[papeis.size()];
		
		for(int i = 0; i < papeis.size(); i++) {
			// Index i here becomes item position i + 1 in updateLightstreamerItem, which is why
			// the codes follow papeis order exactly.
			codigosPapeis[i] = papeis.get(i).codigoPapel;
		}
		
		// Assina em tempo real os papeis listados, no modo "MERGE"
		stockTable = ddsConnector.addSubscription(codigosPapeis,campos,"MERGE", this, true);
	}
	
	public StockTableListener retornoStockTable() {
		
		return stockTable;
	}

	@Override
	public ArrayList<PapeisVO> getPapeis() {
		
		return papeis;
	}

	@Override
	public void setPapeis(ArrayList<PapeisVO> papeis) {
		
		// Appends rather than replaces: calling it twice with the same 3 papers leaves 6 entries,
		// and papers added after subscribe are not in codigosPapeis.
		this.papeis.addAll(papeis);
	}
	
	public void disconnect(DDSConnector connector, StockTableListener table) {
		
		// The two arguments only gate the call; the unsubscribe goes to the shared static
		// connector with the table's key and this listener.
		if(connector != null && table != null) {
			ddsConnector.disconnect(table.tableKey, this);
		}
	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			ItemUpdate update) {
		
		ArrayList<PapeisVO> papeis = this.getPapeis();
		
		if(papeis != null) {
			
			// Positions start at 1, so position 1 maps to index 0; this holds only while papeis
			// keeps its order from subscribe, otherwise an update reaches another paper or get
			// throws IndexOutOfBoundsException.
			PapeisVO papel = papeis.get(itemPos - 1);
			
			if(papel != null) {
				papel.updateFromDDS(update);
			}
		}
	}

	@Override
	public String getName() {
		
		return null;
	}

	@Override
	public PapeisVO getPapel() {
		
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {
		
	}

	@Override
	public String[] getSubscribedItems() {
		
		return this.codigosPapeis;
	}

	@Override
	public void connectionClosedDueLogout() {
		
		ValeLog.i("CONNECTION CLOSED RESEARCHVO", "AQUI . . .");
	}
	
}
