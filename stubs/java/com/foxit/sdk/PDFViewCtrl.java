// Stand-in for the Foxit PDF SDK viewer (com.foxit.sdk.PDFViewCtrl), which no registry serves: only
// the members the project calls. A plain viewer: it shows the current page (two facing pages in
// layout mode 5, the first page alone), drawn by the stand-in renderer; a fling pages through the
// document, a tap on a link goes to the UIExtensionsManager's link listener, and the doc, page and
// gesture listeners are told what happens. Zoom is kept but not applied.
package com.foxit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.foxit.sdk.common.Renderer;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.annots.Link;
import com.foxit.uiextensions.UIExtensionsManager;

import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends FrameLayout {

    public interface IDocEventListener {
        void onDocWillOpen();

        void onDocOpened(PDFDoc document, int errCode);

        void onDocWillClose(PDFDoc document);

        void onDocClosed(PDFDoc document, int errCode);

        void onDocWillSave(PDFDoc document);

        void onDocSaved(PDFDoc document, int errCode);
    }

    public interface IPageEventListener {
        void onPageVisible(int index);

        void onPageChanged(int oldPageIndex, int curPageIndex);
    }

    public interface IGestureEventListener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onLongPress(MotionEvent e);

        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);
    }

    private static final int LAYOUT_FACING_COVER = 5;

    private final ImageView pageView;
    private final GestureDetector detector;
    private final List<IDocEventListener> docListeners = new ArrayList<>();
    private final List<IPageEventListener> pageListeners = new ArrayList<>();
    private final List<IGestureEventListener> gestureListeners = new ArrayList<>();
    private PDFDoc doc;
    private int currentPage;
    private int[] shownPages = new int[0];
    private int pageLayoutMode = 1;
    private float zoom = 1f;
    private float maxZoom = 4f;
    private Object uiExtensionsManager;

    public PDFViewCtrl(Context context) {
        super(context);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (IGestureEventListener l : gestureListeners) l.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Link link = linkAt(e.getX(), e.getY());
                if (link != null && uiExtensionsManager instanceof UIExtensionsManager
                        && ((UIExtensionsManager) uiExtensionsManager).onLinkTapped(link)) return true;
                for (IGestureEventListener l : gestureListeners) if (l.onSingleTapUp(e)) return true;
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (e1 != null) for (IGestureEventListener l : gestureListeners) if (l.onScroll(e1, e2, dx, dy)) return true;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 != null) for (IGestureEventListener l : gestureListeners) if (l.onFling(e1, e2, vx, vy)) return true;
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                int[] spread = spreadOf(currentPage);
                return gotoPage(vx < 0 ? spread[spread.length - 1] + 1 : spread[0] - 1);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (IGestureEventListener l : gestureListeners) l.onLongPress(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                for (IGestureEventListener l : gestureListeners) l.onShowPress(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void setDoc(PDFDoc document) {
        for (IDocEventListener l : docListeners) l.onDocWillOpen();
        doc = document;
        currentPage = 0;
        showPages();
        if (document != null) for (IDocEventListener l : docListeners) l.onDocOpened(document, 0);
    }

    public int getPageCount() {
        try {
            return doc == null ? 0 : doc.getPageCount();
        } catch (PDFException e) {
            return 0;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean gotoPage(int index) {
        if (doc == null || index < 0 || index >= getPageCount()) return false;
        int old = currentPage;
        currentPage = index;
        showPages();
        for (IPageEventListener l : pageListeners) {
            if (old != index) l.onPageChanged(old, index);
            l.onPageVisible(index);
        }
        return true;
    }

    public int getPageLayoutMode() {
        return pageLayoutMode;
    }

    public void setPageLayoutMode(int mode) {
        pageLayoutMode = mode;
        showPages();
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setMaxZoomLimit(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setUIExtensionsManager(Object manager) {
        uiExtensionsManager = manager;
    }

    public void registerDocEventListener(IDocEventListener listener) {
        if (listener != null) docListeners.add(listener);
    }

    public void registerPageEventListener(IPageEventListener listener) {
        if (listener != null) pageListeners.add(listener);
    }

    public void registerGestureEventListener(IGestureEventListener listener) {
        if (listener != null) gestureListeners.add(listener);
    }

    // the pages shown together with the given one: in facing mode the first page alone, then pairs
    private int[] spreadOf(int page) {
        if (pageLayoutMode != LAYOUT_FACING_COVER || page == 0) return new int[]{page};
        int left = page % 2 == 1 ? page : page - 1;
        return left + 1 < getPageCount() ? new int[]{left, left + 1} : new int[]{left};
    }

    // draws the current spread one page unit to a pixel, side by side
    private void showPages() {
        if (doc == null || getPageCount() == 0) {
            shownPages = new int[0];
            pageView.setImageBitmap(null);
            return;
        }
        try {
            int[] spread = spreadOf(currentPage);
            int width = 0, height = 0;
            for (int index : spread) {
                PDFPage page = doc.getPage(index);
                width += (int) Math.ceil(page.getWidth());
                height = Math.max(height, (int) Math.ceil(page.getHeight()));
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            int left = 0;
            for (int index : spread) {
                PDFPage page = doc.getPage(index);
                int w = (int) Math.ceil(page.getWidth());
                new Renderer(bitmap, true).startRender(page, page.getDisplayMatrix(left, 0, w, (int) Math.ceil(page.getHeight()), 0), null).resume();
                left += w;
            }
            shownPages = spread;
            pageView.setImageBitmap(bitmap);
        } catch (PDFException e) {
            Log.e("PDFViewCtrl", "cannot show page " + currentPage, e);
        }
    }

    private Link linkAt(float x, float y) {
        Matrix inverse = new Matrix();
        if (doc == null || pageView.getDrawable() == null || !pageView.getImageMatrix().invert(inverse)) return null;
        float[] point = {x - pageView.getLeft(), y - pageView.getTop()};
        inverse.mapPoints(point);
        try {
            int left = 0;
            for (int index : shownPages) {
                PDFPage page = doc.getPage(index);
                int w = (int) Math.ceil(page.getWidth());
                if (point[0] >= left && point[0] < left + w) return page.getLinkAt(point[0] - left, point[1]);
                left += w;
            }
        } catch (PDFException e) {
            Log.e("PDFViewCtrl", "cannot read links", e);
        }
        return null;
    }
}
