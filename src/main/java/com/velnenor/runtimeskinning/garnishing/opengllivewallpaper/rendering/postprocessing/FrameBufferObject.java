/*
 * Wraps an offscreen render target made from a runtime texture sized by the given width and height
 * pair. Calls go in a fixed order each frame: bind() sends rendering into the texture's
 * framebuffer, unbind() returns to the default framebuffer, then draw() paints the texture onto
 * the supplied quad.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.RuntimeTexture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.TextureManager;

public class FrameBufferObject {

    private RuntimeTexture mTexture;
    private FrameBufferQuad mFrameBufferQuad;
    private int[] mTextureSize;

    public FrameBufferObject(int[] textureSize, FrameBufferQuad frameBufferQuad) {
        mFrameBufferQuad = frameBufferQuad;
        mTextureSize = textureSize;
        // Scales the quad's x by the first size entry over the second so it keeps the texture's
        // aspect; 1080 by 1920 gives 0.5625.
        mFrameBufferQuad.setSizeRatio((float) textureSize[0] / (float) textureSize[1]);
        TextureManager textureManager = TextureManager.getInstance();
        mTexture = textureManager.initRuntimeTexture(null, mTextureSize[0], mTextureSize[1]);
    }

    public boolean bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTexture.frameBufferHandle);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Returns false when the framebuffer is incomplete, though the bind and clear have already
        // been issued.
        return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    public void unbind() {
        // Handle 0 is the default framebuffer; it is cleared so the textured quad is drawn onto a
        // blank screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void draw(float[] viewMatrix, float[] projectionMatrix) {
        // The quad comes from the caller, so the texture is set on every draw to make sure this
        // object's texture is the one shown.
        mFrameBufferQuad.setTexture(mTexture);
        mFrameBufferQuad.render(viewMatrix, projectionMatrix);
    }
}
