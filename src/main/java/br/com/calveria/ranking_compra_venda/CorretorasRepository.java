/*
 * Keeps one lazily created, shared map of brokerage records keyed by integer, loaded through
 * RankingCompraVendaService on an AsyncTask. Callers get the instance, register an
 * ICorretorasRepositoryListener, then call load. The first successful load stores the map and
 * notifies every registered listener, and later loads pass the cached map to the newest listener
 * only. The loading flag blocks a second fetch while one runs, and a failed fetch leaves the map
 * null so the next load tries again.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.Context;
import android.os.AsyncTask;

import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.CorretoraVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CorretorasRepository {

    private boolean loading = false;
    private Map<Integer, CorretoraVO> result;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while the background loop is
     * iterating them, since each iteration walks a snapshot.
     */
    private List<CorretorasRepositoryListener> listeners = new CopyOnWriteArrayList<>();
    private static  CorretorasRepository instance = null;


    private CorretorasRepository(){
    }

    public boolean isReady() {
        return result != null;
    }

    public void load(final Context context) {
        if (loading) {
            return;
        }

        // Once the map is cached, only the listener added last is called, synchronously on the
        // caller's thread; the others are not notified again.
        if (result != null) {
            if (!listeners.isEmpty()) {
                listeners.get(listeners.size()-1).getListener().onCorretorasLoaded(result);
            }
            return;
        }

        loading = true;

        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                try {
                    result = new RankingCompraVendaService(context).getCorretoras();
                    // Listeners are called here on the background thread, so any view work they do
                    // has to be posted to the UI thread by them.
                    for (CorretorasRepositoryListener l : listeners) {
                        l.getListener().onCorretorasLoaded(result);
                    }
                    loading = false;
                } catch (Exception e) {
                    ValeLog.e("Erro CorretorasTask", "" + e);
                    loading = false;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loading = false;
            }

        }.execute();
    }

    public Map<Integer, CorretoraVO> getCorretoras() {
        return result;
    }

    public void addListener(ICorretorasRepositoryListener listener) {
        CorretorasRepositoryListener corretorasRepositoryListener = new CorretorasRepositoryListener();
        corretorasRepositoryListener.setListener(listener);
        this.listeners.add(corretorasRepositoryListener);
    }

    /**
     * Matches by reference, not equals, and removes only the first wrapper holding this exact
     * listener; if none matches, i ends at size and nothing is removed.
     */
    public void removeListener(RankingCompraVenda listener) {
        int i;
        for(i = 0; i<listeners.size(); i++) {
            if (listeners.get(i).getListener()==listener) {
                break;
            }
        }
        if (i<listeners.size()) {
            listeners.remove(i);
        }
    }

    public static CorretorasRepository getInstance() {
        if (instance == null) {
            instance = new CorretorasRepository();
        }
        return instance;
    }

    class CorretorasRepositoryListener {
        private ICorretorasRepositoryListener listener;

        public ICorretorasRepositoryListener getListener() {
            return listener;
        }

        public void setListener(ICorretorasRepositoryListener listener) {
            this.listener = listener;
        }
    }
    public interface ICorretorasRepositoryListener {
        public void onCorretorasLoaded(Map<Integer, CorretoraVO> corretoras);
    }
}
