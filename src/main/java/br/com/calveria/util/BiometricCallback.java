/*
 * Declares the callbacks through which a biometric authentication flow reports unsupported SDK or
 * hardware, unavailable or unpermitted biometrics, internal errors, and an attempt's failure,
 * cancellation, help, error or success.
 */
package br.com.calveria.util;

public interface BiometricCallback {

     void onSdkVersionNotSupported();

     void onBiometricAuthenticationNotSupported();

     void onBiometricAuthenticationNotAvailable();

     void onBiometricAuthenticationPermissionNotGranted();

     void onBiometricAuthenticationInternalError(String error);

     void onAuthenticationFailed();

     void onAuthenticationCancelled();

     void onAuthenticationSuccessful();

     void onAuthenticationHelp(int helpCode, CharSequence helpString);

     void onAuthenticationError(int errorCode, CharSequence errString);

}
