/*
 * Renders one PDF page into a bitmap and shows it in a zoomable image view. The renderer and pager
 * are static fields that the adapter sets before any fragment is created, and all fragments share
 * them. The page index comes from the arguments and survives recreation through the saved state.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer.Pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.renvirel.stygy.commonlibrary.R;

public class CMZoomableImageFragment extends Fragment {

    public static PdfRenderer pdfrenderer;
    public static CMViewZoomablePager viewzoomablepager;
    float MAXSCALE;
    float XSCALE;
    private int page = 0;

    public static CMZoomableImageFragment newInstance(int page) {
        CMZoomableImageFragment fragmentFirst = new CMZoomableImageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page", 0);
        } else {
            page = getArguments().getInt("page", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Canvas c = new Canvas();
        // Integer division runs before the +1; for example, a reported maximum of 32768 gives 4096
        // + 1 = 4097.
        float maxWidth = (c.getMaximumBitmapWidth() / 8) + 1;
        float maxHeight = (c.getMaximumBitmapHeight() / 8) + 1;


        // Uses maxHeight before the 4096 cap below; with 4097 this gives 4097 / 842 / 2 ≈ 2.43.
        MAXSCALE = (maxHeight / 842.0f) / 2.0f;
        XSCALE = 4.0f;


        if (maxWidth > 4096.0f) {
            maxWidth = 4096.0f;
        }
        if (maxHeight > 4096.0f) {
            maxHeight = 4096.0f;
        }

        // PdfRenderer allows only one open page at a time, so this page must be closed before
        // another fragment opens its own.
        PdfRenderer.Page rendererPage = pdfrenderer.openPage(page);

        // RESCALE PAGE
        float pageWidth = (float) rendererPage.getWidth();
        float pageHeight = (float) rendererPage.getHeight();

        float scale = MAXSCALE;
        // Shrinks the scale by 5% per step until both sides fit the capped limits; a 595 by 842
        // page at 2.43 gives about 1447 by 2048, so the loop does not run.
        while (((pageWidth * scale) > maxWidth) || ((pageHeight * scale) > maxHeight)) {
            scale *= 0.95;
        }

        View v = inflater.inflate(R.layout.fragment_zoomableimage, container, false);
        CMViewZoomableImage imageView = v.findViewById(R.id.ImageSwitcher);
        // Continuing the example, the maximum zoom is 2.43 × 4 ≈ 9.73, and it never falls below 1.
        imageView.setMaxZoom(Math.max(1.0f, scale * XSCALE));
        imageView.setViewZoomablePager(viewzoomablepager);

        // PdfRenderer renders only into ARGB_8888 bitmaps.
        Bitmap bitmap = Bitmap.createBitmap((int) (pageWidth * scale), (int) (pageHeight * scale), Bitmap.Config.ARGB_8888);
        rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageView.setImageBitmap(bitmap);

        rendererPage.close();
        return v;
    }

}
