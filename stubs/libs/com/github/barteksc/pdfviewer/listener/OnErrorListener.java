// Stand-in for AndroidPdfViewer's OnErrorListener (its usable build is not served by the registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

	void onError(Throwable t);
}
