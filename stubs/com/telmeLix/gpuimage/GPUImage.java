// Stand-in for the GPU filter renderer, which needs OpenGL ES (the Robolectric host has none).
// The filter's colour matrix is drawn with android.graphics instead.
package com.telmeLix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored, whereas the library's constructor checks for OpenGL ES 2.0 support
     * and throws when it is missing.
     */
    public GPUImage(Context context) {
    }

    // Nothing is rendered on a surface here.
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
