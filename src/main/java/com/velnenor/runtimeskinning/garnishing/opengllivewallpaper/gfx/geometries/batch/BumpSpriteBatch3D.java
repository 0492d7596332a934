package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.Material;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.ObjVolumeData;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.BitmapIdentifier;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.LoadTextureJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.textures.Texture;

/**
 * Sprite batch with a bump mapping effect.
 */
public class BumpSpriteBatch3D extends SpriteBatch3D {

	private int mBumpTextureHandle;
	private Texture mBumpTexture;

	/**
	 * Default constructor for BumpSpriteBatch3D.
	 *
	 * @param shaderClass the shader to be used for rendering
	 * @param volumeData  the volume data for the geometries in this batch.
	 * @param material    the material for this batch.
	 */
	public BumpSpriteBatch3D(Class<? extends Shader> shaderClass, ObjVolumeData volumeData, Material material) {
		super(shaderClass, volumeData, material);
		mLoadJobs.add(new LoadTextureJob(this, new BitmapIdentifier(material.bumpTextureResId)));
	}

	@Override
	public void onTextureLoaded(Texture texture) {
		if (mTexture == null) {
			super.onTextureLoaded(texture);
		} else {
			mBumpTexture = texture;
		}
	}

	@Override
	protected boolean canRender() {
		return super.canRender() && mBumpTexture != null;
	}

	@Override
	protected void onPreRender() {
		super.onPreRender();

		mBumpTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "uBumpTexture");
		// Set the active texture unit to texture unit 1.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBumpTexture.handle);
		GLES20.glUniform1i(mBumpTextureHandle, 1);
	}

}
