/*
 * Supplies one zoomable page fragment per PDF page. The constructor reads the page count once and
 * stores the renderer and pager in the fragment class's static fields, so it must run before the
 * pager asks for any page.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer.Pdf;

import android.graphics.pdf.PdfRenderer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class CMZoomableImageFragmentAdapter extends FragmentPagerAdapter {
    private int pageCount = 0;


    CMZoomableImageFragmentAdapter(FragmentManager fm, PdfRenderer pdfrenderer, CMViewZoomablePager viewzoomablepager) {
        super(fm);
        pageCount = pdfrenderer.getPageCount();
        CMZoomableImageFragment.pdfrenderer = pdfrenderer;
        CMZoomableImageFragment.viewzoomablepager = viewzoomablepager;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so a
        // page is rendered again only when its fragment's view is rebuilt.
        return CMZoomableImageFragment.newInstance(position);
    }
}
