package com.galsavik.jioads.xrayview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Frame layout that renders itself and its children into an offscreen bitmap, clears everything
 * outside a rounded rectangle, then copies the result to the real canvas.
 */
public class RoundedCornerLayout extends FrameLayout {

    private float cornerRadius; // radius of the rounded corners
    private Paint maskPaint;    // paint used for the mask
    private Paint bitmapPaint;  // paint used for drawing the bitmap on the canvas
    private Bitmap maskBitmap;  // bitmap mask used for the rounded corners

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize the paint objects and the corner radius
        init(context, attrs, 0);
    }

    // Creates a mask bitmap for rounding the corners of the layout
    private Bitmap createMask(int width, int height) {
        // ALPHA_8 is enough because only coverage matters: the mask is later drawn with CLEAR,
        // which erases the destination wherever the mask has alpha.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);

        // Fill the canvas with white
        canvas.drawRect(0, 0, width, height, paint);

        // Draw rounded corners
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF(0, 0, width, height);
        // Clearing the rounded rect leaves alpha only in the four corner areas outside it, so the
        // mask erases just the corners of the layer.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return mask;
    }

    // Initializes the layout's parameters and creates the necessary paint objects
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Set the desired corner radius
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());

        // Create a Paint object for drawing the bitmap on the canvas
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Create a Paint object for drawing the rounded mask
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLEAR wipes destination pixels where the mask is opaque, which is how the corner areas
        // become transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // FrameLayout skips drawing by default; without this the draw override would not run for
        // an empty background.
        setWillNotDraw(false);
    }


    // Override the draw method to apply the rounded corner mask
    @Override
    public void draw(Canvas canvas) {
        // Draw the layout children onto a separate bitmap
        Bitmap layerBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layerBitmap);
        super.draw(layerCanvas);

        // Draw the rounded mask bitmap onto the layer bitmap to effectively round the corners of the layout
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            // The mask is built from the canvas size and rebuilt whenever that size changes.
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        // Must come after super.draw so the children are already in the layer when the corners are
        // erased.
        layerCanvas.drawBitmap(maskBitmap, 0F, 0F, maskPaint);

        // Draw the layer bitmap onto the canvas for the final result
        canvas.drawBitmap(layerBitmap, 0F, 0F, bitmapPaint);
    }
}
