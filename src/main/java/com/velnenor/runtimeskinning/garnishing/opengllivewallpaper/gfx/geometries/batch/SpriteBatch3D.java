/*
 * Draws a 3D volume with one texture bound to unit 0, loaded from a resource id that is either
 * given directly or taken from the OBJ material. No sprite sizing happens, so setMasterHeight is
 * ignored, and rendering waits only for the base checks and for the texture to arrive.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadVolumeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.Material;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.ObjVolumeData;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.BitmapIdentifier;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.LoadTextureJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;

public class SpriteBatch3D extends TextureGeometryBatch3D implements ISpriteBatch {

    private int mTextureHandle;
    protected Texture mTexture;

    public SpriteBatch3D(Class<? extends Shader> shaderClass, LoadVolumeJob loadVolumeJob,
            int textureResId) {
        super(shaderClass, loadVolumeJob);
        mLoadJobs.add(new LoadTextureJob(this, new BitmapIdentifier(textureResId)));
    }

    public SpriteBatch3D(Class<? extends Shader> shaderClass, ObjVolumeData volumeData, Material
            material) {
        super(shaderClass, volumeData, material);
        // The texture resource comes from the material, so a material is required here.
        mLoadJobs.add(new LoadTextureJob(this, new BitmapIdentifier(material.textureResId)));
    }

    @Override
    public void setMasterHeight(int height) {
        // Do nothing
    }

    @Override
    public void onTextureLoaded(Texture loadedTexture) {
        mTexture = loadedTexture;
    }

    @Override
    protected boolean canRender() {
        // onPreRender dereferences mTexture, so drawing is held back until it is loaded.
        return super.canRender() && mTexture != null;
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();
        mTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "uTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.handle);
        GLES20.glUniform1i(mTextureHandle, 0);
    }
}
