/*
 * Cuts a bitmap into a circular avatar bitmap.
 */
package com.gallevio.baselib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The bitmap cut to a circle, as avatars are shown. */
    public static Bitmap toAvatarBitmap(Bitmap source) {
        // The circle fits the shorter side, but the shader is anchored at the source's top-left. A
        // 200x100 source therefore gives a 100x100 circle taken from its left part, not its
        // centre.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return round;
    }
}
