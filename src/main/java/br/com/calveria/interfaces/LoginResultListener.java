/*
 * Receives a login result as a raw string or as a result object, and receives HTML error text.
 */
package br.com.calveria.interfaces;

import br.com.calveria.vo.LoginItauResult;

public interface LoginResultListener {
	void onLoginResult(String result);
	void onLoginResult(LoginItauResult result);
	void onHtmlError(String error);
}
