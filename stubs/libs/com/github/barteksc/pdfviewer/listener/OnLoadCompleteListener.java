// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (its usable build is not served by the registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

	void loadComplete(int nbPages);
}
