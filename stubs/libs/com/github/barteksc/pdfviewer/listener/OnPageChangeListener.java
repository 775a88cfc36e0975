// Stand-in for AndroidPdfViewer's OnPageChangeListener (its usable build is not served by the registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
