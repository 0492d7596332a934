package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadTextureQuadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.TextureQuad;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * TextureQuad geometry batch. This is an optimized batch for rendering many textured quads.
 */
public class TextureQuadBatch extends GeometryBatch2D {

    private static final int TEXTURE_COORDS_PER_QUAD = 12;

    private FloatBuffer mTextureCoordsBuffer;
    private int mTextureCoordHandle;

    /**
     * Creates an empty TextureQuadBatch. When constructed like this, the batch has to be updated
     * before it is able to render.
     * @param shaderClass the class of a shader to render the TextureQuadBatch with.
     */
    public TextureQuadBatch(Class<? extends Shader> shaderClass) {
        super(new LoadTextureQuadJob(), shaderClass);
    }

    @Override
    protected boolean canRender() {
        return super.canRender() && mTextureCoordsBuffer != null;
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgramHandle, "aTexCoord");
        // Prepare the texture coordinates
        ((Buffer) mTextureCoordsBuffer).position(0);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2,
                GLES20.GL_FLOAT, false, 0, mTextureCoordsBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
    }

    @Override
    protected void onPostRender() {
        super.onPostRender();
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
    }

    @Override
    protected void updateBuffer(int bufferType) {
        super.updateBuffer(bufferType);
        switch (bufferType) {
            case BufferType.ALL:
            case BufferType.TEXTURE_COORD_BUFFER:
                updateTextureCoordBuffer();
                break;
        }
    }

    private void updateTextureCoordBuffer() {

        // 4 bytes per float
        ByteBuffer textureBytes = ByteBuffer
                .allocateDirect(mGeometries.size() * TEXTURE_COORDS_PER_QUAD
                        * 4);
        textureBytes.order(ByteOrder.nativeOrder());
        FloatBuffer tempTextureBuffer = textureBytes.asFloatBuffer();
        // fill the buffer with the texture coords of every quad
        for (Geometry geometry : mGeometries) {
            TextureQuad texturedGeo = (TextureQuad) geometry;
            tempTextureBuffer.put(texturedGeo.getTextureCoords());
        }
        ((Buffer) tempTextureBuffer).position(0);

        mTextureCoordsBuffer = tempTextureBuffer;
    }
}
