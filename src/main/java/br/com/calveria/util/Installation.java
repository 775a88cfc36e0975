package br.com.calveria.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unique id of this installation (sent as udid/udidDevice): a random UUID written to a private
 * file on the first call and read back afterwards.
 */
public class Installation {

	private static final String ARQUIVO = "INSTALLATION";
	private static String id;

	public static synchronized String id(Context context) {
		if (id == null) {
			File arquivo = new File(context.getFilesDir(), ARQUIVO);
			try {
				if (!arquivo.exists()) {
					FileOutputStream out = new FileOutputStream(arquivo);
					out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				FileInputStream in = new FileInputStream(arquivo);
				byte[] bytes = new byte[(int) arquivo.length()];
				in.read(bytes);
				in.close();
				id = new String(bytes, StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return id;
	}
}
