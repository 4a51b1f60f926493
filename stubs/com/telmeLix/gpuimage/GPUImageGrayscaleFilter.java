// Stand-in for the GPU library's grayscale filter, as a colour matrix.
package com.telmeLix.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        colorMatrix.setSaturation(0);
    }
}
