/*
 * Adds nothing to GLSurfaceView beyond a one-argument constructor, so it can be built in code from
 * a Context alone.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

// The surface handed to GPUImage when a filter is applied off screen.
public class GPUImageGLSurfaceView extends GLSurfaceView {

    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }
}
