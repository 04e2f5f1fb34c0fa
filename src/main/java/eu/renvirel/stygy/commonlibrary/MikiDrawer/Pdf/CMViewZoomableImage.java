/*
 * Keeps one Matrix as the image's transform. onMeasure resets it to fit and centre the drawable, a
 * pinch multiplies it, and a one-finger drag translates it. Each change passes through fixTrans so
 * the page stays inside the view, and saveScale tracks the zoom the matrix holds. Every touch
 * event goes first to the ScaleGestureDetector, which sets ZOOM mode, and then to the drag logic,
 * which moves the page only in DRAG mode. Each scale step also tells the optional pager whether to
 * page.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer.Pdf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of one rendered PDF page (CMZoomableImageFragment) that the user can zoom with two
 * fingers, between the fitted size and setMaxZoom times it, and move with one finger while
 * zoomed. While the page is zoomed the pager given by setViewZoomablePager stops paging, so a
 * drag moves the page instead of turning it; back at the fitted size the pager pages again.
 */
public class CMViewZoomableImage extends ImageView {

    /**
     * DRAG lasts from a finger down until any finger lifts, and ZOOM lasts while a pinch runs.
     * Only DRAG moves the page.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that fixTrans reads the matrix into.
     */
    private final float[] values = new float[9];
    /**
     * Finger position of the previous drag step; each move is measured from it.
     */
    private final PointF last = new PointF();

    private int mode = NONE;
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    /**
     * Zoom relative to the fitted size: 1 is fitted.
     */
    private float saveScale = 1.0f;

    /**
     * View size taken in onMeasure.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Page size at zoom 1. At any zoom, the page's size on screen is this size times saveScale.
     */
    private float origWidth;
    private float origHeight;

    private ScaleGestureDetector scaleDetector;
    private CMViewZoomablePager viewZoomablePager = null;

    public CMViewZoomableImage(Context context) {
        super(context);
        init(context);
    }

    public CMViewZoomableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CMViewZoomableImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        // MATRIX makes the view draw with the matrix given to setImageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Largest zoom relative to the fitted size. Values below 1 are taken as 1.
     */
    public void setMaxZoom(float maxZoom) {
        // For example, setMaxZoom(0.5f) sets maxScale to 1, which leaves no room to zoom.
        maxScale = Math.max(minScale, maxZoom);
    }

    public void setViewZoomablePager(CMViewZoomablePager viewZoomablePager) {
        this.viewZoomablePager = viewZoomablePager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch switches the mode to ZOOM before
        // the drag code below runs.
        scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging only happens while zoomed, because at zoom 1 the page fits the view.
                if (mode == DRAG && saveScale > minScale) {
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    // For example, a fitted width of 1000 at zoom 2 is 2000 in a 1080-wide view,
                    // so deltaX is applied. A fitted height of 800 at zoom 2 is 1600 in a
                    // 1920-high view, so the vertical move is 0.
                    float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
                    float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
                    matrix.postTranslate(fixTransX, fixTransY);
                    fixTrans();
                    // Advanced only when a step was applied.
                    last.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lift ends the mode, so the finger left after a pinch does not drag
                // until it is put down again.
                mode = NONE;
                break;
        }

        // The matrix is applied again on every event, even when it did not change.
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            saveScale *= scaleFactor;
            // The total zoom is clamped, and the step is cut so the zoom lands exactly on the
            // limit. For example, with saveScale 2.8, a factor of 1.2 and maxScale 3, the zoom
            // would be 3.36; it becomes 3 and the step becomes 3/2.8, about 1.071.
            if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }

            // While the page is no larger than the view in at least one direction, it scales
            // around the view's centre so it stays centred. Once it is larger in both directions,
            // it scales around the fingers' focus.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2.0f, viewHeight / 2.0f);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            // Scaling around a point can pull an edge into the view; fixTrans shifts it back.
            fixTrans();
            updatePager();
            return true;
        }
    }

    /**
     * Paging is off while the page is zoomed in.
     */
    private void updatePager() {
        if (viewZoomablePager == null) return;
        // The test runs after the clamp, so returning to exactly 1 turns paging back on.
        viewZoomablePager.disableScroll(saveScale > minScale);
    }

    /**
     * Keeps the page inside the view: a page smaller than the view cannot leave it, a larger one
     * cannot show a gap at its edges.
     */
    private void fixTrans() {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * Returns the shift that brings trans into its allowed range. For example, with a 1080 view
     * and a 2000 page the range is −920 to 0, so trans 50 gives −50 and trans −1000 gives 80. A
     * 900 page in the same view has the range 0 to 180.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans;
        float maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans) return -trans + minTrans;
        if (trans > maxTrans) return -trans + maxTrans;
        return 0;
    }

    /**
     * A page no wider (higher) than the view is not moved sideways (up and down).
     */
    private float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Fits the page into the view, centred, whenever the view is measured at the fitted zoom.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // In UNSPECIFIED mode, or with a size of 0, the spec gives no usable size, so the size
        // that super.onMeasure measured is used.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || viewHeight == 0) {
            viewHeight = getMeasuredHeight();
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || viewWidth == 0) {
            viewWidth = getMeasuredWidth();
        }

        // The matrix is rebuilt only at zoom 1, so a new measure while zoomed keeps the user's
        // zoom and position.
        if (saveScale == 1.0f) {
            Drawable drawable = getDrawable();
            // Without a drawable of positive size, the method returns before fixTrans and leaves
            // the matrix unchanged.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            float scaleX = (float) viewWidth / (float) bmWidth;
            float scaleY = (float) viewHeight / (float) bmHeight;
            // The smaller ratio makes the whole page fit. For example, a 600x800 page in a
            // 1080x1920 view gives 1.8 and 2.4, so the scale is 1.8; the page becomes 1440 high,
            // leaving 240 above and 240 below.
            float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
            redundantYSpace /= 2.0f;
            redundantXSpace /= 2.0f;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            // These become the fitted page size, 1080 by 1440 in that example.
            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;
            setImageMatrix(matrix);
        }
        // Also runs while zoomed, which keeps the page inside the view after a size change.
        fixTrans();
    }
}
