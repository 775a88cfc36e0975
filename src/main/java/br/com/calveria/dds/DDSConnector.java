/*
 * Holds the app's Lightstreamer connection through a LightstreamerConnectionHandler, which the
 * constructor starts. updateLightstreamerItem applies each item update to the global radar, stock
 * and dynamic lists, then passes it to matching PapelDDS receivers. Each addSubscription overload
 * returns a StockTableListener at once and builds the Subscription later on an AsyncTask, with the
 * "BOVESPA" data adapter; it stores each one in the handler's shared subscribedTableKey. reciver
 * holds receivers that get item updates by name, and extraReciver holds subscribers that are told
 * of a connection close. refreshDDSConnection replaces the handler and starts a 5-second timer
 * that empties both lists and notifies their members.
 */
package br.com.calveria.dds;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.DynamicListVO;
import br.com.calveria.vo.LoginVO;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.RadarListVO;
import br.com.calveria.vo.StockListVO;

import com.lightstreamer.client.ItemUpdate;
import com.lightstreamer.client.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DDSConnector implements PapelDDS {
    /**
     * Used to reach the ValeMobiApplication for goToLogin when list data is unavailable.
     */
    private Context context;
    private String source;

    /**
     * Receivers matched against each updated item name; addReciver keeps out a second copy of the
     * same object and any receiver whose name is already present.
     */
    public List<PapelDDS> reciver;
    /**
     * Subscribers added by addSubscription; each one is sent connectionClosedDueLogout and dropped
     * by refreshDDSConnection or by the next timer tick.
     */
    public ArrayList<PapelDDS> extraReciver;
    private LightstreamerConnectionHandler ls;

    public MessageListener messageListener;

    public DDSConnector(Context context, String source) {

        this.source = source;
        this.context = context;

        // Written on the main thread, iterated on the Lightstreamer thread.
        reciver = new CopyOnWriteArrayList<PapelDDS>();
        extraReciver = new ArrayList<PapelDDS>();

        new LoginVO(this.context);

        ls = new LightstreamerConnectionHandler(context);
        ls.start();

        // Created on the constructor's thread, which must have a Looper; the timer task posts its
        // work back to this thread.
        handler = new Handler();

    }

    /**
     * Cancels the subscription and drops papelDDS from both lists. Nothing happens when the
     * handler or table is null, and the lists stay untouched when papelDDS is null.
     */
    public void disconnect(Subscription table, PapelDDS papelDDS) {

        ValeLog.i("+++++++++++++++++++++++=", "*******************  DISCONNECT  *******************");
        if (ls != null && table != null) {
            ls.unsubscribe(table, 0);
            if (papelDDS == null) return;
            extraReciver.remove(papelDDS);
            reciver.remove(papelDDS);
        }
    }

    /**
     * Cancels the subscription as disconnect does, but passes 2 instead of 0 as the second
     * argument and leaves both receiver lists as they are.
     */
    public void unSubscribeItem(Subscription table) {
        if (ls != null) ls.unsubscribe(table, 2);
    }

    /**
     * logOff and logIn stop and restart the same handler instance; both need ls to be set, which
     * the constructor does.
     */
    public void logOff() {
        ls.stop();
    }

    public void logIn() {
        ls.start();
    }

    /**
     * Static flag shared by all connectors; refreshDDSConnection sets it to true.
     */
    public static boolean processRunning = true;

    /**
     * Unlike the four-argument overload, this one schedules the subscription even when tickers is
     * empty. Its five task arguments select the builder that takes an explicit snapshot flag. The
     * listener is returned before the background task has added the subscription.
     */
    public StockTableListener addSubscription(String[] tickers, String[] fields, String mode, PapelDDS papelDDS,boolean snapShot) {
        StockTableListener listener = new StockTableListener(this, tickers, this);
        ValeLog.i("+++++++++++++++++++++++=", "*******************  TRY TO ADD SUBSCRIPTION  *******************");
        ValeLog.i("+++++++++++++++++++++++=", listener.getClass().getName());

        if (mode.equals("COMMAND")) {
        }

        new AddSubscriptionTask().execute(tickers, fields, mode, snapShot,listener);
        if (!extraReciver.contains(papelDDS)) extraReciver.add(papelDDS);
        return listener;
    }

    /**
     * With no tickers nothing is scheduled and papelDDS is not recorded, but a listener is still
     * returned. Its four task arguments select the mode-based builder.
     */
    public StockTableListener addSubscription(String[] tickers, String[] fields, String mode, PapelDDS papelDDS) {
        StockTableListener listener = new StockTableListener(this, tickers, this);
        ValeLog.i("+++++++++++++++++++++++=", "*******************  TRY TO ADD SUBSCRIPTION  *******************");
        ValeLog.i("+++++++++++++++++++++++=", listener.getClass().getName());

        if (mode.equals("COMMAND")) {
        }
        if (!(tickers.length == 0)) {
            new AddSubscriptionTask().execute(tickers, fields, mode, listener);
            if (!extraReciver.contains(papelDDS)) extraReciver.add(papelDDS);
        }
        return listener;
    }

    /**
     * Builds a MERGE subscription and records this connector itself, not a caller, in
     * extraReciver.
     */
    public StockTableListener addSubscription(String[] tickers, String[] fields) {
        StockTableListener listener = new StockTableListener(this, tickers, this);
        ValeLog.i("+++++++++++++++++++++++=", "******************* TRY TO ADD SUBSCRIPTION  *******************");
        ValeLog.i("+++++++++++++++++++++++=", listener.getClass().getName());
        if (!(tickers.length == 0)) {
            new AddSubscriptionTask().execute(tickers, fields, listener);
            if (!extraReciver.contains(this)) extraReciver.add(this);
        }
        return listener;
    }

    /**
     * Each builder attaches a new StockTableListener of its own; the listener that addSubscription
     * returns is handed to addTable separately.
     */
    private Subscription createExtendedTableInfo(String[] tickers, String[] fields) {
        ls.subscribedTableKey = new Subscription("MERGE", tickers,
                fields);

        ls.subscribedTableKey.setDataAdapter("BOVESPA");

        ls.subscribedTableKey.setRequestedSnapshot("yes");

        // Add your own listeners to this table
        ls.subscribedTableKey.addListener(new StockTableListener(this, tickers, this));

        return ls.subscribedTableKey;
    }

    public static boolean useLoop(String[] arr, String targetValue) {
        for (String s : arr) {
            if (s.equals(targetValue))
                return true;
        }
        return false;
    }

    /**
     * Returns a copy exactly one slot longer whatever num is, with the new last slot null for the
     * caller to fill; for example {"last"} becomes {"last", null}.
     */
    public String[] increaseArray(String[] oldArray, int num) {
        String[] newArray = new String[oldArray.length + 1];
        for (int i = 0; i < oldArray.length; i++) {
            newArray[i] = oldArray[i];
        }
        return newArray;
    }

    /**
     * In COMMAND mode any missing "key" and "command" fields are appended, so {"last"} becomes
     * {"last", "key", "command"}. RAW mode asks for no snapshot, and every other mode asks for
     * one.
     */
    private Subscription createExtendedTableInfo(String[] tickers, String[] fields,
                                                 String mode) {

        // COMMAND mode needs the "key" and "command" fields
        if ("COMMAND".equals(mode)) {
            if (!useLoop(fields, "key")) {
                fields = increaseArray(fields, 1);
                fields[fields.length - 1] = "key";
            }
            if (!useLoop(fields, "command")) {
                fields = increaseArray(fields, 1);
                fields[fields.length - 1] = "command";
            }
        }

        ls.subscribedTableKey = new Subscription(mode, tickers,
                fields);

        // Add your own listeners to this table
        ls.subscribedTableKey.addListener(new StockTableListener(this, tickers, this));

        // The Subscription built just above has not been added to a client yet, so this test
        // passes and the adapter and snapshot get set.
        if (!ls.subscribedTableKey.isActive()) {
            ls.subscribedTableKey.setDataAdapter("BOVESPA");
            if (mode.equals("RAW")) {
                ls.subscribedTableKey.setRequestedSnapshot("no");
            } else {
                ls.subscribedTableKey.setRequestedSnapshot("yes");
            }
        }

        return ls.subscribedTableKey;
    }

    /**
     * Sets the snapshot from the flag and, unlike the mode-based builder, appends no key or
     * command fields, even in COMMAND mode.
     */
    private Subscription createExtendedTableInfo(String[] tickers, String[] fields,
                                                 String mode, boolean snapshot) {

        ls.subscribedTableKey = new Subscription(mode, tickers,
                fields);

        ls.subscribedTableKey.setDataAdapter("BOVESPA");
        ls.subscribedTableKey.setRequestedSnapshot((snapshot ? "yes" : "no"));

        // Add your own listeners to this table
        ls.subscribedTableKey.addListener(new StockTableListener(this, tickers, this));

        return ls.subscribedTableKey;
    }

    public void onStatusChange(int status) {

    }

    @Override
    public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
        // The three shared lists get every update before any receiver is checked.
        getRadarList().updatePapeis(update);
        getStockList().updatePapeis(update);
        getDynamicList().updatePapeis(update);

        // Each receiver gets an update at most once: when a subscribed item equals itemName or is
        // a prefix of it, or of itemName without its "BOOK=". Example: subscribed "PETR4" matches
        // "PETR4" and "BOOK=PETR4", "BMF.WINZ26" matches "BMF.BOOK=WINZ26". An entry that throws is skipped.
        for (PapelDDS p : reciver) {
            for (int z = 0; z < p.getSubscribedItems().length; z++) {
                try {
                    if ((p != null && p.getSubscribedItems()[z] != null && p.getSubscribedItems()[z].equals(itemName)) || itemName.startsWith(p.getSubscribedItems()[z])) {
                        p.updateLightstreamerItem(itemPos, itemName, update);
                        break;
                    }
                    if (itemName.contains("BOOK=") && itemName.replace("BOOK=", "").startsWith(p.getSubscribedItems()[z])) {
                        p.updateLightstreamerItem(itemPos, itemName, update);
                        break;
                    }

                } catch (Exception e) {
                    continue;
                }

            }
        }
    }

    @Override
    public PapeisVO getPapel() {
        return null;
    }

    @Override
    public void setPapel(PapeisVO papel) {

    }

    @Override
    public void connectionClosedDueLogout() {

    }

    /**
     * Each list getter catches IllegalStateException from the application, sends the user to the
     * login screen and returns null.
     */
    private DynamicListVO getDynamicList() {
        DynamicListVO l;
        try {
            l = ValeMobiApplication.getDynamicList();
        } catch (IllegalStateException e) {
            ((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
            return null;
        }
        return l;
    }

    private StockListVO getStockList() {
        StockListVO l;
        try {
            l = ValeMobiApplication.getStockList();
        } catch (IllegalStateException e) {
            ((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
            return null;
        }
        return l;
    }

    private RadarListVO getRadarList() {
        RadarListVO l;
        try {
            l = ValeMobiApplication.getRadarList();
        } catch (IllegalStateException e) {
            ((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
            return null;
        }
        return l;
    }

    /**
     * Skips papel if the same object is already present, or if a present receiver has a non-null
     * name equal to papel's name. Receivers whose getName throws are left out of the check. For
     * example, if two screens' getName both return "Book", only the first one registered is kept.
     */
    public void addReciver(PapelDDS papel) {
        boolean temp = false;
        if (reciver.contains(papel)) return;
        for (int i = 0; i < reciver.size(); i++) {
            try {
                if ((reciver.get(i).getName() != null) && (reciver.get(i).getName().equals(papel.getName()))) temp = true;
            } catch (Exception e) {
                continue;
            }
        }
        if (!temp) reciver.add(papel);
    }

    public void removeReciver(PapelDDS papel) {
        reciver.remove(papel);
        extraReciver.remove(papel);
    }

    @Override
    public String getName() {
        // Returns "DDSConnector", so addReciver treats any other receiver with that name as a
        // duplicate.
        return this.getClass().getSimpleName();
    }

    /**
     * With a handler present, swaps the given listener's table for a new MERGE subscription and
     * returns the same listener; otherwise it makes a new subscription and listener.
     */
    public StockTableListener changeTable(String tickers[], String fields[], StockTableListener table) {
        if (ls == null) {
            table = addSubscription(tickers, fields);
        } else {
            ls.changeTable(createExtendedTableInfo(tickers, fields), table);
        }
        return table;
    }

    /**
     * Works like the three-argument form but uses COMMAND mode with a snapshot. When ls is null,
     * papelDDS is also put in reciver, so it gets item updates.
     */
    public StockTableListener changeTable(String tickers[], String fields[], StockTableListener table, PapelDDS papelDDS) {
        String mode = "COMMAND";
        if (ls == null) {
            table = addSubscription(tickers, fields, mode, papelDDS,true);
            if (!reciver.contains(papelDDS)) reciver.add(papelDDS);
        } else {
            ls.changeTable(createExtendedTableInfo(tickers, fields, mode,true), table);
        }
        return table;
    }

    /**
     * doInBackground picks the builder by argument count: 5 for mode with a snapshot flag, 4 for
     * mode only, 3 for MERGE. A count of 5 fails the later tests, so at most one builder runs per
     * task.
     */
    private class AddSubscriptionTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ValeLog.i("+++++++++++++++++++++++=", "*******************  ADD SUBSCRIPTION  *******************");
        }

        @Override
        protected String doInBackground(Object... p) {
            if (p.length == 5) ls.addTable(createExtendedTableInfo((String[]) p[0], (String[]) p[1], (String) p[2],(boolean)p[3]), (StockTableListener) p[4]);
            if (p.length == 4) ls.addTable(createExtendedTableInfo((String[]) p[0], (String[]) p[1], (String) p[2]), (StockTableListener) p[3]);
            else if (p.length == 3) ls.addTable(createExtendedTableInfo((String[]) p[0], (String[]) p[1]), (StockTableListener) p[2]);
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Set in the constructor, before any timer can be scheduled by refreshDDSConnection.
     */
    private Handler handler;

    /**
     * Every 5 seconds, through the Handler on the thread that built the connector, takes a
     * duplicate-free copy of both lists, empties them and tells the copy of the close.
     */
    private class initPapeisDDsTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PapelDDS> cloneReciver = new ArrayList<PapelDDS>();
                    for (PapelDDS p : reciver) {
                        if (!(cloneReciver.contains(p))) cloneReciver.add(p);
                    }
                    for (PapelDDS p : extraReciver) {
                        if (!(cloneReciver.contains(p))) cloneReciver.add(p);
                    }
                    // Both lists are emptied before anyone is notified, so a receiver that
                    // re-registers inside connectionClosedDueLogout stays registered until the
                    // next tick.
                    reciver.clear();
                    extraReciver.clear();
                    new updateRunnable(cloneReciver).run();
                }
            });
        }
    }

    /**
     * Its run is called directly, not posted, so the notices go out on the handler's thread; it
     * clears only its own copy of the list.
     */
    class updateRunnable implements Runnable {
        private ArrayList<PapelDDS> reciver;
        public updateRunnable(ArrayList<PapelDDS> reciver) {
            this.reciver = reciver;
        }

        @Override
        public void run() {
            for (PapelDDS p : reciver) {
                p.connectionClosedDueLogout();
            }
            reciver.clear();
        }
    }

    /**
     * Stops the old handler, starts a new one on the given context and adds a daemon timer that
     * fires first after 5000 ms and then every 5000 ms; each call adds another timer. The current
     * extraReciver members are notified and cleared at once.
     */
    public void refreshDDSConnection(Context c) {
        if (ls != null) ls.stop();
        ls = new LightstreamerConnectionHandler(c);
        ls.start();
        new Timer("keepTimer", true).schedule(new initPapeisDDsTimerTask(), 5000, 5000);

        for (PapelDDS p : extraReciver) p.connectionClosedDueLogout();

        extraReciver.clear();

        processRunning = true;
    }

    /**
     * Maps handler status 1 to "Desconectado", 2 to "Conectando" and any other value to
     * "Conectado".
     */
    public String getStatus() {
        if (ls.status == 1) return "Desconectado";
        if (ls.status == 2) return "Conectando";
        return "Conectado";
    }

    @Override
    public String[] getSubscribedItems() {
        return null;
    }

}
