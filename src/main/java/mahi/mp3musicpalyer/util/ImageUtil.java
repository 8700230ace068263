/*
 * Drawable helpers: tinting a resource drawable for one use, and drawing a drawable into a scaled
 * bitmap.
 */
package mahi.mp3musicpalyer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ImageUtil {
    /**
     * The drawable tinted with color; the resource's shared drawable is left as it is.
     */
    public static Drawable getTintedVectorDrawable(Context context, int drawableId, int color) {
        // mutate gives this drawable its own state, so the tint stays off other users of the
        // resource. wrap lets DrawableCompat tint it on older API levels too.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Draws the drawable into a bitmap sizeMultiplier times its own size.
     */
    public static Bitmap createBitmap(Drawable drawable, float sizeMultiplier) {
        // A 24 by 24 drawable with multiplier 2 gives a 48 by 48 bitmap. The casts truncate, so 25
        // times 1.5 gives 37.
        Bitmap bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * sizeMultiplier),
                (int) (drawable.getIntrinsicHeight() * sizeMultiplier), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
