/*
 * Keeps one Lightstreamer client connection and a list of subscriptions, each paired with the
 * listener that receives its updates. A phase counter guards all asynchronous work: start, stop,
 * execute and connect raise it, and each queued connect or subscribe step carries the phase it was
 * scheduled with and quits once the counter has moved on. start() queues a ConnectionThread on a
 * single-thread executor; execute() then sets the login user, connects and subscribes every
 * registered table in list order. addTable and changeTable register and subscribe on new threads,
 * unsubscribe removes with retries, and StatusListener maps client status strings onto the int
 * status constants.
 */
package br.com.calveria.dds;

import android.content.Context;
import android.util.Log;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.LoginVO;

import com.lightstreamer.client.ClientListener;
import com.lightstreamer.client.LightstreamerClient;
import com.lightstreamer.client.Subscription;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LightstreamerConnectionHandler {

	public Subscription subscribedTableKey;
	private LightstreamerClient client;
	private ExecutorService connectionThread;

	/**
	 * Registry of subscriptions to restore after each connect; it also serves as the lock for
	 * every read or change of the list.
	 */
	public LinkedList<TableAndListener> tables = new LinkedList<TableAndListener>();
	private StockTableListener ordemListener;

	public static final int DISCONNECTED = 1, STREAMING = 2, POLLING = 3, STALLED = 4;
	public static final String MERGE = "MERGE", DISTINCT = "DISTINCT", COMMAND = "COMMAND", RAW = "RAW";

	public int status = DISCONNECTED;
	/**
	 * phase is raised by start, stop, execute and each connect attempt; addPhase is the phase
	 * copied at the last addTable call.
	 */
	private int addPhase, phase = 0;

	private Context context;

	/**
	 * Equality uses the identity of both members, so addTable's contains() skips only the exact
	 * same subscription and listener objects.
	 */
	class TableAndListener {
		Subscription table;
		StockTableListener listener;

		@Override
		public String toString() {
			// Joins item names with a trailing separator, e.g. items {"A","B"} give "A, B, "; a
			// null table gives "".
			String result = "";
			if (table != null)
				for (int i = 0; i < table.getItems().length; i += 1)
					result += table.getItems()[i] + ", ";
			return result;
		}

		public TableAndListener(Subscription table, StockTableListener listener) {
			this.table = table;
			this.listener = listener;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof TableAndListener))
				return false;
			TableAndListener other = (TableAndListener) o;
			return other.table == table && other.listener == listener;
		}

		@Override
		public int hashCode() {
			// Built from identity hashes so it agrees with the reference-based equals.
			return 31 * System.identityHashCode(table) + System.identityHashCode(listener);
		}
	}

	private class StatusListener implements ClientListener {

		public void onListenEnd(LightstreamerClient lsClient) {

		}

		public void onListenStart(LightstreamerClient lsClient) {
			Log.d("StatusListener", "onListenStart() ");
			// Feeds the client's current status through the mapping below so status is correct as
			// soon as the listener is attached.
			onStatusChange(client.getStatus());
		}

		public void onPropertyChange(String property) {

		}

		public void onServerError(int errorCode, String errorMessage) {
			Log.d("StatusListener", "onServerError: " + errorMessage);

		}

		public void onStatusChange(String newStatus) {
			Log.d("StatusListener", "onStatusChange: " + newStatus);

			// "DISCONNECTED:WILL_RETRY" counts as STREAMING because the client will reconnect; any
			// string not listed leaves status unchanged.
			switch (newStatus) {
			case "CONNECTING":
			case "CONNECTED:WS-STREAMING":
			case "CONNECTED:STREAM-SENSING":
			case "CONNECTED:HTTP-STREAMING":
			case "DISCONNECTED:WILL_RETRY":
				changeStatus(STREAMING);
				break;
			case "CONNECTED:WS-POLLING":
			case "CONNECTED:HTTP-POLLING":
				changeStatus(POLLING);
				break;
			case "STALLED":
				changeStatus(STALLED);
				break;
			case "DISCONNECTED":
				changeStatus(DISCONNECTED);
				break;
			default:
				break;
			}
		}
	}

	public LightstreamerConnectionHandler(final Context context) {
		this.context = context;
		client = new LightstreamerClient(ValeMobiApplication.BASE_URL_FOR_DDS, "CALVERIA");
		client.addListener(new StatusListener());
		// A single thread runs the queued connection attempts one at a time, in the order start()
		// submits them.
		connectionThread = Executors.newSingleThreadExecutor();
	}

	/**
	 * Only ever handed to the executor as a Runnable; it carries the phase that start() set.
	 */
	private class ConnectionThread extends Thread {

		private final int ph;

		public ConnectionThread(int ph) {
			this.ph = ph;
		}

		public void run() {
			execute(ph);
		}
	}

	public synchronized void addTable(Subscription table, final StockTableListener listener) {
		synchronized (tables) {
			try {
				final TableAndListener tableAndListener = new TableAndListener(table, listener);
				if (!tables.contains(tableAndListener)) {
					tables.add(tableAndListener);
				}

				synchronized (this) {
					// The subscribing thread reads addPhase when it runs, not now: with phase 3
					// here, a stop() before that thread runs makes phase 4, so subscribeOne sees 3
					// != 4 and skips the table.
					addPhase = phase;
					if ((status == DISCONNECTED) || (status == STREAMING)) {
						ValeLog.e("Not addTable Tables",
								tableAndListener.toString() + (status == DISCONNECTED ? "Disconnected" : "Streamming"));
					}
				}
				// Subscribing happens on its own thread so the caller does not wait for the
				// handler lock.
				new Thread(new TableAndListenerRunnable(tableAndListener)).start();
			} catch (Exception e) {
				// Gathers each non-null field and item name in braces to describe the table that
				// failed.
				String[] fields = table.getFields();
				String[] itens = table.getItems();
				StringBuilder sb = new StringBuilder();
				sb.append("LightstreamerConnectionHandler:81\n");
				if (fields != null) {
					sb.append("fields: ");
					for (int i = 0; i < fields.length; i++) {
						if (fields[i] != null)
							sb.append("{" + fields[i] + "}");
					} // end for int i, fields length
				}
				sb.append("\n");
				if (itens != null) {
					sb.append("itens: ");
					for (int i = 0; i < itens.length; i++) {
						if (itens[i] != null)
							sb.append("{" + itens[i] + "}");
					} // end for int i, itens length
				}

			}
		}
	}

	public synchronized void unsubscribe(final Subscription table, int trynumber) {
		new Thread(new unsubscribeTableRunner(table, trynumber)).start();

		ValeLog.i("+++++++++++++++++++++++=", "*******************  UNSUBSCRIBE  *******************");

	}

	/**
	 * The previous subscription stored in the listener is dropped on a separate thread, so that
	 * step is not ordered against the new table's subscribing thread.
	 */
	public void changeTable(Subscription table, final StockTableListener listener) {
		if (listener != null) {
			final Subscription previous = listener.tableKey;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (previous != null) {
						if (client != null) {
							unsubscribe(previous, 0);
						}
					}
				}
			}).start();
			addTable(table, listener);

		}
	}

	class TableAndListenerRunnable implements Runnable {
		private TableAndListener toSub;

		TableAndListenerRunnable(TableAndListener toSub) {
			this.toSub = toSub;
		}

		/**
		 * Uses the shared addPhase at run time, so a later addTable call can change the phase this
		 * table is checked against.
		 */
		public void run() {
			subscribeOne(toSub, addPhase);
		}
	}

	class unsubscribeTableRunner implements Runnable {
		private Subscription table;
		private int trynumber;

		unsubscribeTableRunner(Subscription table, int trynumber) {
			this.table = table;
			this.trynumber = trynumber;
		}

		@Override
		public void run() {

			// Locks this runner object, not the handler, so separate unsubscribe runners do not
			// block each other.
			synchronized (this) {
				try {
					// Waits 10 ms per earlier failure: try 0 waits 0 ms, try 3 waits 30 ms.
					Thread.sleep(trynumber * 10);
					if (table != null) {

						client.unsubscribe(table);
					}
				} catch (Exception e) {
					ValeLog.e("Unsubcribe", "SubscrException" + e.getMessage());
					// Tries 0 through 5 give at most six attempts; each retry is a new runner on a
					// new thread.
					if (trynumber < 5) {
						trynumber++;
						unsubscribe(table, trynumber);
					}
				}
				// Every entry holding this same subscription object is removed, whatever its
				// listener, even when the client call threw.
				synchronized (tables) {
					for (Iterator<TableAndListener> it = tables.iterator(); it.hasNext();) {
						if (it.next().table == table) {
							it.remove();
						}
					}
				}
			}
		}
	}

	private synchronized void start(int phs) {
		// Restarts only if no start or stop has happened since phs was taken.
		if (phs != phase) {
			// Already stopped
			return;
		}
		start();
	}

	public synchronized void start() {
		// Raising the phase first makes pending connect and subscribe work from earlier runs give
		// up; status is set to STREAMING before any connection exists.
		phase += 1;
		changeStatus(STREAMING);
		ConnectionThread connection = new ConnectionThread(phase);
		connectionThread.execute(connection);
	}

	public synchronized void stop() {
		// Raising the phase makes a queued ConnectionThread, a running connect loop and pending
		// subscribeOne calls all see a mismatch and stop.
		phase += 1;
		client.disconnect();
		changeStatus(DISCONNECTED);
	}

	private synchronized void changeStatus(int newStatus) {
		status = newStatus;
	}

	/**
	 * Example: start() sets phase 1; execute(1) matches, sets 2; connect(2) sets 3 and returns 3;
	 * subscribe(3) then matches phase 3. The whole sequence holds the handler lock.
	 */
	private void execute(int ph) {
		final int cont;
		synchronized (this) {
			if (ph != phase) {
				// Already stopped
				return;
			}
			phase += 1;
			cont = phase;

			final int newPhase = connect(cont);
			if (newPhase > -1)
				subscribe(newPhase);
		}
	}

	/**
	 * Each pass checks the phase, raises it, builds the user string and calls connect; any
	 * exception sends the user to the login screen and returns -1.
	 */
	private int connect(int ph) {
		boolean connected = false;

		int time = 2000;

		while (!connected) {
			synchronized (this) {
				if (ph != phase) {
					// Already stopped
					return -1;
				}
				// ph and phase move together so the value returned still equals phase when
				// subscribe checks it.
				ph += 1;
				phase = ph;
				if (client != null) {
					try {
						LoginVO login = new LoginVO(this.context);
						int idcontrato = ValeMobiApplication.ID_CONTRATO;
						// User string is "userId,idContrato,idCanal,token", comma-separated in
						// that order.
						String user = login.userId + "," + idcontrato + "," + ValeMobiApplication.ID_CANAL + "," + login.token;
						client.connectionDetails.setUser(user);
						client.connect();

						ValeLog.i("Conectado com o DDS", "OK");
						connected = true;
					} catch (Exception e) {
						ValeLog.e("PushUserException3", e.getMessage());
						ValeMobiApplication.goToLoginScreen();
						return -1;
					}
				}
			}
			if (!connected) {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					ValeLog.e("erro conexão", e.getMessage());
				}
				// Retry delay doubles, 2000, 4000, 8000 ms and so on; this wait happens only while
				// client is null.
				time *= 2;
			}

		}
		return ph;
	}

	private synchronized void subscribe(int ph) {
		try {
			synchronized (tables) {
				for (TableAndListener table : tables) {
					// Stops at the first failure, so tables later in the list are not attempted in
					// this pass.
					if (!subscribeOne(table, ph))
						break;
				}
			}
		} catch (Exception e) {
			ValeLog.e("Subs ERROR:: ", e.getMessage());
		}
	}

	private boolean subscribeOne(TableAndListener table, int ph) {
		synchronized (this) {
			if (ph != phase) {
				// Already stopped
				ValeLog.e("stop try to subscribeOne", table.toString());
				return false;
			}
			try {
				ValeLog.i("try to subscribeOne", table.toString());
				// An empty or null items array throws here and is reported as a failed
				// subscription; order tables save their listener in ordemListener and leave
				// tableKey unset.
				if (table.table.getItems()[0].equals("ORDEM.PAI") || table.table.getItems()[0].equals("ORDEM.CANCELAMENTO")) {
					client.subscribe(table.table);
					ordemListener = table.listener;
				} else if (table.table.getItems()[0].indexOf("DEDO") != -1) {
					// Items containing "DEDO" get tableKey set before subscribing, the other
					// tables after.
					table.listener.tableKey = table.table;
					client.subscribe(table.table);
				} else {
					client.subscribe(table.table);
					table.listener.tableKey = table.table;
				}
			} catch (Exception e) {
				ValeLog.e("SubscrException4", e.getMessage());
				return false;
			}
		} // end synchronized, mutex
		// True only when the phase matched and client.subscribe returned without throwing.
		return true;
	}
}
