/*
 * Draws one full quad textured with whatever texture was last set, through the shader class given
 * to the constructor. The constructor copies fixed texture coordinates into a native buffer, adds
 * a single 2D geometry, loads it, then applies the addition before returning. Around each render,
 * onPreRender feeds those coordinates to the shader's aTexCoord attribute and binds the texture to
 * unit 0 for uTexture, and onPostRender disables the attribute again. setTexture must be called
 * before the first render, since onPreRender reads the texture's handle.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry2D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.QuadBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FrameBufferQuad extends QuadBatch {

    protected Texture mTexture;
    /**
     * Six u,v pairs form two triangles that together cover the whole 0 to 1 texture range. The
     * quad's top edge (y -0.5, as the camera's up is -y) reads v 1, the framebuffer's top row.
     */
    private float[] mTextureCoords = new float[] {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    private FloatBuffer mTextureCoordsBuffer;
    private int mTextureCoordHandle;
    private int mTextureHandle;

    public FrameBufferQuad(Class<? extends Shader> shaderClass) {
        super(shaderClass);

        // Four bytes per float, so the 12 coordinates take 48 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(mTextureCoords.length * 4);
        // GL reads the buffer in the device's native byte order, so the floats must be written
        // that way.
        bb.order(ByteOrder.nativeOrder());

        mTextureCoordsBuffer = bb.asFloatBuffer();
        mTextureCoordsBuffer.put(mTextureCoords);
        // Rewound so GL reads from the first coordinate rather than the end left by put.
        mTextureCoordsBuffer.position(0);
        add(new Geometry2D());
        // Load synchronously until everything is in place
        while(continueLoad() != LoadStatus.DONE);
        // The geometry is added only once the volume is loaded.
        applyChanges();
    }

    public void setSizeRatio(float sizeRatio){
        scale(new Vector2f(sizeRatio, 1));
    }

    public void setTexture(Texture texture) {
        mTexture = texture;
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();

        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTexCoord");
        // The pointer call reads from the buffer's current position, so it is reset every frame
        // before being handed to GL.
        mTextureCoordsBuffer.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordsBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);

        mTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture");
        // Unit 0 is activated and the sampler uniform is set to 0 so the shader samples the
        // texture bound here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.handle);
        GLES20.glUniform1i(mTextureHandle, 0);
    }

    @Override
    protected void onPostRender() {
        super.onPostRender();

        // Disabled after drawing so the attribute array is not left enabled for later draws with
        // other programs.
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
    }
}
