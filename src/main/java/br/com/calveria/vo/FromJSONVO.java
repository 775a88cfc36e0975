/*
 * Provides helpers that reformat an eight-character date text and read typed values from a
 * JSONObject. When a key is missing or its value cannot convert, they return null (false for the
 * boolean reader) instead of throwing.
 */
package br.com.calveria.vo;

import org.json.JSONObject;

public class FromJSONVO {

    /**
     * Reads positions as four year, two month and two day characters and keeps only the year's
     * last two digits, e.g. "12345678" gives "78/56/34". Shorter input throws
     * StringIndexOutOfBoundsException.
     */
    public String getDateYYYMMDD(String date) {

        String month = date.substring(4, 6);
        String year = date.substring(2, 4);
        String day = date.substring(6, 8);

        return day + "/" + month + "/" + year;
    }

    public Double getDoubleJSON(JSONObject json, String chave){

        try {
            // org.json stores a JSON null as JSONObject.NULL rather than Java null, so it passes
            // this check; getDouble then throws, and the catch returns null.
            if(json.has(chave) && json.get(chave) != null) return json.getDouble(chave);
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public Integer getIntegerJSON(JSONObject json,String chave){

        try {
            if(json.has(chave) && json.get(chave) != null) return json.getInt(chave);
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public Boolean getBooleanJSON(JSONObject json,String chave){

        // A missing or unconvertible value gives false; only 1 gives true, so 2 gives false.
        Integer valor = getIntegerJSON(json,chave);
        if(valor == null) return false;

        return valor == 1;
    }

    public String getStringJSON(JSONObject json, String chave){

        try {
            if(json.has(chave) && json.get(chave) != null) return json.getString(chave);
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public Long getLongJSON(JSONObject json, String chave){

        try {
            if(json.has(chave) && json.get(chave) != null) return json.getLong(chave);
        } catch (Exception e) {
            return null;
        }

        return null;
    }

}
