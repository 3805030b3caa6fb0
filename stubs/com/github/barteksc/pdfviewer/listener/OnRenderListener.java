// Stand-in for AndroidPdfViewer's OnRenderListener (library not served): told when the first page has been drawn.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
