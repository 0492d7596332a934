/*
 * Draws sprites from a single texture bound to unit 0. The texture comes from a resource id, a URL
 * or an existing Texture, or from rendering another batch into a named texture through a runtime
 * load job. The short constructors use SpriteShader. Once both a texture and a master height
 * exist, every sprite is sized from that height and the texture's size, and rendering waits until
 * the base class has rebuilt a buffer of type 0 or 1 after that sizing.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SpriteShader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.BitmapIdentifier;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.LoadRuntimeTextureJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.LoadTextureJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.RuntimeTextureLoadListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.IRenderer;

import java.util.List;

/**
 * Class for rendering several Sprite geometries in one batch, from one texture
 */
public class SpriteBatch extends TextureQuadBatch implements ISpriteBatch {

    private int mTextureHandle;
    /**
     * Null until a load job or the constructor delivers a texture; sizing waits for it.
     */
    protected Texture mTexture;

    /**
     * -1 means no height yet.
     */
    private int mMasterHeight = -1;

    private boolean mAreSpritesFitted = false;
    private boolean mHasSizeFitBeenApplied = false;

    public SpriteBatch(Class<? extends Shader> shaderClass, int textureResId) {
        super(shaderClass);
        mLoadJobs.add(new LoadTextureJob(this, new BitmapIdentifier(textureResId)));
    }

    public SpriteBatch(Class<? extends Shader> shaderClass, String url) {
        super(shaderClass);
        mLoadJobs.add(new LoadTextureJob(this, new BitmapIdentifier(url)));
    }

    public SpriteBatch(Class<? extends Shader> shaderClass, Texture texture) {
        super(shaderClass);
        // The texture is set at once, but sprites are only sized after setMasterHeight is also
        // called.
        onTextureLoaded(texture);
    }

    public SpriteBatch(Class<? extends Shader> shaderClass, final GeometryBatch batchToTexture,
            String textureName, IRenderer renderer) {
        super(shaderClass);
        mLoadJobs.add(
                new LoadRuntimeTextureJob(new RuntimeTextureLoadListener() {
                    @Override
                    public void onRuntimeTextureLoaded(Texture texture) {
                        SpriteBatch.this.onTextureLoaded(texture);
                    }

                    @Override
                    public GeometryBatch getBatchToTextureBatch() {
                        return batchToTexture;
                    }
                }, textureName, renderer));
    }

    public SpriteBatch(int textureResId) {
        this(SpriteShader.class, textureResId);
    }

    public SpriteBatch(String path) {
        this(SpriteShader.class, path);
    }

    public SpriteBatch(Texture texture) {
        this(SpriteShader.class, texture);
    }

    public SpriteBatch(GeometryBatch batchToTexture, String textureName, IRenderer renderer) {
        this(SpriteShader.class, batchToTexture, textureName, renderer);
    }

    @Override
    public void onTextureLoaded(Texture texture) {
        mTexture = texture;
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
        // Sprites added after both inputs exist are sized at once.
        if (mMasterHeight != -1 && mTexture != null) {
            ((Sprite) geometry).initSize(mMasterHeight, mTexture.size);
        }
    }

    @Override
    protected boolean canRender() {
        // Both the sizing flag and the base checks must pass; onPreRender dereferences mTexture.
        return mHasSizeFitBeenApplied && super.canRender();
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();
        mTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture");
        // Binds to unit 0 and points the uTexture sampler at unit 0, so the two agree.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.handle);
        GLES20.glUniform1i(mTextureHandle, 0);
    }

    @Override
    protected void updateBuffer(int bufferType) {
        super.updateBuffer(bufferType);
        // Set by the first rebuild of type ALL or COORD_BUFFER that follows fitting, and never
        // cleared.
        if (!mHasSizeFitBeenApplied && mAreSpritesFitted) {
            switch (bufferType) {
                case BufferType.ALL:
                case BufferType.COORD_BUFFER:
                    mHasSizeFitBeenApplied = true;
                    break;
            }
        }
    }

    private void fitSpritesToSize() {
        // Takes effect on whichever of the texture and the height arrives second; the earlier call
        // does nothing.
        if (mMasterHeight != -1 && mTexture != null) {
            for (Geometry sprite : mGeometries) {
                ((Sprite) sprite).initSize(mMasterHeight, mTexture.size);
            }
            mAreSpritesFitted = true;
        }
    }
}
