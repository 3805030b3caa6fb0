// Stand-in for AndroidPdfViewer's PDFView (library not served): shows one page of a PDF file at a time, drawn with
// Android's PdfRenderer (where it has none, as under Robolectric, the pages are counted from the file and shown
// blank); a swipe (horizontal or vertical, as configured) turns the page, a tap and drags are reported.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Bitmap pageBitmap;
    private int currentPage;
    private int pageCount;
    private boolean rendered;
    private Configurator config;
    private final GestureDetector gestures;
    private final Rect dst = new Rect();

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (config != null && config.onTapListener != null) config.onTapListener.onSinglePress();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (config != null && config.onPageScrollListener != null && e1 != null) {
                    config.onPageScrollListener.onPageScroll(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (config == null || !config.enableSwipe) return false;
                float v = config.swipeHorizontal ? velocityX : velocityY;
                float other = config.swipeHorizontal ? velocityY : velocityX;
                if (Math.abs(v) < Math.abs(other)) return false;
                jumpTo(v < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return config != null && config.enableDoubletap;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page (clamped to the document) and reports the change. */
    public void jumpTo(int page) {
        if (pageCount == 0) return;
        int target = Math.max(0, Math.min(pageCount - 1, page));
        if (target == currentPage && pageBitmap != null) return;
        currentPage = target;
        renderPage();
        if (config != null && config.onPageScrollListener != null) config.onPageScrollListener.onPageScrolled(currentPage, 0f);
    }

    /** Closes the document and frees the page bitmap. */
    public void recycle() {
        if (renderer != null) renderer.close();
        renderer = null;
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
        descriptor = null;
        if (pageBitmap != null) pageBitmap.recycle();
        pageBitmap = null;
        pageCount = 0;
        currentPage = 0;
    }

    private void load(Configurator c) {
        recycle();
        config = c;
        rendered = false;
        try {
            descriptor = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            renderer = null;
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException | RuntimeException ignored) {
                }
            }
            descriptor = null;
            pageCount = countPages(c.file);
        }
        if (pageCount == 0) return;
        currentPage = Math.max(0, Math.min(pageCount - 1, c.defaultPage));
        if (c.onLoadCompleteListener != null) c.onLoadCompleteListener.loadComplete(pageCount);
        renderPage();
    }

    /** The number of page objects in an uncompressed PDF file's page tree; 0 when it has none or can't be read. */
    private static int countPages(File file) {
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
            int n = 0;
            while (m.find()) n++;
            return n;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private void renderPage() {
        if (pageCount == 0) return;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap;
        if (renderer == null) {
            bitmap = Bitmap.createBitmap(width, Math.max(1, width * 297 / 210), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        } else try (PdfRenderer.Page page = renderer.openPage(currentPage)) {
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (RuntimeException e) {
            return;
        }
        if (pageBitmap != null) pageBitmap.recycle();
        pageBitmap = bitmap;
        invalidate();
        if (!rendered) {
            rendered = true;
            if (config != null && config.onRenderListener != null) {
                final OnRenderListener l = config.onRenderListener;
                post(() -> l.onInitiallyRendered(pageCount));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) renderPage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) return;
        float scale = Math.min((float) getWidth() / pageBitmap.getWidth(), (float) getHeight() / pageBitmap.getHeight());
        int w = (int) (pageBitmap.getWidth() * scale);
        int h = (int) (pageBitmap.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(pageBitmap, null, dst, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Collects the settings and listeners for a document, then opens it with load(). */
    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private boolean enableDoubletap = true;
        private boolean pageSnap = false;
        private int defaultPage = 0;
        private OnPageScrollListener onPageScrollListener;
        private OnTapListener onTapListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) { this.enableSwipe = enableSwipe; return this; }
        public Configurator swipeHorizontal(boolean swipeHorizontal) { this.swipeHorizontal = swipeHorizontal; return this; }
        public Configurator enableDoubletap(boolean enableDoubletap) { this.enableDoubletap = enableDoubletap; return this; }
        public Configurator pageSnap(boolean pageSnap) { this.pageSnap = pageSnap; return this; }
        public Configurator defaultPage(int defaultPage) { this.defaultPage = defaultPage; return this; }
        public Configurator onPageScroll(OnPageScrollListener l) { onPageScrollListener = l; return this; }
        public Configurator onTap(OnTapListener l) { onTapListener = l; return this; }
        public Configurator onLoad(OnLoadCompleteListener l) { onLoadCompleteListener = l; return this; }
        public Configurator onRender(OnRenderListener l) { onRenderListener = l; return this; }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
