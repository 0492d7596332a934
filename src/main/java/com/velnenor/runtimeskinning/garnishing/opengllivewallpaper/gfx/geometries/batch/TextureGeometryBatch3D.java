/*
 * Packs the texture coordinates of every geometry in the batch into one direct float buffer and
 * binds it to the shader's "aTexCoord" attribute around the parent class's render. onVolumeLoaded
 * records how many texture floats one geometry has, and updateBuffer with ALL or
 * TEXTURE_COORD_BUFFER rebuilds the buffer from that count. The buffer is sized from that count,
 * so the volume must be loaded before the texture buffer is built. canRender stays false until the
 * buffer exists, and onPreRender/onPostRender enable and then disable the attribute for each draw.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadVolumeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.TextureGeometry3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.Material;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.ObjVolumeData;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Supply the batch information for a texture geometry 3d blueprint.
 */
public class TextureGeometryBatch3D extends GeometryBatch3D {

    /**
     * Texture coordinates of all geometries, back to back in batch order; null until the first
     * texture buffer update.
     */
    private FloatBuffer mTextureCoordsBuffer;
    private int mTextureCoordHandle;
    private int mTextureCoordsPerGeometry;

    /**
     * @param shaderClass   the shader to use when rendering.
     * @param loadVolumeJob the load volume job to use.
     */
    public TextureGeometryBatch3D(Class<? extends Shader> shaderClass,
            LoadVolumeJob loadVolumeJob) {
        // The job-based constructor passes no material.
        super(loadVolumeJob, shaderClass, null);
    }

    /**
     * @param shaderClass     the shader to use for rendering.
     * @param volumeData      the volume data for this geometry.
     * @param textureMaterial the material for this geometry.
     */
    public TextureGeometryBatch3D(Class<? extends Shader> shaderClass,
            ObjVolumeData volumeData, Material textureMaterial) {
        super(shaderClass, volumeData, textureMaterial);
    }

    @Override
    public void onVolumeLoaded(float[] volumeCoords, float[] textureCoords,
            float[] normalCoords) {
        super.onVolumeLoaded(volumeCoords, textureCoords, normalCoords);
        // One count is kept for the whole batch, so every geometry is expected to have this many
        // texture floats.
        mTextureCoordsPerGeometry = textureCoords.length;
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
        // Two floats (u, v) per vertex; a stride of 0 means the pairs are tightly packed.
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
        // ALL falls through, so a full update also rebuilds the texture coordinates.
        switch (bufferType) {
            case BufferType.ALL:
            case BufferType.TEXTURE_COORD_BUFFER:
                updateTextureCoordBuffer();
                break;
        }
    }

    /**
     * Example: 10 geometries with 36 texture floats each need 10 * 36 * 4 = 1440 bytes.
     */
    private void updateTextureCoordBuffer() {
        // 4 bytes per float
        ByteBuffer textureBytes = ByteBuffer
                .allocateDirect(
                        mGeometries.size() * mTextureCoordsPerGeometry
                                * 4);
        // Native byte order so GL reads the floats as the device stores them.
        textureBytes.order(ByteOrder.nativeOrder());
        FloatBuffer tempTextureBuffer = textureBytes.asFloatBuffer();
        // fill the buffer with the texture coords of every geometry
        for (Geometry geometry : mGeometries) {
            // Every geometry in the batch must be a TextureGeometry3D, or this cast throws
            // ClassCastException.
            TextureGeometry3D texturedGeo = (TextureGeometry3D) geometry;
            tempTextureBuffer.put(texturedGeo.getTextureCoords());
        }
        ((Buffer) tempTextureBuffer).position(0);

        // Assigned only after filling and rewinding, so canRender never sees a half-built buffer.
        mTextureCoordsBuffer = tempTextureBuffer;
    }
}
