/*
 * Keeps the app's notification list in step with the server and with a live push feed. Page loads,
 * mark-as-read, single and bulk deletes and unread-count queries each run as an AsyncTask. Its
 * background step builds a relative URL in a field, sends it through ConnectionAdapter and reads
 * the JSON "SUCCESS" flag. Its UI-thread step then edits adapter.notificationList and calls
 * updateNotifications on every registered NotificationDDS receiver. Pushed items from the DDS
 * connector are put at the top of the list on the Handler's thread.
 */
package br.com.calveria.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.NotificationDDS;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.vo.NotificationVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationControl implements PapelDDS {
	public static final int DIALOG_NOTIFICATION_URGENT = 5000;
	private NotificationVO novaNotify;
	/**
	 * Read from the application's static field when the object is built, so that connector must
	 * already exist before the constructor runs.
	 */
	private DDSConnector ddsConnector = ValeMobiApplication.ddsConnector;
	private Context context;
	/**
	 * Starts at -1 because setServUrl pre-increments, so the first request asks for page 0.
	 */
	private int currentPage = -1;
	private int qtdPorPagina = 10;
	/**
	 * Written by the unread-count task's background thread and returned by getUnreadCount; it
	 * stays 0 until the first count query finishes.
	 */
	private int unreadQtd = 0;
	public NotificationAdapter adapter;
	private Handler handler;
	private ArrayList<NotificationDDS> notificationReciver = new ArrayList<NotificationDDS>();

	/**
	 * The Handler binds to the Looper of the thread running this constructor, so pushes are
	 * applied on that thread.
	 */
	public NotificationControl(Context context) {
		this.context = context;
		handler = new Handler();
		adapter = new NotificationAdapter(this.context);

		new getNotificationsFromServerTask().execute();
		subscribeNotifications();
	}
	
	/**
	 * currentPage is not reset here, so this asks for the page after the last loaded one and
	 * appends it, then subscribes again.
	 */
	public void reloadConnections(){
		new getNotificationsFromServerTask().execute();
		subscribeNotifications();
	}
	
	public void addReciver(NotificationDDS ddsReceiver){
		notificationReciver.add(ddsReceiver);
	}
	
	public void removeReciver(NotificationDDS ddsReceiver){
		notificationReciver.remove(ddsReceiver);
	}
	
	/**
	 * Appends the next page to the existing list rather than replacing it.
	 */
	public void getNotificationsFromServer(){
		new getNotificationsFromServerTask().execute();
	}
		
	// Each call requests the next page of notifications
	private void setServUrl() {
		// The URL is rebuilt from scratch each time: with currentPage at -1 and qtdPorPagina 10,
		// the first call ends in "&page=0&pageSize=10" and the next in "&page=1&pageSize=10".
		servURLNotifications = "Products/notification/NotificationService.cfc?method=getInvestorNotifications";
		// Pre-increment advances the page on every call; a request that fails steps it back
		// afterwards.
		servURLNotifications += "&page=" + (++currentPage);
		servURLNotifications += "&pageSize=" + qtdPorPagina;
	}
    private String servURLNotifications;
    private String servResultNotifications;

    public void readNotifications(NotificationVO notificacao){
    	new readNotificationTask().execute(notificacao);
    }
    
	private void setServReadUrl(NotificationVO notificacao) {
		servURLRead = "Products/notification/NotificationService.cfc?method=readNotification";
		// The notification's id is concatenated into the query as is, and the delivery type is
		// fixed at 1.
		servURLRead += "&idNotification=" + notificacao.id_notification;
		servURLRead += "&idDeliveryType=1";
	}
    private String servURLRead;
    private String servResultRead;
    
    public void deleteOnedNotifications(NotificationVO notification){
    	new deleteOneNotificationTask().execute(notification);
    }
    
	private void setServDeleteOneUrl(NotificationVO notificacao) {
		servURLDeleteOne = "Products/notification/NotificationService.cfc?method=deleteNotification";
		servURLDeleteOne += "&idNotification=" + notificacao.id_notification;
		servURLDeleteOne += "&idDeliveryType=1";
	}
    private String servURLDeleteOne;
    private String servResultDeleteOne;
    
    
    public void deleteAllNotifications(){
    	new deleteAllNotificatiosnTask().execute();
    }
	private String servURLDeleteAll;
	private String servResultDeleteAll;

    public void getUnreadNotifications() {
    	new getUnreadNotifications().execute();
    }
    	
    public Integer getUnreadCount(){
    	return unreadQtd;
    }
    
	private String servURLUnread;
	private String servResultUnread;
    

	/**
	 * Replaced by every task before its request, so it only ever holds the most recent connection.
	 */
	private ConnectionAdapter servRequest;


	private class getNotificationsFromServerTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread, so the page is advanced there and only stepped back
			// later in onPostExecute on the UI thread.
			setServUrl();
			servRequest = new ConnectionAdapter();
			servResultNotifications = servRequest.sendGetWithCookies(servURLNotifications);
			return servResultNotifications;
		}

		@Override
		protected void onPostExecute(String result) {
			boolean success = false;
			if (servResultNotifications != null) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(servResultNotifications);
				} catch (JSONException e) {
				}
				if (jsonResponse != null) {
					success = jsonResponse.optBoolean("SUCCESS");
					if (success) {
						
						JSONObject jObj = null;

						JSONArray jArr = jsonResponse.optJSONArray("RESULT");
						for (int i = 0; i < jArr.length(); i++) {
							jObj = jArr.optJSONObject(i);
							NotificationVO novaNotificacao = new NotificationVO(jObj);
							// Each page is appended at the end, so server order is kept page after
							// page, while pushed items go in at index 0.
							adapter.notificationList.add(novaNotificacao);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			// A null response, unparsable JSON and SUCCESS false all count as failure. For
			// example, with currentPage at 2 a failed request for page 3 sets it back to 2, so the
			// next call asks for page 3 again.
			if (!success) {
				currentPage--;
			}
			// Receivers are told even when the load failed, so they always redraw after a fetch.
			for (NotificationDDS ddsReceiver : notificationReciver) {
				ddsReceiver.updateNotifications();
			}
		}
	}

	private class readNotificationTask extends AsyncTask<NotificationVO, Void, Boolean> {

		private NotificationVO selectedNotify;

		@Override
		protected Boolean doInBackground(NotificationVO... params) {
			boolean success = false;
			// Kept in a field so onPostExecute can find the same notification after the request.
			selectedNotify = params[0];
			setServReadUrl(selectedNotify);
			servRequest = new ConnectionAdapter();
			servResultRead = servRequest.sendGetWithCookies(servURLRead);
			if (servResultRead != null) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(servResultRead);
				} catch (JSONException e) {
				}
				if (jsonResponse != null) {
					success = jsonResponse.optBoolean("SUCCESS");
				}
			}
				
				return success;
			}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success){
				// Mark the matching notification as read locally
				for (NotificationVO nota : adapter.notificationList) {
					if(nota.id_notification == selectedNotify.id_notification){
						// Only the local copy changes; the list is not fetched again, and the loop
						// stops at the first matching id.
						nota.dh_read = "recent";
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			for (NotificationDDS ddsReceiver : notificationReciver) {
				ddsReceiver.updateNotifications();
			}
			// The count task notifies receivers again when it finishes, so each receiver gets
			// updateNotifications twice after a read.
			getUnreadNotifications();
		}
	}

	private class deleteOneNotificationTask extends AsyncTask<NotificationVO, Void, Boolean> {

		private NotificationVO selectedNotify;

		@Override
		protected Boolean doInBackground(NotificationVO... params) {
			boolean success = false;
			selectedNotify = params[0];
			setServDeleteOneUrl(selectedNotify);
			servRequest = new ConnectionAdapter();
			servResultDeleteOne = servRequest.sendGetWithCookies(servURLDeleteOne);
			if (servResultDeleteOne != null) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(servResultDeleteOne);
				} catch (JSONException e) {
				}
				if (jsonResponse != null) {
					success = jsonResponse.optBoolean("SUCCESS");
				}
			}
				
				return success;
			}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success){
				// Removes the object that was passed in, matched through NotificationVO.equals;
				// the detail screen passes the list's own instance.
				adapter.notificationList.remove(selectedNotify);
				adapter.notifyDataSetChanged();
			}
			for (NotificationDDS ddsReceiver : notificationReciver) {
				ddsReceiver.updateNotifications();
			}
			getUnreadNotifications();
		}
	}

	private class deleteAllNotificatiosnTask extends AsyncTask<Void, Void, Boolean> {

		// Snapshot of the list taken when the task is created
		private ArrayList<NotificationVO> notifications = (ArrayList<NotificationVO>) adapter.notificationList.clone(); 

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			servURLDeleteAll = "Products/notification/NotificationService.cfc?method=deleteAllNotifications";
			servRequest = new ConnectionAdapter();
			servResultDeleteAll = servRequest.sendGetWithCookies(servURLDeleteAll);
			if (servResultDeleteAll != null) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(servResultDeleteAll);
				} catch (JSONException e) {
				}
				if (jsonResponse != null) {
					success = jsonResponse.optBoolean("SUCCESS");
				}
			}
				
				return success;
			}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success){
				// Example: ten listed items are snapshotted, one push arrives and the list grows
				// to eleven; on success removeAll leaves only the pushed item.
				adapter.notificationList.removeAll(notifications);
				adapter.notifyDataSetChanged();
			}
			for (NotificationDDS ddsReceiver : notificationReciver) {
				ddsReceiver.updateNotifications();
			}
			getUnreadNotifications();
		}
	}

	private class getUnreadNotifications extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			servURLUnread = "Products/notification/NotificationService.cfc?method=getUnreadNotifications";
			servRequest = new ConnectionAdapter();
			servResultUnread = servRequest.sendGetWithCookies(servURLUnread);
			if (servResultUnread != null) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(servResultUnread);
				} catch (JSONException e) {
				}
				if (jsonResponse != null) {
					success = jsonResponse.optBoolean("SUCCESS");
					// Read even when SUCCESS is false; optInt gives 0 when RESULT is missing or
					// not a number.
					unreadQtd = jsonResponse.optInt("RESULT");
				}
			}
				
				return success;
			}

		@Override
		protected void onPostExecute(Boolean success) {
			// Receivers are told whether or not the query succeeded, and they read the new value
			// through getUnreadCount.
			for (NotificationDDS ddsReceiver : notificationReciver) {
				ddsReceiver.updateNotifications();
			}
		}
	}


    private void subscribeNotifications() {
    	String[] items = { "NOTIFICACAO" };
        String[] fields = { "id_notification", "cd_priority", "ds_title", "ds_body", "ds_action", "dh_notification", "notification_type"  };
        // The item name here must match the one getSubscribedItems returns.
        ddsConnector.addSubscription(items, fields, "RAW", this);
        // Also registers as a receiver, which lets the connector call connectionClosedDueLogout on
        // this object.
        ddsConnector.addReciver(this);
    }

    @Override
	public PapeisVO getPapel() {
        return null;
    }

    @Override
	public void setPapel(PapeisVO papel) {
    }

    @Override
	public String[] getSubscribedItems() {
        return new String[] { "NOTIFICACAO" };
    }

    @Override
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate itemUpdate) {
    	// Called on the connector's thread; the final local keeps this push's object for the
    	// Runnable even if another push replaces novaNotify first.
    	novaNotify = new NotificationVO(itemUpdate);
    	final NotificationVO received = novaNotify;
    	// Posting moves the list change and the adapter refresh onto the Handler's thread.
    	handler.post(new Runnable() {
			@Override
			public void run() {
				getUnreadNotifications();
				adapter.notificationList.add(0, received);
				adapter.notifyDataSetChanged();
				// Urgent notifications are shown on the current screen
				if(received.cd_priority == 1 || (received.cd_priority == 2 && received.id_notification_type == 1)){
			        try{
			        	// get(0) on an empty list throws, and the catch below swallows it, so the
			        	// push stays in the list either way.
			        	ValemobiScreen currentView = ValeMobiApplication.runingActivity.get(0);
			            if(currentView != null){
			            	currentView.bubbleUpNotifications(received);
			            }
			        }catch(Exception t){
			        }
				}
			}
		});
    }

    
    @Override
	public void connectionClosedDueLogout() {
    	// Subscribes again after the connection is closed on logout, so pushes resume on the next
    	// session.
    	subscribeNotifications();
    }
    
    @Override
	public String getName(){
    	return null;
    } 

}
