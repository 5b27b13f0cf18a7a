// Stand-in for the PDF renderer view of android-pdfview (com.joanzapata.pdfview): renders nothing.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain view that opens a PDF from the app's assets or a file and shows its name, the page it is on and its
 * page count instead of drawing the pages.
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, null);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file.getName(), file);
    }

    /** The options of one load; load() opens the document. */
    public class Configurator {
        private final String assetName;
        private final File file;
        private int defaultPage = 1;

        Configurator(String assetName, File file) {
            this.assetName = assetName;
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public void load() {
            try (InputStream in = file == null ? getContext().getAssets().open(assetName) : new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                String pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!pdf.startsWith("%PDF-")) throw new IOException("not a PDF");
                int pages = 0;
                for (Matcher m = PAGE.matcher(pdf); m.find(); ) pages++;
                setText(assetName + "  " + Math.min(defaultPage, pages) + "/" + pages);
            } catch (IOException e) {
                setText(assetName + ": " + e.getMessage());
            }
        }
    }
}
