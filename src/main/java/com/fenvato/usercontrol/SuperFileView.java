/*
 * Holds at most one PDFView at a time. displayFile drops the view of an earlier file, adds a fresh
 * full-size PDFView and loads the file into it; onStopDisplay removes it again.
 */
package com.fenvato.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

/**
 * Shows a downloaded document (a PDF) in a PDFView that fills this view; onStopDisplay takes it away.
 */
public class SuperFileView extends FrameLayout {

    private PDFView pdfView;

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayFile(File file) {
        // Clearing first keeps a second file from stacking a second PDFView over the first.
        onStopDisplay();
        pdfView = new PDFView(getContext(), null);
        addView(pdfView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pdfView.fromFile(file).defaultPage(1).enableSwipe(true).swipeVertical(true).load();
    }

    public void onStopDisplay() {
        if (pdfView != null) {
            removeView(pdfView);
            // Nulling the field makes a repeated onStopDisplay do nothing.
            pdfView = null;
        }
    }
}
