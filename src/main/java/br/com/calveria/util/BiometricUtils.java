/*
 * Keeps the state for biometric login in the default shared preferences, always read and written
 * through an ObscuredSharedPreferences wrapper. That state is a flag saying whether biometric
 * login is on, a JSON blob of login credentials passed through EncriptaDecriptaAES, and a counter
 * limiting how many times activation is offered. saveLoginData writes the blob and the flag,
 * getUserLoginData reads the blob back, and resetBiometricParams removes both, while the counter
 * methods work apart from that pair. The remaining static checks report API level, sensor and
 * screen-lock capability, and checkPinAndBiometricAthentication builds and starts a prompt whose
 * outcome reaches the caller through the supplied callback.
 */
package br.com.calveria.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import br.com.calveria.R;
import br.com.calveria.activities.Login;
import br.com.calveria.http.EncriptaDecriptaAES;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricUtils {

    /**
     * Key of the preference holding the JSON credentials blob; KEY_USER_PASSWORD,
     * KEY_USER_CNPJ_CPF and KEY_SECRET_URL below name fields inside that blob rather than separate
     * preferences.
     */
    public static String KEY_LOGIN_DATA = "KEY_LOGIN_DATA";
    public static String KEY_USER_PASSWORD = "KEY_USER_PASSWORD";
    public static String KEY_USER_CNPJ_CPF = "KEY_USER_CNPJ_CPF";

    /**
     * Preference key of the boolean marking biometric login as enabled; an absent value is read as
     * false.
     */
    public static String KEY_BIOMETRIC_AUTHENTICATION = "KEY_BIOMETRIC_AUTHENTICATION";
    public static String KEY_SECRET_URL = "SECRET_URL";

    public static int PIN_REGISTER_AUTHENTICATION = 32768;
    public static int PIN_CHECK_AUTHENTICATION = 32769;

    /**
     * Number of times hasRequestLimitForBiometricAuthentication grants the activation offer before
     * it starts returning false.
     */
    public static final int maxRequisitionAddBiometric = 3;
    public static String KEY_TOTAL_REQUISITON_TO_ADD_BIOMETRIC = "KEY_TOTAL_REQUISITON_TO_ADD_BIOMETRIC";

    /**
     * True from API 28 (Android P) upward.
     */
    public static boolean isBiometricPromptEnabled() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * True from API 23 (Android M), the level where the fingerprint APIs queried here first exist.
     */
    public static boolean isSdkVersionSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Unlike hasBiometricHardware, this asks FingerprintManagerCompat directly instead of the
     * package manager's feature list.
     */
    public static boolean isHardwareSupported(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * True only when at least one fingerprint is enrolled, not merely when a sensor is present.
     */
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only on API 23 or higher when the device declares the fingerprint system
     * feature; every other case falls through to false.
     */
    public static Boolean hasBiometricHardware(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();

        // Check Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Check for fingerprint sensor
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the lock screen is protected by a PIN, pattern or password, as reported by
     * KeyguardManager.isKeyguardSecure.
     */
    public static Boolean hasKeyguard(Activity activity) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            return true;
        }
        return false;
    }


    public static boolean isBiometricLoginActive(Activity activity){
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
        if (prefs.getBoolean(KEY_BIOMETRIC_AUTHENTICATION, false)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offers activation only on API 23 or higher, when the enabled flag is not yet set and
     * hasBiometricHardware reports a sensor; once saveLoginData stores true, this returns false.
     */
    public static boolean shouldAskForBiometricActivation(Activity activity){
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println("teste zxxx: " + !prefs.getBoolean(KEY_BIOMETRIC_AUTHENTICATION, false) + "");
            return !prefs.getBoolean(KEY_BIOMETRIC_AUTHENTICATION, false) && hasBiometricHardware(activity);
        }else{
            System.out.println("teste zxxx: " + false + "");
            return false;
        }
    }


    /**
     * Rebuilds the credentials saved by saveLoginData, replacing each of the three encrypted
     * fields with the EncriptaDecriptaAES.decrypt output before wrapping the JSON in
     * ModelUserDataLoginVO. Returns null when nothing is stored, and also when the blob cannot be
     * parsed or lacks one of the three fields, since JSONObject.get then throws JSONException.
     */
    public static ModelUserDataLoginVO getUserLoginData(Activity activity){
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
        try {
            // The stored string is read twice; this first read only checks that it is present.
            if (prefs.getString(KEY_LOGIN_DATA, null) != null){
                JSONObject userJSON = new JSONObject(prefs.getString(KEY_LOGIN_DATA, null));
                userJSON.put(KEY_USER_PASSWORD, EncriptaDecriptaAES.decrypt((String) userJSON.get(KEY_USER_PASSWORD)));
                userJSON.put(KEY_USER_CNPJ_CPF, EncriptaDecriptaAES.decrypt((String) userJSON.get(KEY_USER_CNPJ_CPF)));
                userJSON.put(KEY_SECRET_URL, EncriptaDecriptaAES.decrypt((String) userJSON.get(KEY_SECRET_URL)));

                return new ModelUserDataLoginVO(userJSON);
            }

        } catch (JSONException e){
            return null;
        }

        return null;
    }

    /**
     * Removes the credentials blob and the enabled flag in one commit, leaving the request counter
     * untouched; commit writes synchronously.
     */
    public static void resetBiometricParams(Activity activity){

        SharedPreferences oPreferenceConte = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, oPreferenceConte);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_LOGIN_DATA);
        editor.remove(KEY_BIOMETRIC_AUTHENTICATION);
        editor.commit();

    }

    /**
     * Captures the current values of Login's static loginPassword, loginCPF_CNPJ and
     * secretQuestionURL, so it must run after the login screen has filled them. Each value goes
     * through encryptDateDefault, and the three are stored as one JSON string under
     * KEY_LOGIN_DATA, with the flag beside it in the same commit.
     */
    public static void saveLoginData(Activity activity, boolean biometricAuthentication){

        SharedPreferences oPreferenceConte = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, oPreferenceConte);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject userJSON = new JSONObject();

        try {
            userJSON.put(KEY_USER_PASSWORD, EncriptaDecriptaAES.encryptDateDefault(Login.loginPassword));
            userJSON.put(KEY_USER_CNPJ_CPF, EncriptaDecriptaAES.encryptDateDefault(Login.loginCPF_CNPJ));
            userJSON.put(KEY_SECRET_URL, EncriptaDecriptaAES.encryptDateDefault(Login.secretQuestionURL));
            editor.putString(KEY_LOGIN_DATA, String.valueOf(userJSON));
            editor.putBoolean(KEY_BIOMETRIC_AUTHENTICATION, biometricAuthentication);
            editor.commit();
        } catch (JSONException e){
            // Nothing from this call was committed yet, but any earlier blob and flag are cleared
            // so no stale credentials remain.
            resetBiometricParams(activity);
        }

    }

    /**
     * Returns true and increments the counter while it is below maxRequisitionAddBiometric. With
     * the limit of 3, stored counts of 0, 1 and 2 yield true and leave 1, 2 and 3. From 3 on it
     * returns false without writing.
     */
    public static Boolean hasRequestLimitForBiometricAuthentication(Activity activity){

        SharedPreferences prefs = new ObscuredSharedPreferences(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
        SharedPreferences.Editor editor = prefs.edit();

        int totalRequest = prefs.getInt(KEY_TOTAL_REQUISITON_TO_ADD_BIOMETRIC, 0);
        if (totalRequest < maxRequisitionAddBiometric){
            editor.putInt(KEY_TOTAL_REQUISITON_TO_ADD_BIOMETRIC, totalRequest + 1);
            editor.commit();
            System.out.println("teste: true");
            return true;
        } else {
            System.out.println("teste: false");
            return false;
        }

    }

    /**
     * Sets the counter back to 0, so the next three checks pass again.
     */
    public static void resetRequestLimitForBiometricAuthentication(Activity activity){
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TOTAL_REQUISITON_TO_ADD_BIOMETRIC, 0);
        editor.commit();
    }

    /**
     * Stores the counter at the limit, making every later check fail until
     * resetRequestLimitForBiometricAuthentication runs.
     */
    public static void setFullLimitRequisitionForBiometricAuthentication(Activity activity){
        SharedPreferences prefs = new ObscuredSharedPreferences(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TOTAL_REQUISITON_TO_ADD_BIOMETRIC, BiometricUtils.maxRequisitionAddBiometric);
        editor.commit();

    }

    /**
     * Builds the prompt from the biometric string resources and starts authentication before
     * returning the manager; results arrive through biometricCallback.
     */
    public static BiometricManager checkPinAndBiometricAthentication(Context context, BiometricCallback biometricCallback){
        BiometricManager mBiometricManager = new BiometricManager.BiometricBuilder(context)
                .setTitle(context.getString(R.string.biometric_title))
                .setSubtitle(context.getString(R.string.biometric_subtitle))
                .setDescription(context.getString(R.string.biometric_description))
                .setNegativeButtonText(context.getString(R.string.biometric_negative_button_text))
                .build();

        //start authentication
        mBiometricManager.authenticate(biometricCallback);

        return mBiometricManager;
    }

}
