/*
 * Draws a shape given by a Path on a textured quad: the constructor sets the Path and a filled
 * paint style, setBorder switches the style and stores the border colour and half-width, and
 * onPreRender passes style, border and path coordinates to the program as uniforms before the
 * quads are drawn.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.PaintStyle;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.Path;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.CustomShapeShader;

public class CustomShapeBatch extends TextureQuadBatch {

	private Path mPath;
	private int mStyleHandle;
	private int mBorderColorHandle;
	private int mBorderRadiusHandle;
	private int mShapeCoordHandle;
	private int mCoordCountHandle;
	private int mStyle;
	private float[] mBorderColor;
	private float mBorderRadius = 0.0f;

	public CustomShapeBatch(Path path) {
		super(CustomShapeShader.class);
		mStyle = PaintStyle.FILLED;
		mPath = path;
	}

	/**
	 * Set border paint parameters for this batch.
	 *
	 * @param color      The color of the border.
	 * @param width      The border width.
	 * @param onlyBorder Whether only border will be drawn.
	 */
	public void setBorder(float color[], float width, boolean onlyBorder) {
		// defines the style of the border.
		if ((color[3] <= 0.0f || width <= 0.0f) && !onlyBorder) {
			// A fully transparent colour or a non-positive width shows no border, so only the fill
			// is drawn, unless onlyBorder forces border-only mode.
			mStyle = PaintStyle.FILLED;
		} else {
			mStyle = onlyBorder ? PaintStyle.ONLY_BORDERS : PaintStyle.FILLED_AND_BORDERS;
		}
		// color of the border
		mBorderColor = color;
		// border width
		mBorderRadius = width / 2.0f;
	}

	@Override
	protected void onPreRender() {
		super.onPreRender();

		mStyleHandle = GLES20.glGetUniformLocation(mProgramHandle, "uPaintStyle");
		GLES20.glUniform1i(mStyleHandle, mStyle);

		// mBorderColor stays null until setBorder runs, and only setBorder chooses these two
		// styles, so the colour is set whenever it is uploaded.
		if (mStyle == PaintStyle.FILLED_AND_BORDERS || mStyle == PaintStyle.ONLY_BORDERS) {
			mBorderColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "uBorderColor");
			GLES20.glUniform4fv(mBorderColorHandle, 1, mBorderColor, 0);

			mBorderRadiusHandle = GLES20.glGetUniformLocation(mProgramHandle, "uBorderRadius");
			GLES20.glUniform1f(mBorderRadiusHandle, mBorderRadius);
		}

		mShapeCoordHandle = GLES20.glGetUniformLocation(mProgramHandle, "uShapeCoords");
		float[] coordArray = mPath.getCoordinates();
		// The flat coordinate array is uploaded whole, and uCoordCount receives its length in
		// floats, not points.
		GLES20.glUniform1fv(mShapeCoordHandle, coordArray.length, coordArray, 0);

		mCoordCountHandle = GLES20.glGetUniformLocation(mProgramHandle, "uCoordCount");
		GLES20.glUniform1i(mCoordCountHandle, coordArray.length);
	}
}
