// Stand-in for AndroidPdfViewer's OnPageScrollListener (library not served): told of page changes and of drags over the document.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);

    void onPageScroll(float offsetX, float offsetY);
}
