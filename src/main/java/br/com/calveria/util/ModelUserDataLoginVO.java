package br.com.calveria.util;

import org.json.JSONObject;

/**
 * Login data kept for the biometric login, already decrypted by BiometricUtils.getUserLoginData.
 */
public class ModelUserDataLoginVO {

	public String loginPassword;
	public String loginCPF_CNPJ;
	public String secretQuestionURL;

	public ModelUserDataLoginVO(JSONObject json) {
		loginPassword = json.optString(BiometricUtils.KEY_USER_PASSWORD);
		loginCPF_CNPJ = json.optString(BiometricUtils.KEY_USER_CNPJ_CPF);
		secretQuestionURL = json.optString(BiometricUtils.KEY_SECRET_URL);
	}
}
