/*
 * Represents one dynamic stock list built from a positional JSON array, holding its name, list id,
 * visibility and feed name. The feed name is mapped once, in the constructor, to a report-type
 * constant; DynamicPapelVO.compareTo checks these constants to choose its sort direction. The
 * list's papers can be appended, removed by code or by index, reordered to match another list, and
 * updated in place from streamed item updates matched by item name. getPapeis hands out a copy, so
 * callers cannot alter the held list through it.
 */
package br.com.calveria.vo;

import android.util.Log;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONArray;

public class DynamicListItemVO extends BasicListItemVO {
    public static final int HIGH_PERCENT = 1;
    public static final int HIGHPERCENT_WITHOUT_POSITIVE_PREFIX = 2;
    public static final int LOW_PERCENT = 3;
    public static final int LOW_PERCENT_WITHOUT_POSITIVE_PREFIX = 4;
    public static final int HIGH_VOLUME = 5;
    public static final int UNDEFINED = 6;

    /**
     * Indexes into the array read by the constructor; the name comes before the id.
     */
    private static final int LISTNAME_POSITION = 0;
    private static final int IDLISTA_POSITION = 1;
    private static final int VISIBLE_POSITION = 2;
    private static final int NMFEED_POSITION = 3;
    public ArrayList<DynamicPapelVO> dynamicPapeis = new ArrayList<DynamicPapelVO>();
    public final String nmFeed;
    public final int reportType;

    public DynamicListItemVO(JSONArray jArr) {
        // The opt readers do not throw on a short array: missing slots give 0, "" and false. A
        // missing feed name therefore ends in UNDEFINED.
        idLista = jArr.optInt(IDLISTA_POSITION);
        listName = jArr.optString(LISTNAME_POSITION);
        visible = jArr.optBoolean(VISIBLE_POSITION);
        nmFeed = jArr.optString(NMFEED_POSITION);

        // Maps the feed name to the report type
        if(nmFeed.equals("DEDO.PAPEL=ALTAACOES") || nmFeed.equals("DEDO.PAPEL=ALTAIBOV")){
            reportType = HIGH_PERCENT;
        }else if(nmFeed.equals("DEDO.PAPEL=COBERTURA-GERAL-MAIOR") || nmFeed.equals("DEDO.PAPEL=COBERTURA-IBOV-MAIOR") ){
            reportType = HIGHPERCENT_WITHOUT_POSITIVE_PREFIX;
        }else if(nmFeed.equals("DEDO.PAPEL=BAIXAACOES") || nmFeed.equals("DEDO.PAPEL=BAIXAIBOV")){
            reportType = LOW_PERCENT;
        }else if(nmFeed.equals("DEDO.PAPEL=COBERTURA-GERAL-MENOR") || nmFeed.equals("DEDO.PAPEL=COBERTURA-IBOV-MENOR")){
            reportType = LOW_PERCENT_WITHOUT_POSITIVE_PREFIX;
        }else if(nmFeed.equals("DEDO.PAPEL=VOLUMEIBOV")){
            reportType = HIGH_VOLUME;
        }else{
            reportType = UNDEFINED;
        }
    }

    /**
     * Removes only the first paper whose codigoPapel matches, then returns at once, so iteration
     * never continues after the list changes.
     */
    public boolean removeItem(PapeisVO papel) {
        for(DynamicPapelVO vo : dynamicPapeis){
            if(vo.codigoPapel.equals(papel.codigoPapel)){
                return dynamicPapeis.remove(vo);
            }
        }

        return false;
    }

    public void addItem(DynamicPapelVO papel){
        dynamicPapeis.add(papel);
    }

    /**
     * An index out of range is reported as false instead of being thrown.
     */
    public boolean removeItem(int position) {
        try {
            dynamicPapeis.remove(position);
        } catch(Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public String toString(){
        // Joins codes with commas and no spaces, e.g. codes A, B and C give "A,B,C"; an empty list
        // gives "".
        String teste = "";
        for(int i = 0; i < dynamicPapeis.size(); i++){
            teste += dynamicPapeis.get(i).codigoPapel;
            if(i != dynamicPapeis.size()-1) {
                teste += ",";
            }
        }
        return teste;
    }

    @Override
    public void updatePapeis(ItemUpdate updateInfo) {
        // Stops at the first paper whose item name equals the update's item name, so within this
        // list only that paper receives the update.
        for(DynamicPapelVO vo : dynamicPapeis){
            if(vo.getDDSItemName().equals(updateInfo.getItemName())){
                vo.updateFromDDS(updateInfo);
                break;
            }
        }
    }

    @Override
    public void reorderList(ArrayList<PapeisVO> orderedPapeis) {
        // Builds the result in the order of orderedPapeis: current [A,B,C] with ordered [C,A]
        // gives [C,A]. Papers absent from orderedPapeis are left out of the new list.
        ArrayList<DynamicPapelVO> ordered = new ArrayList<DynamicPapelVO>();
        for(PapeisVO comp : orderedPapeis)
            for(DynamicPapelVO vo : dynamicPapeis)
                if(comp.codigoPapel.equals(vo.codigoPapel)){
                    ordered.add(vo);
                    break;
                }

        this.dynamicPapeis = ordered;
    }

    @Override
    public ArrayList<PapeisVO> getPapeis() {
        ArrayList<PapeisVO> papelVOs = new ArrayList<PapeisVO>();

        try{
            // Copies into a new list under a lock on the list object held at that moment; an
            // exception is logged and the partial copy is returned.
            synchronized (dynamicPapeis) {
                for (DynamicPapelVO vo : dynamicPapeis) {
                    papelVOs.add(vo);
                }
            }
        } catch (Exception e) {
            Log.e("DynamicListItemVO", "getPapeis: ",e);
        }

        return papelVOs;

    }
}
