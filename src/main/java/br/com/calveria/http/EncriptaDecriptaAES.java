package br.com.calveria.http;

import android.util.Base64;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.Installation;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of the login data kept on the device. The key is the SHA-256 of this installation's id;
 * the text is Base64 of a random IV followed by the cipher text. Failures give null.
 */
public class EncriptaDecriptaAES {

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";

	private static SecretKeySpec chave() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(
				Installation.id(ValeMobiApplication.appContext).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}

	public static String encryptDateDefault(String texto) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(ALGORITMO);
			cipher.init(Cipher.ENCRYPT_MODE, chave(), new IvParameterSpec(iv));
			byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
			byte[] result = Arrays.copyOf(iv, iv.length + cifrado.length);
			System.arraycopy(cifrado, 0, result, iv.length, cifrado.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	public static String decrypt(String texto) {
		try {
			byte[] dados = Base64.decode(texto, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(ALGORITMO);
			cipher.init(Cipher.DECRYPT_MODE, chave(), new IvParameterSpec(dados, 0, 16));
			return new String(cipher.doFinal(dados, 16, dados.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
