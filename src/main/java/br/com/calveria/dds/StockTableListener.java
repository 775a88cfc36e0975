/*
 * Receives Lightstreamer subscription events and passes item updates on: onItemUpdate forwards
 * each update to the DDSConnector when one is set, and onUpdate forwards to the PapelDDS screen.
 * Snapshot clear, end of snapshot and onUnsubscr ask the application to rebuild its controls when
 * the item name starts with "ORDEM". The other callbacks only log or do nothing. tableKey is
 * written by the connection handler when it subscribes and read by changeTable to drop the
 * previous subscription.
 */
package br.com.calveria.dds;

import android.content.Context;
import android.util.Log;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.PapelDDS;

import com.lightstreamer.client.ItemUpdate;
import com.lightstreamer.client.Subscription;
import com.lightstreamer.client.SubscriptionListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StockTableListener implements SubscriptionListener {

	/**
	 * Item names given at construction; only itemsToString reads them.
	 */
	final public String[] items;
	public DDSConnector ddsConnector;
	public PapelDDS ui;
	/**
	 * The subscription this listener is currently attached to, set by the handler's subscribeOne.
	 */
	public Subscription tableKey;
	public Subscription tableKeys[];

	public StockTableListener(DDSConnector ddsConnector, String[] items, PapelDDS ui) {
		// A null connector leaves the field null, and onItemUpdate then forwards nothing.
		if (ddsConnector != null) {
			this.ddsConnector = ddsConnector;
		}
		this.items = items;
		this.ui = ui;
	}

	@Override
	public void onClearSnapshot(@Nullable String s, int i) {
		Log.i("StockTableListener", "onClearSnapshot: " + s + "na pos: " + i);
		// Application context is cast to ValeMobiApplication so order items can rebuild the
		// controls.
		Context context = ValeMobiApplication.appContext;
		if (s.startsWith("ORDEM")) {
			((ValeMobiApplication) context).createControls();
		}
	}

	@Override
	public void onCommandSecondLevelItemLostUpdates(int lostUpdates, @Nonnull String key) {
		// unused
	}

	@Override
	public void onCommandSecondLevelSubscriptionError(int code, @Nullable String message, String key) {
		// unused
	}

	@Override
	public void onEndOfSnapshot(@Nullable String s, int i) {
		Log.i("StockTableListener", "onEndOfSnapshot: " + s + "na pos: " + i);
		Context context = ValeMobiApplication.appContext;
		if (s.startsWith("ORDEM")) {
			((ValeMobiApplication) context).createControls();
		}
	}

	@Override
	public void onItemLostUpdates(@Nullable String s, int i, int i1) {
		Log.i("StockTableListener", "onItemLostUpdates: " + s + "na pos: " + i);

	}

	@Override
	public void onItemUpdate(@Nonnull ItemUpdate itemUpdate) {
		try {
			// The value read here is discarded, and any exception from reading the field is
			// ignored, so forwarding below always proceeds.
			String COMMAND = "command";
			itemUpdate.getValue(COMMAND);
		} catch (Exception e) {

		}
		if (ddsConnector != null) {
			// Passes the position, the name and the whole update object unchanged.
			ddsConnector.updateLightstreamerItem(itemUpdate.getItemPos(), itemUpdate.getItemName(), itemUpdate);
		}
	}

	@Override
	public void onListenEnd(@Nonnull Subscription subscription) {
		Log.e("StockTableListener", "onListenEnd: " + subscription);
	}

	@Override
	public void onListenStart(@Nonnull Subscription subscription) {
		Log.e("StockTableListener", "onListenStart: " + subscription);
	}

	@Override
	public void onRealMaxFrequency(@Nullable String s) {

	}

	@Override
	public void onSubscription() {
		Log.e("StockTableListener", "onSubscription()");
	}

	@Override
	public void onSubscriptionError(int code, @Nullable String message) {
		Log.e("StockTableListener", "onSubscriptionError: " + message);
	}

	@Override
	public void onUnsubscription() {

		Log.e("StockTableListener", "onUnsubscription() ");
		Context context = ValeMobiApplication.appContext;

	}

	/**
	 * Not a SubscriptionListener callback; it forwards straight to ui, which must be non-null.
	 */
	public void onUpdate(int itemPosition, String itemName, ItemUpdate update) {
		try {
			String COMMAND = "command";
			update.getValue(COMMAND);
		} catch (Exception e) {
		}
		ui.updateLightstreamerItem(itemPosition, itemName, update);
	}

	/**
	 * Order items, whose names start with "ORDEM", trigger a rebuild of the application controls
	 * when unsubscribed.
	 */
	public void onUnsubscr(int itemPosition, String itemName) {
		Context context = ValeMobiApplication.appContext;

		if (itemName.startsWith("ORDEM")) {
			((ValeMobiApplication) context).createControls();
		}
	}

	/**
	 * Joins the items with a trailing comma each, e.g. {"A","B"} gives "A,B,".
	 */
	private String itemsToString() {
		String s = "";
		for (int i = 0; i < items.length; i++) {
			s += items[i] + ",";
		}
		return s;
	}
}
