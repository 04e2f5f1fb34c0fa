/*
 * Shows PDF bytes passed in the intent as swipeable, zoomable pages. The bytes are written to a
 * temp file, opened read-only as a file descriptor and handed to a PdfRenderer, which the pager
 * adapter then shares with every page fragment. If writing or opening fails, no adapter is set and
 * the pager stays empty. On destroy the renderer, the descriptor and the temp file are released in
 * that order.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer.Pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CMActivityPdfPager extends AppCompatActivity {

    /**
     * Serves as the intent extra key and the temp file name prefix.
     */
    public static final String EXTRA_PDFDATA = "pdfdata";

    private byte[] PdfData;
    private PdfRenderer mPdfRenderer;
    private File mTmpFile;
    private ParcelFileDescriptor mFileDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HIDE ACTION BAR
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.hide();

        setContentView(R.layout.activity_cmpdf_pager);
        CToolSystem tSystem = new CToolSystem(this);

        CMViewZoomablePager mPager = findViewById(R.id.ViewPagerContainer);
        // Keeps one page on each side alive, so up to three rendered page bitmaps can exist at
        // once.
        mPager.setOffscreenPageLimit(1);

        // The bytes come from the intent, which Android keeps across a recreation too, so the
        // saved state need not carry them (a large PDF would overflow the binder transaction).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PdfData = extras.getByteArray(EXTRA_PDFDATA);
        }

        // Open Pdf Renderer
        if (openRenderer()) {
            mPager.setAdapter(new CMZoomableImageFragmentAdapter(getSupportFragmentManager(), mPdfRenderer, mPager));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        closeRenderer();
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // PDF RENDERER

    private boolean openRenderer() {
        try {
            // A null suffix gives the default ".tmp" suffix, and the file lands in the system temp
            // directory.
            mTmpFile = File.createTempFile(EXTRA_PDFDATA, null);
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mTmpFile))) {
                bos.write(PdfData);
            } catch (IOException e) {
                Log.e("CMActivityPdfPager", "Writing the temp pdf file failed", e);
                // Rethrown so the outer catch returns false and no renderer is built from a partly
                // written file.
                throw e;
            }
            mFileDescriptor = ParcelFileDescriptor.open(mTmpFile, ParcelFileDescriptor.MODE_READ_ONLY);
            // PdfRenderer needs a seekable descriptor, which is why the bytes go through a file
            // rather than a stream.
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void closeRenderer() {
        if (mPdfRenderer != null) {
            // The renderer is closed before its descriptor because it still reads from it.
            mPdfRenderer.close();
        }
        mPdfRenderer = null;
        try {
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
                mFileDescriptor = null;
            }
        } catch (IOException e) {
        }
        if (mTmpFile != null) {
            // Deletes the temp file even when opening failed after it was created, since mTmpFile
            // is set as soon as the file exists.
            mTmpFile.delete();
            mTmpFile = null;
        }
    }
}
