package br.com.calveria.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Fingerprint authentication started by BiometricUtils: the system BiometricPrompt from Android P,
 * before it FingerprintManagerCompat under a plain dialog. Every outcome goes to the callback.
 */
public class BiometricManager {

	private final Context context;
	private final String title;
	private final String subtitle;
	private final String description;
	private final String negativeButtonText;

	private BiometricManager(BiometricBuilder builder) {
		context = builder.context;
		title = builder.title;
		subtitle = builder.subtitle;
		description = builder.description;
		negativeButtonText = builder.negativeButtonText;
	}

	public void authenticate(BiometricCallback callback) {
		if (!BiometricUtils.isSdkVersionSupported()) {
			callback.onSdkVersionNotSupported();
		} else if (!BiometricUtils.isPermissionGranted(context)) {
			callback.onBiometricAuthenticationPermissionNotGranted();
		} else if (!BiometricUtils.isHardwareSupported(context)) {
			callback.onBiometricAuthenticationNotSupported();
		} else if (!BiometricUtils.isFingerprintAvailable(context)) {
			callback.onBiometricAuthenticationNotAvailable();
		} else if (BiometricUtils.isBiometricPromptEnabled()) {
			mostrarBiometricPrompt(callback);
		} else {
			mostrarDialogoDigital(callback);
		}
	}

	@TargetApi(Build.VERSION_CODES.P)
	private void mostrarBiometricPrompt(final BiometricCallback callback) {
		new BiometricPrompt.Builder(context)
				.setTitle(title)
				.setSubtitle(subtitle)
				.setDescription(description)
				.setNegativeButton(negativeButtonText, context.getMainExecutor(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAuthenticationCancelled();
					}
				})
				.build()
				.authenticate(new CancellationSignal(), context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, CharSequence errString) {
						callback.onAuthenticationError(errorCode, errString);
					}

					@Override
					public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
						callback.onAuthenticationHelp(helpCode, helpString);
					}

					@Override
					public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
						callback.onAuthenticationSuccessful();
					}

					@Override
					public void onAuthenticationFailed() {
						callback.onAuthenticationFailed();
					}
				});
	}

	private void mostrarDialogoDigital(final BiometricCallback callback) {
		final androidx.core.os.CancellationSignal cancelamento = new androidx.core.os.CancellationSignal();
		final AlertDialog dialogo = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(subtitle + "\n" + description)
				.setCancelable(false)
				.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelamento.cancel();
						callback.onAuthenticationCancelled();
					}
				})
				.show();

		FingerprintManagerCompat.from(context).authenticate(null, 0, cancelamento, new FingerprintManagerCompat.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				dialogo.dismiss();
				callback.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callback.onAuthenticationHelp(helpMsgId, helpString);
			}

			@Override
			public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
				dialogo.dismiss();
				callback.onAuthenticationSuccessful();
			}

			@Override
			public void onAuthenticationFailed() {
				callback.onAuthenticationFailed();
			}
		}, null);
	}

	public static class BiometricBuilder {

		private final Context context;
		private String title;
		private String subtitle;
		private String description;
		private String negativeButtonText;

		public BiometricBuilder(Context context) {
			this.context = context;
		}

		public BiometricBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public BiometricBuilder setSubtitle(String subtitle) {
			this.subtitle = subtitle;
			return this;
		}

		public BiometricBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
			this.negativeButtonText = negativeButtonText;
			return this;
		}

		public BiometricManager build() {
			return new BiometricManager(this);
		}
	}
}
