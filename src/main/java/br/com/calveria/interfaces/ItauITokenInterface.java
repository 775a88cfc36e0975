/*
 * Callback set for a validation flow: approval with a number, cancellation or failure with an
 * error code, plus a way to obtain an Activity.
 */
package br.com.calveria.interfaces;

import android.app.Activity;

public interface ItauITokenInterface {

	void clientDidApproved(String number);
	void clientDidCancelValidation(String errorCode);
	void clientDidFailed(String errorCode);
	Activity getActivity(String left);
	
	
}
