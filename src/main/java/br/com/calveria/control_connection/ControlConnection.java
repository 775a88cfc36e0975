/*
 * An Activity that logs its lifecycle callbacks and tracks visibility in estadoAtual, which
 * DoLogoff logs. As a PapelDDS it reports no name, no subscribed items and no papel, and it
 * ignores item updates and setPapel. Its only reaction to the logout-close notice is a log line.
 */
package br.com.calveria.control_connection;

import android.app.Activity;

import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class ControlConnection extends Activity implements PapelDDS {

	/**
	 * -1 until the first onResume or onStop, then 1 after onResume and 0 after onStop; onPause and
	 * onStart leave it unchanged.
	 */
	private int estadoAtual = -1;
	private int previousState = -1;

	@Override
	public void onPause() {
		ValeLog.i("USUARIO CONTROL RESTORE WINDOW STATE", "ON STOP");
		super.onPause();
	}

	@Override
	public void onStop() {
		estadoAtual = 0;
		ValeLog.i("USUARIO CONTROL RESTORE WINDOW STATE", "ON STOP");
		super.onStop();
	}

	@Override
	public void onResume() {
		estadoAtual = 1;
		ValeLog.i("USUARIO CONTROL RESTORE WINDOW STATE", "ON RESUME");
		super.onResume();
	}

	@Override
	public void onStart() {
		ValeLog.i("USUARIO CONTROL RESTORE WINDOW STATE", "O START");
		super.onStart();

	}

	/**
	 * Takes no parameters, so it is a separate method from the framework's onCreate(Bundle), and
	 * it only logs.
	 */
	public void onCreate() {
		ValeLog.i("USUARIO CONTROL RESTORE WINDOW STATE", "ON CREATE");

	}

	public void DoLogoff() {

		ValeLog.i("ESTADO ATUAL ", String.valueOf(estadoAtual));
    }

	@Override
	public String[] getSubscribedItems() {
		return null;
	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			ItemUpdate update) {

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

		ValeLog.i("CONTROL CONECT", " CONTROLE DA CONEXAO");

	}

	@Override
	public String getName() {
		return null;
	}

}
