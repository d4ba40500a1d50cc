// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf), which no registry serves: only the members the
// project calls. Finds a pattern (ignoring case) page by page in the text Apache PDFBox extracts.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;

import java.util.Locale;

public class TextSearch {
    private final PDFDoc doc;
    private int startPage = 0;
    private int endPage = -1;
    private String pattern;
    private int page = -1;
    private String text;
    private String lowerText;
    private int from;
    private int matchPage = -1;
    private String matchSentence;

    public TextSearch(PDFDoc doc, Object pause) throws PDFException {
        this.doc = doc;
    }

    public boolean setStartPage(int pageIndex) {
        startPage = pageIndex;
        return true;
    }

    public boolean setEndPage(int pageIndex) {
        endPage = pageIndex;
        return true;
    }

    public boolean setPattern(String pattern) {
        this.pattern = pattern.toLowerCase(Locale.ROOT);
        return true;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean findNext() throws PDFException {
        if (pattern == null || pattern.isEmpty()) return false;
        if (page < 0) page = startPage;
        while (page <= endPage) {
            if (text == null) {
                text = doc.getPageText(page);
                lowerText = text.toLowerCase(Locale.ROOT);
                from = 0;
            }
            int at = lowerText.indexOf(pattern, from);
            if (at >= 0 && at + pattern.length() <= text.length()) {
                from = at + pattern.length();
                matchPage = page;
                matchSentence = sentenceAround(at, from);
                return true;
            }
            page++;
            text = null;
        }
        return false;
    }

    private String sentenceAround(int start, int end) {
        while (start > 0 && ".!?".indexOf(text.charAt(start - 1)) < 0) start--;
        while (end < text.length() && ".!?".indexOf(text.charAt(end)) < 0) end++;
        if (end < text.length()) end++;
        return text.substring(start, end).replaceAll("\\s+", " ").trim();
    }

    public int getMatchPageIndex() {
        return matchPage;
    }

    public String getMatchSentence() {
        return matchSentence;
    }

    public void delete() {
    }
}
