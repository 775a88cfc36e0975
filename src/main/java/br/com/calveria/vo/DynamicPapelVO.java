/*
 * A stock entry in a dynamic list that carries a numeric valor plus a key, command and list type.
 * Its natural order depends on its own listType.
 */
package br.com.calveria.vo;

public class DynamicPapelVO  extends PapeisVO implements Comparable<DynamicPapelVO>{

	public Double valor;
	public String key;
	public String command;
	public int listType;

    // High lists sort descending by valor, the others ascending
    @Override
    public int compareTo(DynamicPapelVO another) {
        // Only this entry's listType is checked. In a high list, 5.0 against 3.0 returns -1, so
        // 5.0 comes first; a null valor throws NullPointerException on unboxing.
        if(listType == DynamicListItemVO.HIGH_PERCENT || listType == DynamicListItemVO.HIGH_VOLUME || listType == DynamicListItemVO.HIGHPERCENT_WITHOUT_POSITIVE_PREFIX) {
            if (valor < another.valor) {
                return 1;
            } else if (valor > another.valor) {
                return -1;
            } else {
                return 0;
            }
        }else{
            if (valor > another.valor) {
                return 1;
            } else if (valor < another.valor) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
