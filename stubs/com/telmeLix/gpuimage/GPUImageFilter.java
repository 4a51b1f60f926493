// Stand-in for the GPU filter library's base filter (OpenGL ES is missing on the Robolectric
// host): a filter is only a colour matrix, the identity here.
package com.telmeLix.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    protected ColorMatrix colorMatrix = new ColorMatrix();

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
