// Stand-in for the SmartCropper library (its API as this app calls it), written for this project.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a rectangular crop frame, at first the whole image. Dragging near a corner
 * moves that corner; crop() cuts the framed part out of the bitmap.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    /** Corner being dragged: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, -1 none. */
    private int corner = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF00A0FF);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setImageBitmap(bitmap);
    }

    /** The framed part as a new bitmap; null without an image. */
    public Bitmap crop() {
        if (bitmap == null) return null;
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int width = Math.max(1, Math.min(Math.round(frame.right), bitmap.getWidth()) - left);
        int height = Math.max(1, Math.min(Math.round(frame.bottom), bitmap.getHeight()) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Bitmap pixels to view pixels, or null while nothing is shown. */
    private Matrix toView() {
        Drawable d = getDrawable();
        if (bitmap == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Matrix m = new Matrix();
        m.setScale((float) d.getIntrinsicWidth() / bitmap.getWidth(), (float) d.getIntrinsicHeight() / bitmap.getHeight());
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix m = toView();
        if (m == null) return;
        RectF r = new RectF();
        m.mapRect(r, frame);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        float radius = paint.getStrokeWidth() * 3;
        canvas.drawCircle(r.left, r.top, radius, paint);
        canvas.drawCircle(r.right, r.top, radius, paint);
        canvas.drawCircle(r.right, r.bottom, radius, paint);
        canvas.drawCircle(r.left, r.bottom, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix m = toView();
        if (m == null) return super.onTouchEvent(event);
        Matrix back = new Matrix();
        m.invert(back);
        float[] p = {event.getX(), event.getY()};
        back.mapPoints(p);
        float x = Math.max(0, Math.min(bitmap.getWidth(), p[0])), y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] cx = {frame.left, frame.right, frame.right, frame.left}, cy = {frame.top, frame.top, frame.bottom, frame.bottom};
                float reach = 40 * getResources().getDisplayMetrics().density / m.mapRadius(1), best = reach * reach;
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    float d = (cx[i] - x) * (cx[i] - x) + (cy[i] - y) * (cy[i] - y);
                    if (d <= best) {
                        best = d;
                        corner = i;
                    }
                }
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) return false;
                float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
                if (corner == 0 || corner == 3) frame.left = Math.min(x, frame.right - min);
                else frame.right = Math.max(x, frame.left + min);
                if (corner < 2) frame.top = Math.min(y, frame.bottom - min);
                else frame.bottom = Math.max(y, frame.top + min);
                invalidate();
                return true;
            default:
                corner = -1;
                return true;
        }
    }
}
