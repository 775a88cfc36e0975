// Stand-in for AndroidPdfViewer's PDFView (its usable build is not served by the registry; the
// served fork needs native pdfium). It checks the file, counts its pages and draws a placeholder
// of the current page; a tap on the right or left half goes to the next or previous page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

	// Page objects only, not the page tree nodes ("/Type /Pages").
	private static final Pattern PAGINA = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final Paint paintPagina = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPageChangeListener onPageChange;
	private int paginas;
	private int pagina;

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
		paintTexto.setTextAlign(Paint.Align.CENTER);
		paintTexto.setTextSize(16 * getResources().getDisplayMetrics().density);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/**
	 * Reads the file and counts pages on the calling thread, so onLoad and onPageChange both run
	 * before load() returns. AndroidPdfViewer decodes with pdfium in the background and reports
	 * later.
	 */
	private void carregar(File file, OnLoadCompleteListener onLoad, OnErrorListener onError) {
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				bytes.write(buffer, 0, n);
			String conteudo = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
			if (!conteudo.startsWith("%PDF"))
				throw new IOException("Not a PDF file: " + file);
			int total = 0;
			for (Matcher m = PAGINA.matcher(conteudo); m.find(); )
				total++;
			paginas = total;
		} catch (IOException e) {
			paginas = 0;
			invalidate();
			if (onError != null)
				onError.onError(e);
			return;
		}
		invalidate();
		if (onLoad != null)
			onLoad.loadComplete(paginas);
		irPara(0);
	}

	private void irPara(int page) {
		pagina = page;
		invalidate();
		if (onPageChange != null)
			onPageChange.onPageChanged(pagina, paginas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paginas == 0)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// In this stub only a tap release changes the page, one page at a time.
			// AndroidPdfViewer moves between pages by dragging and flinging.
			int page = pagina + (event.getX() < getWidth() / 2f ? -1 : 1);
			if (page >= 0 && page < paginas)
				irPara(page);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paginas == 0)
			return;
		float margem = getWidth() / 20f;
		paintPagina.setStyle(Paint.Style.FILL);
		paintPagina.setColor(Color.WHITE);
		canvas.drawRect(margem, margem, getWidth() - margem, getHeight() - margem, paintPagina);
		paintPagina.setStyle(Paint.Style.STROKE);
		paintPagina.setColor(Color.GRAY);
		canvas.drawRect(margem, margem, getWidth() - margem, getHeight() - margem, paintPagina);
		canvas.drawText("Página " + (pagina + 1) + " de " + paginas, getWidth() / 2f, getHeight() / 2f, paintTexto);
	}

	public class Configurator {

		private final File file;
		private OnLoadCompleteListener onLoad;
		private OnErrorListener onError;
		private OnPageChangeListener onPageChange;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator onLoad(OnLoadCompleteListener onLoad) {
			this.onLoad = onLoad;
			return this;
		}

		public Configurator onError(OnErrorListener onError) {
			this.onError = onError;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChange) {
			this.onPageChange = onPageChange;
			return this;
		}

		public void load() {
			PDFView.this.onPageChange = onPageChange;
			carregar(file, onLoad, onError);
		}
	}
}
