// Stand-in for the Foxit PDF SDK UI extensions (com.foxit.uiextensions), which no registry serves:
// only the members the project calls, plus onLinkTapped for the stand-in viewer. It opens a document
// into the viewer (which is its content view), has no toolbars, tools or modules, and hands link taps
// to the link listener.
package com.foxit.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.annots.Link;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UIExtensionsManager {

    public interface ILinkEventListener {
        boolean onLinkTapped(LinkInfo linkInfo);
    }

    public static class LinkInfo {
        private final int linkType;
        private final Object link;

        LinkInfo(int linkType, Object link) {
            this.linkType = linkType;
            this.link = link;
        }

        public int getLinkType() {
            return linkType;
        }

        public Object getLink() {
            return link;
        }
    }

    private final PDFViewCtrl pdfViewCtrl;
    private PDFDoc openedDoc;
    private boolean linksEnabled = true;
    private ILinkEventListener linkEventListener;

    public UIExtensionsManager(Context context, PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public void openDocument(String path, byte[] password) {
        try {
            PDFDoc doc = new PDFDoc(Files.readAllBytes(new File(path).toPath()));
            doc.load(password);
            openedDoc = doc;
            pdfViewCtrl.setDoc(doc);
        } catch (IOException | PDFException e) {
            Log.e("UIExtensionsManager", "cannot open " + path, e);
        }
    }

    public View getContentView() {
        return pdfViewCtrl;
    }

    public void enableTopToolbar(boolean enable) {
    }

    public void enableBottomToolbar(boolean enable) {
    }

    public void setAttachedActivity(Activity activity) {
    }

    public ToolHandler getToolHandlerByType(String type) {
        return null;
    }

    public void unregisterToolHandler(ToolHandler handler) {
    }

    public Module getModuleByName(String name) {
        return null;
    }

    public void enableLinks(boolean enable) {
        linksEnabled = enable;
    }

    public void setLinkEventListener(ILinkEventListener listener) {
        linkEventListener = listener;
    }

    public void setLinkHighlightColor(int color) {
    }

    public boolean onLinkTapped(Link link) {
        return linksEnabled && linkEventListener != null && linkEventListener.onLinkTapped(new LinkInfo(0, link));
    }

    public void onCreate(Activity activity, PDFViewCtrl pdfViewCtrl, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (openedDoc != null) openedDoc.delete();
        openedDoc = null;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }
}
