/*
 * Displays a PDF whose file path comes in the FILE_PATH intent extra, by placing a
 * PdfRendererBasicFragment in the container view of the common PDF layout.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.os.Bundle;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.utils.pdfrendererbasic.PdfRendererBasicFragment;

public class PDFViewer extends FMActivate {
    public final static String FILE_PATH = "file path";
    public final static String TITLE_STRING = "title string";
    private String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleString = getIntent().getStringExtra(TITLE_STRING);
        setContentView(R.layout.common_pdf);
        // When the activity is recreated, the fragment manager restores the fragment already
        // added, so adding another one here would show it twice.
        if (savedInstanceState != null) return;
        filePath = getIntent().getStringExtra(FILE_PATH);
        // Without a path the layout stays empty.
        if (filePath == null) return;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new PdfRendererBasicFragment(filePath))
                .commitNow();
    }
}
