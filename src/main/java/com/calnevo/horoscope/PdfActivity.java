/*
 * Shows a PDF report, whose file path arrives in the PDFREPORTPATH extra, in a swipeable pager.
 * Back always returns to GeneratedHoroscopesActivity instead of the previous screen, and the
 * adapter is closed when the activity is destroyed.
 */
package com.calnevo.horoscope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class PdfActivity extends AppCompatActivity {
    String reportPath;
    PDFViewPager pdfViewPager;
    BasePDFPagerAdapter pdfAdapter;
    ProgressBar progressBar;
    public void initPdfView(){
        Bundle params = getIntent().getExtras();
        // Without the extra, reportPath stays null and that null is handed to the adapter.
        if (params.containsKey("PDFREPORTPATH")) {
            reportPath = params.getString("PDFREPORTPATH");
        }
        pdfViewPager = findViewById(R.id.pdfView);
        progressBar=findViewById(R.id.progressReport);
        pdfAdapter = new PDFPagerAdapter(this, reportPath);
        pdfViewPager.setAdapter(pdfAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(PdfActivity.this,
                GeneratedHoroscopesActivity.class);
        // Opens a fresh generated-horoscopes screen and closes this one, whatever screen launched
        // it.
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_activity);
        initPdfView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close lets the adapter release the PDF it opened; the null check covers a destroy that
        // happens before initPdfView has set it.
        if (pdfAdapter != null) {
            pdfAdapter.close();
        }
        progressBar.setVisibility(View.GONE);
    }
}
