/*
 * Host callback that receives the token view's result code and provides an Activity.
 */
package br.com.calveria.util;

import android.app.Activity;

public interface ITokenItauInterface {
	abstract void ITokenItauResult(ITokenItau sender, int result);
	Activity getActivity();
}
