// Stand-in for the GPU library's view (OpenGL ES is missing on the Robolectric host); the editor
// uses only its save callback interface.
package com.telmeLix.gpuimage;

import android.net.Uri;

/**
 * Unlike the library's class, this is not a View.
 */
public class GPUImageView {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
