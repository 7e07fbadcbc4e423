/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle, shrunk by the inset on
 * every side, into a new ARGB_8888 bitmap of the same size, then releases the source. key()
 * encodes both parameters, so Picasso's cache keeps results for different radii or insets apart.
 */
package com.tornerex.features.lots.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int inset;

    public RoundedTransformation(int radius, int inset) {
        this.radius = radius;
        this.inset = inset;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader samples the source pixels, so the rounded rectangle drawn below is filled
        // with the image itself.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (output != null) {
            Canvas canvas = new Canvas(output);
            // Pixels outside the inset rectangle and its rounded corners stay transparent in the
            // new bitmap; for example, a 200x100 source with inset 4 is drawn from 4..196 across
            // and 4..96 down.
            canvas.drawRoundRect(new RectF(inset, inset, source.getWidth() - inset, source.getHeight() - inset), radius, radius, paint);

            // Picasso expects the source to be recycled whenever a different bitmap is returned.
            if (source != output) {
                source.recycle();
            }
        }

        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", inset=" + inset + ")";
    }
}
