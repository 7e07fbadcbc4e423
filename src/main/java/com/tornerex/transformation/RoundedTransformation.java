/*
 * Picasso transformation that redraws a loaded bitmap onto a new ARGB_8888 bitmap of the same
 * size. Only a rounded rectangle is painted, so the corners and any inset border stay transparent.
 * The radius and inset given at construction drive both the drawing in transform and the cache
 * key.
 */
package com.tornerex.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    /* Fields */

    private final int radius;
    private final int inset;

    /* Construct */

    public RoundedTransformation(final int radius, final int inset) {
        this.radius = radius;
        this.inset = inset;
    }

    /* Picasso.Transformation Implementation */

    @Override
    public Bitmap transform(Bitmap source) {
        // Set up
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Create output bitmap
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            return null;
        }
        // Draw rounded rectangle on canvas
        final Canvas canvas = new Canvas(output);
        // For a 100x80 source with inset 4, the rectangle spans 4,4 to 96,76, which leaves a
        // 4-pixel transparent margin on every side.
        canvas.drawRoundRect(new RectF(this.inset, this.inset, source.getWidth() - this.inset, source.getHeight() - this.inset), this.radius, this.radius, paint);
        // Clean up
        if (source != output) {
            // Picasso requires the input to be recycled when a different bitmap is returned.
            source.recycle();
        }
        // Done
        return output;
    }

    @Override
    public String key() {
        // Both parameters go into the key so that results with a different radius or inset are
        // cached apart.
        return "rounded(radius=" + this.radius + ", inset=" + this.inset + ")";
    }

}
