/*
 * Draws sprites that sample several textures at once, each bound to its own texture unit and
 * sampler uniform. One load job per bitmap identifier is queued at construction, and as textures
 * arrive they are slotted by identifier. Once all have loaded and setMasterHeight has given a
 * height, every sprite is sized from that height and the first texture's size. Rendering stays
 * blocked until, after that sizing, the base class has rebuilt a buffer of type 0 or 1.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.BitmapIdentifier;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.LoadTextureJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;

import java.util.List;

/**
 * SpriteBatch using several textures, all provided in the shader
 */
public class MultiTextureSpriteBatch extends TextureQuadBatch implements ISpriteBatch {

    private static final String SHADER_ATTRIBUTE_BASE = "uTexture";

    /**
     * Sampler names "uTexture0", "uTexture1" and so on, one per identifier in constructor order.
     */
    private String[] mShaderAttributes;
    /**
     * Counts down as textures arrive; sizing waits for it to reach zero.
     */
    private int mTexturesLeftToLoad;
    private final Texture[] mTextures;
    private final BitmapIdentifier[] mOrder;

    /**
     * -1 means no height has been given yet, which holds back sizing.
     */
    private int mMasterHeight = -1;

    private boolean mAreSpritesFitted = false;
    /**
     * Set once sprites have been sized and a buffer of type 0 or 1 has been rebuilt afterwards;
     * canRender requires it.
     */
    private boolean mHasSizeFitBeenApplied = false;

    public MultiTextureSpriteBatch(Class<? extends Shader> shaderClass, BitmapIdentifier... bitmapIdentifiers) {
        super(shaderClass);
        mTexturesLeftToLoad = bitmapIdentifiers.length;
        mTextures = new Texture[mTexturesLeftToLoad];
        mOrder = bitmapIdentifiers;
        mShaderAttributes = new String[bitmapIdentifiers.length];
        for (int i = 0; i < bitmapIdentifiers.length; i++) {
            mLoadJobs.add(new LoadTextureJob(this, bitmapIdentifiers[i]));
            mShaderAttributes[i] = SHADER_ATTRIBUTE_BASE + i;
        }
    }

    @Override
    public void onTextureLoaded(Texture loadedTexture) {
        int orderIndex = 0;
        for (int i = 0; i < mOrder.length; i++) {
            // Matching by identifier puts each texture at its constructor position, whatever order
            // the loads finish in.
            if (mOrder[i].equals(loadedTexture.textureIdentifier)) {
                orderIndex = i;
            }
        }
        mTextures[orderIndex] = loadedTexture;
        mTexturesLeftToLoad--;
        fitSpritesToSize();
    }

    @Override
    public void setMasterHeight(int height) {
        mMasterHeight = height;
        fitSpritesToSize();
    }

    @Override
    protected void addToBatch(Geometry geometry, List<Geometry> batchList) {
        super.addToBatch(geometry, batchList);
        // Sprites added after sizing are sized at once, with the same height and first-texture
        // size as the rest.
        if (mMasterHeight != -1 && mTexturesLeftToLoad == 0) {
            ((Sprite) geometry).initSize(mMasterHeight, mTextures[0].size);
        }
    }

    @Override
    protected boolean canRender() {
        return mHasSizeFitBeenApplied && super.canRender();
    }

    @Override
    protected void updateBuffer(int bufferType) {
        super.updateBuffer(bufferType);
        // Only a rebuild that happens after fitting counts; once set, the flag is never cleared.
        if (!mHasSizeFitBeenApplied && mAreSpritesFitted) {
            switch (bufferType) {
                case BufferType.ALL:
                case BufferType.COORD_BUFFER:
                    mHasSizeFitBeenApplied = true;
                    break;
            }
        }
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();

        int glTextureId = GLES20.GL_TEXTURE0;

        // Make sure that the order in shader is set up accordingly (index = GL_TEXTURE_<index>)
        for (int i = 0; i < mOrder.length; i++) {
            // Sampler uniform i is set to unit i and texture i is bound to GL_TEXTURE0 + i, so
            // mShaderAttributes and mTextures line up by index.
            int handle = GLES20.glGetUniformLocation(mProgramHandle, mShaderAttributes[i]);
            GLES20.glUniform1i(handle, i);
            GLES20.glActiveTexture(glTextureId++);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i].handle);
        }
    }

    private void fitSpritesToSize() {
        if (mMasterHeight != -1 && mTexturesLeftToLoad == 0) {
            // All sprites take their aspect from the first texture alone.
            int[] size = mTextures[0].size;
            for (Geometry sprite : mGeometries) {
                ((Sprite) sprite).initSize(mMasterHeight, size);
            }
            mAreSpritesFitted = true;
        }
    }
}
