/*
 * Holds one trading order for display, built either from a Lightstreamer ItemUpdate whose fields
 * are addressed by their position in FIELDS, or from a JSONObject whose keys may be lower or upper
 * case. Both constructors and updateOrdemVO fill the raw fields first and parse the creation
 * timestamp as soon as it is set. They then derive three labels: the status text from the shared
 * color table, the order-type label together with isEditable, and the time-in-force label.
 * updateOrdemVO merges a later update into an existing object, keeping the old value wherever the
 * update has none. The display getters format prices with ticksizedenominator fraction digits,
 * defaulting to two, and return "-" when a value is missing or unusable.
 */
package br.com.calveria.vo;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.NumberFormatCorrect;
import br.com.calveria.util.ParserUtil;
import br.com.calveria.util.ValeLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lightstreamer.client.ItemUpdate;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class OrdemVO {

    /**
     * Field names of the streamed order item; the order matters, because getFieldIndex turns a
     * name into its 1-based position here, which is what ItemUpdate.getValue(int) receives, so
     * inserting or reordering entries shifts every lookup.
     */
    public static String[] FIELDS = new String[]{
            "id_ordem",
            "id_investidor",
            "id_corretora",
            "id_conta",
            "id_bolsa",
            "id_papel",
            "cd_papel",
            "side",
            "tipo_ordem",
            "preco_stop",
            "preco",
            "price_average",
            "qtty",
            "qtty_restante",
            "qtty_executada",
            "qtty_minima",
            "max_floor",
            "cd_rejeicao",
            "data_expiracao",
            "canal",
            "ip",
            "dh_criacao",
            "dh_ultima_atualizacao",
            "time_enforce",
            "status_ordem",
            "seq_valemobi",
            "seq_bolsa",
            "hora_expiracao",
            "tp_mensagem",
            "last_price",
            "id_advisor",
            "nm_advisor",
            "personalized_stop_type",//L - STOP LOSS, S - START, H - START SIMULTANEO, G - STOP GAIN/LOSS, NULL - LIMITADA ou DUPLO se houver financeiro
            "personalized_gain_trigger",
            "personalized_gain_price",
            "personalized_loss_trigger",
            "personalized_loss_price",
            "personalized_stop_triggered",
            "personalized_stop_triggered_side",
            "personalized_new_order_scheduled",
            "personalized_cancel_replace_scheduled",
    };

    /**
     * Static and shared by all instances: every call to set_ds_order_status replaces it with the
     * application's list, so it always mirrors the most recent copy taken from
     * ValeMobiApplication.
     */
    public static ArrayList<OrdensColor> ordensColors = new ArrayList<>();

    /**
     * Identifiers, codes and sequence numbers are kept as the raw strings read from the feed or
     * the JSON, with no parsing.
     */
    public String id_order, id_investidor, broker, account, exchange, id_stock,
            cd_stock, side, ord_type, price_average,
            cd_order_reject_reason, expire_date,
            canal, ip, time_in_force, cd_order_status, seq_valemobi, seq_bolsa;
    public Double last_price;
    public Integer order_qty, order_qty_left, order_qty_exec;

    public String id_order_exchange, hora_expiracao, tp_mensagem, stop_px, min_qty, max_floor, dh_creation_time, dh_last_update,
            assessor, personalized_stop_type, personalized_stop_triggered_side, personalized_new_order_scheduled;

    public Integer id_advisor, personalized_stop_triggered, personalized_cancel_replace_scheduled;

    public Double personalized_gain_trigger, personalized_gain_price, personalized_loss_trigger, personalized_loss_price;

    /**
     * Kept as text; getTitle and getPersonalizedPrice parse it with Double.parseDouble only when
     * it is displayed.
     */
    public String price;

    public String ds_order_reject_reason, ds_text, ds_account_type, ds_exchange,
            ds_order_status, ds_order_time_enforce, ds_order_type, id_order_fix_server,
            nm_broker, nm_broker_mnemonic, nu_order;

    public boolean isEditable = false; // editável apenas para stop simples (loss/start) ou limitada

    /**
     * Parsed form of dh_creation_time, set only by createDhCreationDate; it stays null on a new
     * object until one parse succeeds, and getCreationDate and getCreationTime read it.
     */
    public Date dh_creation_timeDate;

    public String ds_time_enforce;

    /**
     * Set only by the JSON constructor; it gives the exact number of fraction digits used by both
     * tickSizeFormated overloads.
     */
    public Integer ticksizedenominator;

    public OrdemVO(){}
    /**
     * Builds the order from a streaming update, reading each value by its position in FIELDS; all
     * raw fields are assigned before the three set_ds_* calls at the end, because those read
     * several fields at once.
     */
    public OrdemVO(ItemUpdate item){

        id_order = item.getValue(getFieldIndex("id_ordem"));
        id_investidor = item.getValue(getFieldIndex("id_investidor"));
        broker = item.getValue(getFieldIndex("id_corretora"));
        account = item.getValue(getFieldIndex("id_conta"));
        exchange = item.getValue(getFieldIndex("id_bolsa"));
        id_stock = item.getValue(getFieldIndex("id_papel"));
        cd_stock = item.getValue(getFieldIndex("cd_papel"));

        // A missing stock code is logged to Crashlytics with the order, stock and account ids,
        // where a null id is written as the word null, and then replaced by an empty string so
        // later concatenations such as getTitle do not print null.
        if (cd_stock == null) {
            String idOrderStr = null == id_order ? "null" : id_order;

            String idStock = null == id_stock ? "null" : id_stock;

            String idConta = null == account ? "null" : account;

            FirebaseCrashlytics.getInstance().log("cd_stock veio null do DDS. Pistas: idStock = " + idStock
                    + " idOrder = " + idOrderStr + " idConta = " + idConta);

            cd_stock = "";
        }

        side = item.getValue(getFieldIndex("side"));
        ord_type = item.getValue(getFieldIndex("tipo_ordem"));

        if (item.getValue(getFieldIndex("preco_stop")) != null) stop_px  = item.getValue(getFieldIndex("preco_stop"));
        if (item.getValue(getFieldIndex("preco")) != null) price = item.getValue(getFieldIndex("preco"));
        if (item.getValue(getFieldIndex("price_average")) != null) price_average = item.getValue(getFieldIndex("price_average"));

        // ParserUtil converts the numeric columns into Integer or Double; the prices stay as
        // strings.
        order_qty = ParserUtil.parseInteger(item.getValue(getFieldIndex("qtty")));
        order_qty_left = ParserUtil.parseInteger(item.getValue(getFieldIndex("qtty_restante")));
        order_qty_exec = ParserUtil.parseInteger(item.getValue(getFieldIndex("qtty_executada")));
        min_qty = item.getValue(getFieldIndex("qtty_minima"));
        max_floor = item.getValue(getFieldIndex("max_floor"));
        cd_order_reject_reason = item.getValue(getFieldIndex("cd_rejeicao"));
        expire_date = item.getValue(getFieldIndex("data_expiracao"));
        canal = item.getValue(getFieldIndex("canal"));
        ip = item.getValue(getFieldIndex("ip"));
        dh_creation_time = item.getValue(getFieldIndex("dh_criacao"));
        // Runs right after dh_creation_time is read, because it parses that field into
        // dh_creation_timeDate.
        createDhCreationDate();
        dh_last_update = item.getValue(getFieldIndex("dh_ultima_atualizacao"));
        time_in_force = item.getValue(getFieldIndex("time_enforce"));
        cd_order_status = item.getValue(getFieldIndex("status_ordem"));
        seq_valemobi = item.getValue(getFieldIndex("seq_valemobi"));
        seq_bolsa = item.getValue(getFieldIndex("seq_bolsa"));
        hora_expiracao = item.getValue(getFieldIndex("hora_expiracao"));
        tp_mensagem = item.getValue(getFieldIndex("tp_mensagem"));
        last_price = ParserUtil.parseDouble(item.getValue(getFieldIndex("last_price")));
        id_advisor = ParserUtil.parseInteger(item.getValue(getFieldIndex("id_advisor")));
        assessor = item.getValue(getFieldIndex("nm_advisor"));
        personalized_stop_type = item.getValue(getFieldIndex("personalized_stop_type"));
        personalized_gain_trigger = ParserUtil.parseDouble(item.getValue(getFieldIndex("personalized_gain_trigger")));
        personalized_gain_price = ParserUtil.parseDouble(item.getValue(getFieldIndex("personalized_gain_price")));
        personalized_loss_trigger = ParserUtil.parseDouble(item.getValue(getFieldIndex("personalized_loss_trigger")));
        personalized_loss_price = ParserUtil.parseDouble(item.getValue(getFieldIndex("personalized_loss_price")));
        personalized_stop_triggered = ParserUtil.parseInteger(item.getValue(getFieldIndex("personalized_stop_triggered")));
        personalized_stop_triggered_side = item.getValue(getFieldIndex("personalized_stop_triggered_side"));
        personalized_new_order_scheduled = item.getValue(getFieldIndex("personalized_new_order_scheduled"));
        personalized_cancel_replace_scheduled = ParserUtil.parseInteger(item.getValue(getFieldIndex("personalized_cancel_replace_scheduled")));

        set_ds_order_status();
        set_ds_order_type();
        set_ds_time_enforce();

    }

    /**
     * Builds the order from a JSON object; most keys go through getString, getInt or getDouble,
     * which try the lower-case key first and then the upper-case one.
     */
    public OrdemVO(JSONObject item){

        cd_order_status = getString(item, "CD_ORDER_STATUS");
        assessor = getString(item, "ASSESSOR");
        id_advisor = getInt(item, "ID_ADVISOR");
        last_price = getDouble(item, "LAST_PRICE");
        stop_px = getString(item, "STOP_PX");
        ord_type = getString(item, "ORD_TYPE");
        // Reads only the upper-case key, and optInt yields 0 when that key is absent.
        personalized_cancel_replace_scheduled = item.optInt("PERSONALIZED_CANCEL_REPLACE_SCHEDULED");
        personalized_gain_price = getDouble(item, "PERSONALIZED_GAIN_PRICE");
        personalized_gain_trigger = getDouble(item, "PERSONALIZED_GAIN_TRIGGER");
        personalized_loss_price = getDouble(item, "PERSONALIZED_LOSS_PRICE");
        personalized_loss_trigger = getDouble(item, "PERSONALIZED_LOSS_TRIGGER");
        personalized_new_order_scheduled = getString(item, "PERSONALIZED_NEW_ORDER_SCHEDULED");
        personalized_stop_triggered = getInt(item, "PERSONALIZED_STOP_TRIGGERED");
        personalized_stop_triggered_side = getString(item, "PERSONALIZED_STOP_TRIGGERED_SIDE");
        personalized_stop_type = getString(item, "PERSONALIZED_STOP_TYPE");
        ds_order_reject_reason = getString(item, "DS_ORDER_REJECT_REASON");
        ds_text = getString(item, "DS_TEXT");
        account = getString(item, "ACCOUNT");
        broker = getString(item, "BROKER");
        cd_order_reject_reason = getString(item, "CD_ORDER_REJECT_REASON");
        cd_stock = getString(item, "CD_STOCK");
        dh_creation_time = getString(item, "DH_CREATION_TIME");
        // Same ordering rule as the streaming constructor: the timestamp must be set before it is
        // parsed.
        createDhCreationDate();
        dh_last_update = getString(item, "DH_LAST_UPDATE");
        ds_account_type = getString(item, "DS_ACCOUNT_TYPE");
        ds_exchange = getString(item, "DS_EXCHANGE");
        ds_order_status = getString(item, "DS_ORDER_STATUS");
        ds_order_time_enforce = getString(item, "DS_ORDER_TIME_ENFORCE");
        ds_order_type = getString(item, "DS_ORDER_TYPE");
        exchange = getString(item, "EXCHANGE");
        expire_date = getString(item, "EXPIRE_DATE");
        id_order = getString(item, "ID_ORDER");
        id_order_fix_server = getString(item, "ID_ORDER_FIX_SERVER");
        id_stock = getString(item, "ID_STOCK");
        nm_broker = getString(item, "NM_BROKER");
        nm_broker_mnemonic = getString(item, "NM_BROKER_MNEMONIC");
        nu_order = getString(item, "NU_ORDER");
        order_qty = getInt(item, "ORDER_QTY");
        order_qty_exec = getInt(item, "ORDER_QTY_EXEC");
        order_qty_left = getInt(item, "ORDER_QTY_LEFT");
        price = getString(item, "PRICE");
        price_average = getString(item, "PRICE_AVERAGE");
        // The same optInt rule applies here. With the key absent, ticksizedenominator stays null,
        // so tickSizeFormated uses the default 2.
        ticksizedenominator = item.has("TICKSIZEDENOMINATOR") ? item.optInt("TICKSIZEDENOMINATOR") : null;
        side = getString(item, "SIDE");
        time_in_force = getString(item, "TIME_IN_FORCE");

        set_ds_order_status();
        set_ds_order_type();
        set_ds_time_enforce();
    }

    /**
     * optString yields an empty string for a missing key, so an empty lower-case value falls
     * through to the upper-case key; when both are missing the result is an empty string rather
     * than null.
     */
    public String getString(JSONObject item, String key) {
        String value = item.optString(key.toLowerCase());

        if(value == null || value.equals("")) {
            value = item.optString(key.toUpperCase());
        }

        return value;
    }

    /**
     * optDouble yields NaN for a missing key, and the result is always a boxed number, never null.
     * A lower-case value of exactly 0 is also treated as missing, so with only {"last_price":0}
     * the upper-case lookup runs and returns NaN.
     */
    public Double getDouble(JSONObject item, String key) {
        Double value = item.optDouble(key.toLowerCase());

        if(value == null || value == 0d || value.isNaN()) {
            value = item.optDouble(key.toUpperCase());
        }

        return value;
    }

    /**
     * optInt yields 0 for a missing key, so 0 triggers the upper-case lookup; when neither key
     * exists the result is 0, which the Integer fields receive instead of null.
     */
    public int getInt(JSONObject item, String key) {
        int value = item.optInt(key.toLowerCase());

        if(value == 0) {
            value = item.optInt(key.toUpperCase());
        }

        return value;
    }

    /**
     * True only when all four legs, the gain and loss prices and the gain and loss triggers, are
     * non-null and strictly positive; NaN from getDouble fails the comparison, so it counts as
     * absent.
     */
    public boolean isSimultaneo() {
        return personalized_gain_price != null && personalized_gain_price > 0
                && personalized_gain_trigger != null && personalized_gain_trigger > 0
                && personalized_loss_price != null && personalized_loss_price > 0
                && personalized_loss_trigger != null && personalized_loss_trigger > 0;
    }

    /**
     * This maps the ord_type code to a label. Codes not listed leave ds_order_type unchanged.
     * isEditable is reset to false here and set to true only for "Limitada" and
     * single-leg stops.
     */
    private void set_ds_order_type() {
        // Returning before the reset means a null ord_type leaves both ds_order_type and
        // isEditable as they were, which matters when updateOrdemVO re-runs this method.
        if(ord_type == null) {
            return;
        }

        isEditable = false;

        if(ord_type.equals("1")) {
            ds_order_type = "Mercado";
        }

        if(ord_type.equals("2")) {
            ds_order_type = "Limitada";
            isEditable = true;
        }

        // Code "4" is a stop order; a positive gain price and gain trigger select the two-leg
        // labels, which never set isEditable, whatever the loss legs hold. For example, a gain
        // price of 10.5, a gain trigger of 10.4 and type "G" give "Stop Gain/Loss".
        if(ord_type.equals("4")) {
            if(personalized_gain_price != null && personalized_gain_price > 0 && personalized_gain_trigger != null && personalized_gain_trigger > 0) {
                if(personalized_stop_type != null && personalized_stop_type.length() > 0) {
                    if(personalized_stop_type.equals("H")) {
                        ds_order_type = "Start Simultâneo";
                    } else if(personalized_stop_type.equals("G")) {
                        ds_order_type = "Stop Gain/Loss";
                    } else {
                        ds_order_type = "Stop Duplo";
                    }
                } else {
                    ds_order_type = "Stop Duplo";
                }
            } else {
                // Without the gain leg this is a single-leg stop and always editable; type "S" is
                // labelled by direction, where side "B" gives "Start ALTA" and any other side
                // gives "Start QUEDA".
                if(personalized_stop_type != null && personalized_stop_type.length() > 0) {
                    if(personalized_stop_type.equals("S")) {
                        if(side.equals("B")) {
                            ds_order_type = "Start ALTA";
                            isEditable = true;
                        } else {
                            ds_order_type = "Start QUEDA";
                            isEditable = true;
                        }
                    } else if(personalized_stop_type.equals("L")) {
                        ds_order_type = "Stop LOSS";
                        isEditable = true;
                    } else {
                        ds_order_type = "Limitada com Stop";
                        isEditable = true;
                    }
                } else {
                    ds_order_type = "Limitada com Stop";
                    isEditable = true;
                }
            }
        }

        if(ord_type.equals("A")) {
            ds_order_type = "On Close";
        }

        if(ord_type.equals("K")) {
            ds_order_type = "A Mercado (Restante Limitada)";
        }

    }

    /**
     * Walks the color table and copies the status text of the first entry whose codigo equals
     * cd_order_status; when nothing matches, ds_order_status keeps its previous value.
     */
    private void set_ds_order_status() {
        ordensColors = ValeMobiApplication.ordensColors;

        for(OrdensColor item : ordensColors) {
            if(cd_order_status.equals(item.codigo)) {
                ds_order_status = item.status;
                break;
            }
        }
    }

    /**
     * Picks the pattern from the text length: 14 characters use the compact pattern, and 19 or
     * more use the dashed pattern after cutting dh_creation_time itself to 19 characters. A
     * 23-character value with milliseconds is stored back as its first 19 characters.
     */
    private void createDhCreationDate() {
        SimpleDateFormat ft = null;
        try {
            if (dh_creation_time.length() == 14) {
                ft = new SimpleDateFormat("yyyyMMddHHmmss");
            } else if (dh_creation_time.length() >= 19) {
                ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dh_creation_time = dh_creation_time.substring(0,19);
            }
            // For any other length, or a null time, ft stays null or the length call fails; the
            // exception is only logged, and dh_creation_timeDate keeps its previous value.
            dh_creation_timeDate = ft.parse(dh_creation_time);
        } catch (Exception e) {
            ValeLog.e("Date Parse fail", e.getMessage());
        }
    }

    /**
     * Needs dh_creation_timeDate to have been parsed, since it is passed straight to format.
     */
    public String getCreationDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(dh_creation_timeDate);
    }

    public String getCreationTime() {
        return new SimpleDateFormat("HH:mm:ss").format(dh_creation_timeDate);
    }

    /**
     * indexOf is 0-based and ItemUpdate positions start at 1, hence the plus one; a name absent
     * from FIELDS gives 0.
     */
    private int getFieldIndex(String field) {
        return Arrays.asList(FIELDS).indexOf(field) + 1;
    }

    /**
     *
     * @param item - ItemUpdate to search for new value
     * @param nameFIELDS - the name of the variable in the update item attributes
     * @param nameVO - the name on the VO of the item to be compared
     * @return the new value from the update, or the current value of the VO field when the update has none
     */
    private String updateItem(ItemUpdate item, String nameFIELDS, String nameVO) {
        String valor = null;
        // The update is read twice: once to see whether it has a value, and once more to take that
        // value.
        boolean inFieldList = item.getValue(getFieldIndex(nameFIELDS)) != null;

        if (inFieldList) {
            valor = item.getValue(getFieldIndex(nameFIELDS));
        } else {
            // keeps the current value of the public field named nameVO
            try {
                // Reflection reads the public field named nameVO, so this name must match a
                // declared field exactly. For Integer or Double fields the cast to String throws
                // ClassCastException, which none of these catches handle; it reaches the caller's
                // empty catch, so the field keeps its old value.
                valor = (String) getClass().getField(nameVO).get(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                // A wrong nameVO is logged, and null is returned, so the caller overwrites the
                // field with null.
                ValeLog.w("updateItem", nameVO);
                e.printStackTrace();
            }
        }

        return valor;
    }

    /**
     * Merges a later update into this order; each assignment has its own try, so a failure in one
     * field leaves that field unchanged and does not stop the others.
     */
    public void updateOrdemVO(ItemUpdate item) {
        ValeLog.i("updateOrdemVO", this.toString());
        ValeLog.i("updateOrdemVO", item.toString());

        try { this.id_order                           = updateItem(item, "id_ordem", "id_order"); } catch (Exception e) { }
        // Read by field name rather than through FIELDS; if this lookup throws, the previous
        // reject reason is kept.
        try { this.ds_order_reject_reason             = item.getValue("ds_reject_reason"); } catch (Exception e) { }
        try { this.id_investidor                      = updateItem(item, "id_investidor", "id_investidor"); } catch (Exception e) { }
        try { this.broker                             = updateItem(item, "id_corretora", "broker"); } catch (Exception e) { }
        try { this.account                            = updateItem(item, "id_conta", "account"); } catch (Exception e) { }
        try { this.exchange                           = updateItem(item, "id_bolsa", "exchange"); } catch (Exception e) { }
        try { this.id_stock                           = updateItem(item, "id_papel", "id_stock"); } catch (Exception e) { }
        try { this.side                               = updateItem(item, "side", "side"); } catch (Exception e) { }
        try { this.ord_type                           = updateItem(item, "tipo_ordem", "ord_type"); } catch (Exception e) { }
        try { this.stop_px                            = updateItem(item, "preco_stop", "stop_px"); } catch (Exception e) { }
        try { this.price                              = updateItem(item, "preco", "price"); } catch (Exception e) { }
        try { this.price_average                      = updateItem(item, "price_average", "price_average"); } catch (Exception e) { }
        try { this.order_qty                          = ParserUtil.parseInteger(updateItem(item, "qtty", "order_qty")); } catch (Exception e) { }
        try { this.order_qty_left                     = ParserUtil.parseInteger(updateItem(item, "qtty_restante", "order_qty_left")); } catch (Exception e) { }
        try { this.order_qty_exec                     = ParserUtil.parseInteger(updateItem(item, "qtty_executada", "order_qty_exec")); } catch (Exception e) { }
        try { this.min_qty                            = updateItem(item, "qtty_minima", "min_qty"); } catch (Exception e) { }
        try { this.max_floor                          = updateItem(item, "max_floor", "max_floor"); } catch (Exception e) { }
        try { this.cd_order_reject_reason             = updateItem(item, "cd_rejeicao", "cd_order_reject_reason"); } catch (Exception e) { }
        try { this.expire_date                        = updateItem(item, "data_expiracao", "expire_date"); } catch (Exception e) { }
        try { this.canal                              = updateItem(item, "canal", "canal"); } catch (Exception e) { }
        try { this.ip                                 = updateItem(item, "ip", "ip"); } catch (Exception e) { }
        // cd_stock is not among the fields assigned here, so the stock code set at construction
        // stays as it was.
        try { this.dh_creation_time                   = updateItem(item, "dh_criacao", "dh_creation_time"); } catch (Exception e) { }
        // Re-parses the timestamp right after it may have changed; this call sits outside any try,
        // but createDhCreationDate catches its own failures.
        createDhCreationDate();
        try { this.dh_last_update                     = updateItem(item, "dh_ultima_atualizacao", "dh_last_update"); } catch (Exception e) { }
        try { this.time_in_force                      = updateItem(item, "time_enforce", "time_in_force"); } catch (Exception e) { }
        try { this.cd_order_status                    = updateItem(item, "status_ordem", "cd_order_status"); } catch (Exception e) { }
        try { this.seq_valemobi                       = updateItem(item, "seq_valemobi", "seq_valemobi"); } catch (Exception e) { }
        try { this.seq_bolsa                          = updateItem(item, "seq_bolsa", "seq_bolsa"); } catch (Exception e) { }
        try { this.hora_expiracao                     = updateItem(item, "hora_expiracao", "hora_expiracao"); } catch (Exception e) { }
        try { this.tp_mensagem                        = updateItem(item, "tp_mensagem", "tp_mensagem"); } catch (Exception e) { }
        try { this.last_price                         = ParserUtil.parseDouble(updateItem(item, "last_price", "last_price")); } catch (Exception e) { }
        try { this.id_advisor                         = ParserUtil.parseInteger(updateItem(item, "id_advisor", "id_advisor")); } catch (Exception e) { }
        try { this.assessor                           = updateItem(item, "nm_advisor", "assessor"); } catch (Exception e) { }
        try { this.personalized_stop_type             = updateItem(item, "personalized_stop_type", "personalized_stop_type"); } catch (Exception e) { }
        try { this.personalized_gain_trigger          = ParserUtil.parseDouble(updateItem(item, "personalized_gain_trigger", "personalized_gain_trigger")); } catch (Exception e) { }
        try { this.personalized_gain_price            = ParserUtil.parseDouble(updateItem(item, "personalized_gain_price", "personalized_gain_price")); } catch (Exception e) { }
        try { this.personalized_loss_trigger          = ParserUtil.parseDouble(updateItem(item, "personalized_loss_trigger", "personalized_loss_trigger")); } catch (Exception e) { }
        try { this.personalized_loss_price            = ParserUtil.parseDouble(updateItem(item, "personalized_loss_price", "personalized_loss_price")); } catch (Exception e) { }
        try { this.personalized_stop_triggered        = ParserUtil.parseInteger(updateItem(item, "personalized_stop_triggered", "personalized_stop_triggered")); } catch (Exception e) { }
        try { this.personalized_stop_triggered_side   = updateItem(item, "personalized_stop_triggered_side", "personalized_stop_triggered_side"); } catch (Exception e) { }
        try { this.personalized_new_order_scheduled   = updateItem(item, "personalized_new_order_scheduled", "personalized_new_order_scheduled"); } catch (Exception e) { }
        try { this.personalized_cancel_replace_scheduled = ParserUtil.parseInteger(updateItem(item, "personalized_cancel_replace_scheduled", "personalized_cancel_replace_scheduled")); } catch (Exception e) { }

        // The derived labels are recomputed only after every raw field is merged, so they see the
        // new status, type, stop legs and time in force together.
        set_ds_order_status();
        set_ds_order_type();
        set_ds_time_enforce();

        ValeLog.i("updateOrdemVO", this.toString());
    }

    public String getSizeString() {
        // Only "B" counts as a buy; any other side is shown as a sell.
        if (side.equals("B")) {
            return "Compra";
        } else {
            return "Venda";
        }
    }

    /**
     * Fixes both the minimum and the maximum fraction digits, so values are padded or rounded to
     * exactly that many; with 3 digits, 12.5 becomes 12.500 using the default locale's separators,
     * and a null value gives an empty string.
     */
    public String tickSizeFormated(Double value) {
        NumberFormat nf = NumberFormat.getInstance();
        if (ticksizedenominator != null) {
            nf.setMinimumFractionDigits(ticksizedenominator);
            nf.setMaximumFractionDigits(ticksizedenominator);
        } else {
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
        }

        if(value != null) {
            return nf.format(value);
        } else {
            return "";
        }
    }

    /**
     * Parses the text with NumberFormatCorrect and formats it again with the same digit limits; an
     * unparsable string propagates ParseException to the caller.
     */
    public String tickSizeFormated(String value) throws ParseException {
        NumberFormatCorrect nf = new NumberFormatCorrect();

        if (ticksizedenominator != null) {
            nf.setMinimumFractionDigits(ticksizedenominator);
            nf.setMaximumFractionDigits(ticksizedenominator);
        } else {
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
        }

        if(value != null) {
            return nf.format(nf.parse(value));
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        // Used by updateOrdemVO to log the order before and after each merge.
        return "Ordem: " + id_order + " papel: " + cd_stock + " qtde: " + order_qty + " executado: " + order_qty_exec + " pendente: " + order_qty_left + " status: " + ds_order_status + " preço: " + price;
    }

    public String getTitle() {
        // Double.parseDouble accepts only dot-decimal text, and nothing here catches its failure,
        // so price must be numeric and non-null when the title is built.
        return cd_stock + " - " + order_qty + "/" + tickSizeFormated(Double.parseDouble(price));
    }

    public String getPersonalizedPrice() {
        String valor = "-";
        if (isSimultaneo()) { // SE FOR SIMULTANEO -> PREÇO É o LOSS_PRICE
            // In a simultaneous order the loss price stands for the price, instead of the price
            // field.
            valor = tickSizeFormated(personalized_loss_price);
        }
        else if (price != null && !price.equals("")) {
            try {
                // Unparsable price text is only logged, and the "-" placeholder is returned.
                valor = tickSizeFormated(Double.parseDouble(price));
            } catch(Exception e) {
                ValeLog.w("getPersonalizedPrice", e.getMessage());
            }
        }
        return valor;
    }

    public String getPersonalizedGainPrice() {
        // Unboxes personalized_gain_price, so it must be non-null; zero is still formatted, while
        // a negative value or NaN gives "-".
        if(personalized_gain_price >= 0) {
            return tickSizeFormated(personalized_gain_price);
        } else return "-";
    }

    public String getPersonalizedTrigger() {
        String valor = "-";
        if (isSimultaneo()) { // SE FOR SIMULTANEO -> TRIGGER É O LOSS_TRIGGER
            // In a simultaneous order the loss trigger stands for the trigger, instead of stop_px.
            valor = tickSizeFormated(personalized_loss_trigger);
        }
        else if (stop_px != null && !stop_px.equals("")) {
            try {
                valor = tickSizeFormated(Double.parseDouble(stop_px));
            } catch(Exception e) {
                ValeLog.w("getPersonalizedTrigger", e.getMessage());
            }
        }
        return valor;
    }

    public String getPersonalizedGainTrigger() {
        if(personalized_gain_trigger != null && personalized_gain_trigger >= 0) {
            return tickSizeFormated(personalized_gain_trigger);
        } else return "-";
    }

    public String getPriceAverage() {
        String valor;
        // An empty value and the literal "0,0" both mean no average price yet; any other text that
        // Double.parseDouble rejects, such as comma decimals, is caught below and also gives "-".
        if(price_average == null || price_average.equals("") || price_average.equals("0,0")) {
            valor = "-";
        } else {
            try {
                valor = tickSizeFormated(Double.parseDouble(price_average));
            } catch (Exception e) {
                valor = "-";
                ValeLog.w("getPriceAverage", e.getMessage());
            }
        }
        return valor;
    }

    /**
     * Converts yyyyMMdd text to dd/MM/yyyy; if parsing fails, the input is returned unchanged and
     * only logged.
     */
    public String formataData(String data) {
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
            Date dt = sd.parse(data);
            sd = new SimpleDateFormat("dd/MM/yyyy");
            data = sd.format(dt);
        } catch(Exception e) {
            ValeLog.i("ORDEM VO CATCH -->", data);
        }
        return data;
    }

    public String getValidadeTxt() {
        String result = "-";
        if(ds_time_enforce != null) {
            result = ds_time_enforce;
            // The date is appended only for time in force "6", and the reformatted text is stored
            // back into expire_date, so a later call passes that stored text to formataData.
            if (expire_date != null && time_in_force != null && time_in_force.equals("6")) {
                expire_date = formataData(expire_date);
                result += " " + expire_date;
            }
        }
        return result;
    }

    private void set_ds_time_enforce() {
        // A null code leaves ds_time_enforce as it was, and so does any code not listed below, so
        // getValidadeTxt may still show an earlier label.
        if(time_in_force == null) {
            return;
        }

        if(time_in_force.equals("0")) {
            ds_time_enforce = "Hoje";
        } else if(time_in_force.equals("6")) {
            ds_time_enforce = "Até o Vencimento";
        } else if(time_in_force.equals("1")) {
            ds_time_enforce = "Válido Até Cancelar";
        } else if(time_in_force.equals("3")) {
            ds_time_enforce = "Executa ou Cancela";
        } else if(time_in_force.equals("4")) {
            ds_time_enforce = "Tudo ou Nada";
        } else if(time_in_force.equals("A")) {
            ds_time_enforce = "Leilão";
        } else if(time_in_force.equals("7")) {
            ds_time_enforce = "Para o fechamento";
        }
    }
}
