/*
 * Holds one watch list: its id, name and flags plus the ordered securities. It turns that list
 * into string arrays of subscription item names, server codes or display codes. The item-name
 * arrays are split by isBMF, and both halves skip empty names. updatePapeis routes a Lightstreamer
 * update to the first security with the same item name, and reorderList rebuilds the list in the
 * order of another list.
 */
package br.com.calveria.vo;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

/**
 * Todo item em uma lista, tem uma ou mais lista de papeis. Essa classe guarda a
 * lista de papeis e outros dados pertinentes a lista em si.
 */
public class BasicListItemVO {

    public int idLista;
    public String listName;
    public Boolean visible; // Se falso, não aparece na lista de listas
    public Boolean isDinamic = false;
    public Boolean isEditable = true;

    /**
     * Starts non-null; setPapeis appends to it, while reorderList replaces it, so a list obtained
     * from getPapeis before a reorder no longer reflects this object.
     */
    protected ArrayList<PapeisVO> papeis = new ArrayList<PapeisVO>();

    /**
     * Unlike the split arrays, empty names are kept, so index i matches getPapeis().get(i).
     */
    public String[] getCodigoPapelDDSArray(){
        String[] array = new String[getPapeis().size()];
        for(int i = 0; i < getPapeis().size(); i++){
            array[i] = getPapeis().get(i).getDDSItemName();
        }
        return array;
    }

    public String[] getCodigoPapelBmfDDSArray(){
        ArrayList<String> bmfPapeis = new ArrayList<String>();
        
        for(int i = 0; i < getPapeis().size(); i++){
            if(getPapeis().get(i).isBMF() == true){
                String ddsItemName = getPapeis().get(i).getDDSItemName(); 
                if(!"".equals(ddsItemName)){
                    bmfPapeis.add(ddsItemName);
                }
            }
        }

        // Order follows getPapeis; with no matching security the result is a zero-length array.
        return (String[])bmfPapeis.toArray(new String[bmfPapeis.size()]);
    }
    
    public String[] getCodigoPapelBovespaDDSArray(){
        ArrayList<String> bovespaPapeis = new ArrayList<String>();
        
        ArrayList<PapeisVO> papeis = getPapeis();
        for(int i = 0; i < papeis.size(); i++){
            PapeisVO papel = papeis.get(i);
            if(papel.isBMF() == false){
                String ddsItemName = papel.getDDSItemName();
                if(!"".equals(ddsItemName)){
                    bovespaPapeis.add(ddsItemName);
                }
            }
        }
        
        return (String[])bovespaPapeis.toArray(new String[bovespaPapeis.size()]);
    }

    /**
     * One entry per security in list order, including null codes.
     */
    public String[] getPapeisIdArray(){
        String[] array = new String[getPapeis().size()];
        for(int i = 0; i < getPapeis().size(); i++){
            array[i] = getPapeis().get(i).codigoPapelServidor;
        }
        return array;
    }

    public String[] getCodigoPapelArray(){
        String[] array = new String[getPapeis().size()];
        for(int i = 0; i < getPapeis().size(); i++){
            array[i] = getPapeis().get(i).codigoPapel;
        }
        return array;
    }
    
    public ArrayList<PapeisVO> getPapeis() {
        return papeis;
    }

    public void setPapeis(ArrayList<PapeisVO> papeis) {
        // Appends rather than replaces, so passing the same list twice duplicates every entry.
        this.papeis.addAll(papeis);
    }

    /**
     * Joins display codes with commas and no trailing comma, e.g. A, B, C give "A,B,C"; an empty
     * list gives "".
     */
    public String toString(){
        String line = "";
        for(int i = 0; i < getPapeis().size(); i++){
            line += getPapeis().get(i).codigoPapel;
            if(i!=getPapeis().size()-1){
                line += ",";
            }
        }
        return line;
    }

    public void updatePapeis(ItemUpdate itemUpdate){
        for (PapeisVO papelVO : getPapeis()) {
            // Only the first security with that item name is updated; if none matches, the update
            // is dropped.
            if(papelVO.getDDSItemName().equals(itemUpdate.getItemName())){
                papelVO.updateFromDDS(itemUpdate);
                break;
            }
        }
    }
    
    /**
     * Reordena os papéis desta lista conforme a ordem da lista recebida.
     * @param sortedPapeis papéis já ordenados
     */
    public void reorderList(ArrayList<PapeisVO> sortedPapeis){
        // For each entry of sortedPapeis, takes the first security here with the same codigoPapel.
        // Securities missing from sortedPapeis are dropped, and a code repeated there adds the
        // same object twice. E.g. [A,B,C] sorted by [C,A] becomes [C,A].
        ArrayList<PapeisVO> resultSet = new ArrayList<PapeisVO>();
        for (PapeisVO papelVO1 : sortedPapeis) {
            for (PapeisVO papelVO2 : papeis) {
                String codigoPapel1 = papelVO1.codigoPapel;
                String codigoPapel2 = papelVO2.codigoPapel;
                if(codigoPapel1.equals(codigoPapel2)){
                    resultSet.add(papelVO2);
                    break;
                }
            }
        }
        papeis = resultSet;
    }
}
