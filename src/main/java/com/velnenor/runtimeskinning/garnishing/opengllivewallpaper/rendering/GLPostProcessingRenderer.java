/*
 * Draws each frame into an off-screen frame buffer, then draws that buffer to the screen through
 * an effect quad that the subclass supplies. The buffer is built from the surface size in
 * onSurfaceReady, so a surface must be ready before any frame is drawn.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering;

import android.content.Context;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.FrameBufferObject;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.FrameBufferQuad;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLPostProcessingRenderer extends GLWallpaperRenderer {

    private FrameBufferObject mFrameBuffer;

    public GLPostProcessingRenderer(Context context, boolean isPreview) {
        super(context, isPreview);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mFrameBuffer.bind()) {
            super.onDrawFrame(gl);
        }
        // Unbind runs even when binding fails, so the screen is the target again before the buffer
        // is drawn.
        mFrameBuffer.unbind();

        mFrameBuffer.draw(mViewMatrix, mProjectionMatrix);
    }

    protected abstract FrameBufferQuad onCreateEffectQuad();

    @Override
    protected void onSurfaceReady() {
        mFrameBuffer = new FrameBufferObject(mSurfaceSize, onCreateEffectQuad());

        super.onSurfaceReady();
    }
}
