/*
 * Represents one notification, built either from a streaming ItemUpdate with lowercase field names
 * or from a JSON object with uppercase keys, and refreshed in place by updateNotifyVO. The dh_*
 * strings are expected as compact digits in YYYYMMDDhhmmss order, which the show* methods cut into
 * display text. Priority and type codes 1 to 4 map to drawables and tints, and a non-empty dh_read
 * switches the title colour.
 */
package br.com.calveria.vo;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ParserUtil;

import com.lightstreamer.client.ItemUpdate;

import org.json.JSONObject;

public class NotificationVO {

	public Integer id_notification;
	public Integer cd_priority;
	public String ds_title;
	public String ds_body;
	public String ds_action;
	public String dh_notification;
	public String dh_creation;
	public String dh_delete;
	public String dh_now;
	public String dh_read;
	public Integer id_status;
	public Integer id_notification_type;
	public String ds_description;
	public String ds_priority;
	public String ds_status;
	public Integer id_delivery_type;

	public NotificationVO(ItemUpdate updateInfo) {
		this.id_notification = ParserUtil.parseInteger(updateInfo.getValue("id_notification"));
		this.cd_priority = ParserUtil.parseInteger(updateInfo.getValue("cd_priority"));
		this.ds_title = updateInfo.getValue("ds_title");
		this.ds_body = updateInfo.getValue("ds_body");
		this.ds_action = updateInfo.getValue("ds_action");
		// Stripping dashes, colons and spaces turns "YYYY-MM-DD hh:mm:ss" into the compact form
		// that the show* methods slice.
		this.dh_notification = updateInfo.getValue("dh_notification").replace("-", "").replace(":", "").replace(" ", "");
		this.id_notification_type = ParserUtil.parseInteger(updateInfo.getValue("notification_type"));
	}

	public NotificationVO(JSONObject json) {
		// optInt and optString yield 0 and "" for absent keys, so this constructor leaves no field
		// null.
		this.cd_priority = json.optInt("CDPRIORITY");
		this.dh_creation = json.optString("DHCREATION");
		this.dh_delete = json.optString("DHDELETE");
		this.dh_notification = json.optString("DHNOTIFICATION");
		this.dh_now = json.optString("DHNOW");
		this.dh_read = json.optString("DHREAD");
		this.ds_action = json.optString("DSACTION");
		this.ds_body = json.optString("DSBODY");
		this.ds_description = json.optString("DSDESCRIPTION");
		this.ds_priority = json.optString("DSPRIORITY");
		this.ds_status = json.optString("DSSTATUS");
		this.ds_title = json.optString("DSTITLE");
		this.id_delivery_type = json.optInt("IDDELIVERYTYPE");
		this.id_notification = json.optInt("IDNOTIFICATION");
		this.id_notification_type = json.optInt("IDNOTIFICATIONTYPE");
		this.id_status = json.optInt("IDSTATUS");
	}

	public String showDateTime(String datetime) {
		String dateTimeFormatted = null;

		try {
			// Needs at least 14 characters; shorter or null input throws inside the try and null
			// is returned. Example: "YYYYMMDDhhmmss" becomes "DD/MM/YYYY hh:mm:ss".
			String ano = datetime.substring(0, 4);
			String mes = datetime.substring(4, 6);
			String dia = datetime.substring(6, 8);
			String hora = datetime.substring(8, 10);
			String minuto = datetime.substring(10, 12);
			String segundo = datetime.substring(12, 14);

			dateTimeFormatted = dia + "/" + mes + "/" + ano + " " + hora + ":" + minuto + ":" + segundo;
		} catch (Exception e) {

		}

		return dateTimeFormatted;
	}

	public String showDate(String datetime) {
		String dateFormatted = null;

		try {
			// Needs only the first 8 characters.
			String ano = datetime.substring(0, 4);
			String mes = datetime.substring(4, 6);
			String dia = datetime.substring(6, 8);

			dateFormatted = dia + "/" + mes + "/" + ano;
		} catch (Exception e) {

		}

		return dateFormatted;
	}

	public String showTime(String datetime) {
		String timeFormatted = null;

		try {
			// Reads characters 8 to 13, skipping the date part.
			String hora = datetime.substring(8, 10);
			String minuto = datetime.substring(10, 12);
			String segundo = datetime.substring(12, 14);

			timeFormatted = hora + ":" + minuto + ":" + segundo;
		} catch (Exception e) {

		}

		return timeFormatted;
	}

	public String showTitle() {
		// If the time cannot be cut, the concatenation shows "null" before the title.
		return this.showTime(this.dh_notification) + " - " + this.ds_title;
	}

	public int getPriorityIcon() {
		int result = 0;

		// The switch unboxes cd_priority, so null throws NullPointerException; codes outside 1 to
		// 4 return 0.
		switch (this.cd_priority) {
		case 1:
			result = R.drawable.prioridade_urgente;
			break;
		case 2:
			result = R.drawable.prioridade_alta;
			break;
		case 3:
			result = R.drawable.prioridade_media;
			break;
		case 4:
			result = R.drawable.prioridade_baixa;
			break;
		}

		return result;
	}

	public int getTipoIcon() {
		int result = 0;

		// Same scheme for the type code: 1 to 4 pick a drawable, and any other value gives 0.
		switch (this.id_notification_type) {
		case 1:
			result = R.drawable.tipo_ordem;
			break;
		case 2:
			result = R.drawable.tipo_oportunidade;
			break;
		case 3:
			result = R.drawable.tipo_radar;
			break;
		case 4:
			result = R.drawable.tipo_administrativo;
			break;
		}

		return result;
	}

	public int getNotificationColor() {
		int customColor = 0;

		switch (cd_priority) {
		case 1:
			// The top byte 0x40 is the alpha of Android's ARGB int, so each tint is largely
			// transparent; unknown priorities give 0, which is fully transparent.
			customColor = 0x40BE3F3B;
			break;
		case 2:
			customColor = 0x40CAA106;
			break;
		case 3:
			customColor = 0x400372F3;
			break;
		case 4:
			customColor = 0x400F3FFC;
			break;
		}

		return customColor;

	}

	public int getTitleTextColor() {
		int customColor = ValeMobiApplication.MAIN_TEXT_COLOR;		
		// A JSON-built unread item has dh_read equal to "", which this check treats as unread.
		if (this.dh_read != null && !this.dh_read.equals("")) {
			customColor = 0xff666666;
		}
		
		return customColor;
	}
	
	/**
	 * Overwrites only the stream fields. dh_notification gets the same separator stripping done
	 * in the constructor.
	 */
	public void updateNotifyVO(ItemUpdate updateInfo) {
		this.id_notification = ParserUtil.parseInteger(updateInfo.getValue("id_notification"));
		this.cd_priority = ParserUtil.parseInteger(updateInfo.getValue("cd_priority"));
		this.ds_title = updateInfo.getValue("ds_title");
		this.ds_body = updateInfo.getValue("ds_body");
		this.ds_action = updateInfo.getValue("ds_action");
		String dhNotification = updateInfo.getValue("dh_notification");
		// Unlike the constructor, a missing dh_notification is kept as null instead of being
		// stripped.
		this.dh_notification = dhNotification == null ? null : dhNotification.replace("-", "").replace(":", "").replace(" ", "");
		this.id_notification_type = ParserUtil.parseInteger(updateInfo.getValue("notification_type"));
	}

}
