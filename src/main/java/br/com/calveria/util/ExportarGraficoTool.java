/*
 * Saves a picture of a view as a PNG in the public Pictures directory. The file is named with the
 * prefix followed by the current time in milliseconds. It then asks the media scanner to index the
 * file and shows a toast with the result.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ExportarGraficoTool 
{
	private Context context;
	private View layout;
	private String prefixo;
	
	public ExportarGraficoTool(Context c,String pfx,View layoutPrint)
	{
		context = c;
		layout = layoutPrint;
		prefixo = pfx;
	}

	public void exportarGrafico()
	{
		layout.setDrawingCacheEnabled(true);
		// The drawing cache is enabled just before it is read; the finally block turns it off
		// again on success and on failure.
		Bitmap cachedBitmap = layout.getDrawingCache();	
		
		String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		File outputDir =  new File(dir);
		if(!outputDir.isDirectory())
		{
			// The directory is created when it is missing.
			outputDir.mkdirs();
		}
		String nomeDoArquivo = prefixo+(new Date().getTime())+".png";
		String outPath = outputDir+"/"+nomeDoArquivo;
		File file = new File(outPath);
		ValeLog.e(dir+" "+nomeDoArquivo, "");
		try
		{
			if(!file.exists())
			{
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				// PNG is lossless, so the quality value 100 has no effect.
				cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			finally
			{
				fos.close();
			}
			layout.invalidate();
	        MediaScannerConnection.scanFile(context, new String[]{outPath}, null, null);
			Toast.makeText(context, "Imagem salva!", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			// Any failure, such as a null cached bitmap or an I/O error, is shown to the user and
			// logged instead of being thrown.
			Toast.makeText(context, "Falha ao obter imagem! "+e.getMessage(), Toast.LENGTH_LONG).show();
			ValeLog.e("Erro: ", e.getMessage());
		}
		finally
		{
			layout.setDrawingCacheEnabled(false);
		}
		
		
	}
	
}
