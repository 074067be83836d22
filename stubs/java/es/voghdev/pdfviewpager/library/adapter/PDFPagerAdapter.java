/* Stand-in for the PDF viewer library (a renderer, not rebuilt here): it shows one plain page for each page of the file. */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends BasePDFPagerAdapter {
    private final Context context;
    private final String path;
    private int pages;

    public PDFPagerAdapter(Context context, String path) {
        this.context = context;
        this.path = path;
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
            // Pages are counted as /Type /Page entries in the raw bytes, the lookahead keeping
            // /Pages out; an unreadable file gives zero.
            Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            while (page.find()) {
                pages++;
            }
        } catch (Exception e) {
            pages = 0;
        }
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(new File(path).getName() + "\nPage " + (position + 1) + " of " + pages);
        container.addView(page);
        return page;
    }

    @Override
    public void close() {
        pages = 0;
    }
}
