// Stand-in for AndroidPdfViewer's OnTapListener (library not served): told of a single tap on the document.
package com.github.barteksc.pdfviewer.listener;

public interface OnTapListener {
    void onSinglePress();
}
