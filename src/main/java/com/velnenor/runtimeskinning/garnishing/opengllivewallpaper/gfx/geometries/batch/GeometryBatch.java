package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadVolumeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.VolumeLoadedListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.attributes.RenderAttribute;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.LoadShaderJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Geometries that needs to be rendered with same vertex buffer, texture buffer and shader type are grouped in one batch.
 * Geometries added to a GeometryBatch and their actions will be handled by the GeometryBatch.
 * User don't need to handle geometries' action beside initializing and set up its parameters.
 */
public class GeometryBatch extends TransformNode implements ParentBatch, VolumeLoadedListener {

	protected final Queue<BatchChange> mChangesBuffer = new LinkedBlockingQueue<BatchChange>();
	protected final List<RenderAttribute> mAttributes = new ArrayList<RenderAttribute>();
	protected final LinkedBlockingQueue<Integer> mDirtyBuffers = new LinkedBlockingQueue<Integer>();

	protected List<Geometry> mGeometries = new ArrayList<Geometry>();
	/** color of the batch, defined in the spec RGBA */
	protected float[] mColor = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
	protected int mProgramHandle = -1;

	private int mVertexCount = 0;
	private static final int COORDS_PER_VERTEX = 3;
	private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4; // 4 bytes per float
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mAlphaBuffer;

	private float[] mVolumeCoords;
	private float[] mTextureCoords;
	private float[] mNormalCoords;
	private int mVertexPerGeo;

	/**
	 * Default constructor for GeomatryBatch which handles geometries.
	 *
	 * @param loadVolumeJob the volume load job to load volume data for this batch.
	 * @param shaderClass   the shader to be used for rendering.
	 */
	public GeometryBatch(LoadVolumeJob loadVolumeJob, Class<? extends Shader> shaderClass) {
		if (loadVolumeJob != null) {
			loadVolumeJob.setVolumeLoadedListener(this);
			mLoadJobs.add(loadVolumeJob);
		}
		mLoadJobs.add(new LoadShaderJob(this, shaderClass));
	}

	@Override
	public void onVolumeLoaded(float[] vertexBuffer, float[] textureBuffer, float[] normalBuffer) {
		mTextureCoords = textureBuffer;
		mVolumeCoords = vertexBuffer;
		mNormalCoords = normalBuffer;
		mVertexPerGeo = vertexBuffer.length / COORDS_PER_VERTEX;
	}

	public void onShaderLoaded(int newProgramHandle) {
		mProgramHandle = newProgramHandle;
	}

	@Override
	public synchronized void applyChanges() {
		if (mVolumeCoords != null && !mChangesBuffer.isEmpty()) {
			// Create a copy to prevent concurrent modification
			List<Geometry> copy = new ArrayList<Geometry>(mGeometries);

			// Apply change to copy
			while (!mChangesBuffer.isEmpty()) {
				BatchChange batchChange = mChangesBuffer.poll();
				if (batchChange != null) {
					if (batchChange.changeType == BatchChange.TYPE_ADD) {
						addToBatch(batchChange.geometry, copy);
					} else {
						removeFromBatch(batchChange.geometry, copy);
					}
				}
			}

			// Set copy as actual list
			mGeometries = copy;

			// Update vertex and alpha buffers for rendering
			requestUpdateBuffer(BufferType.ALL);
		}
		updateDirtyBuffers();
	}

	/**
	 * Add geometry into batch
	 *
	 * @param geometry the geometry to be added in this batch.
	 */
	public void add(Geometry geometry) {
		mChangesBuffer.add(new BatchChange(BatchChange.TYPE_ADD, geometry));
	}

	/**
	 * Remove geometry from batch
	 *
	 * @param geometry the geometry to be removed from this batch.
	 */
	public void remove(Geometry geometry) {
		mChangesBuffer.add(new BatchChange(BatchChange.TYPE_REMOVE, geometry));
	}

	/**
	 * Add a GL attribute update to a specific GL program for this batch
	 *
	 * @param customAttribute the attribute to be added to this batch.
	 * @see RenderAttribute
	 */
	public void addAttribute(RenderAttribute customAttribute) {
		mAttributes.add(customAttribute);
	}

	/**
	 * @param type the type of the attribute.
	 * @return the attribute with the given type of the batch
	 * @see RenderAttribute
	 */
	public RenderAttribute getAttribute(Class<? extends RenderAttribute> type) {
		for (RenderAttribute attribute : mAttributes) {
			if (type.isAssignableFrom(attribute.getClass())) {
				return attribute;
			}
		}
		return null;
	}


	/**
	 * Sets the color for this mesh
	 *
	 * @param color the color to set, must have 4 values (RGBA)
	 */
	public void setColor(float[] color) {
		mColor = color;
	}

	/**
	 * Check if the geometry contained in this GeometryBatch
	 *
	 * @param geometry the geometry to be checked.
	 * @return true if geometry is in this batch, false otherwise.
	 */
	public boolean contains(Geometry geometry) {
		return mGeometries.contains(geometry);
	}

	/**
	 * Transform this local point to world coordinates.
	 *
	 * @param local the local coordinate.
	 * @return world coordinates in x, y, z axis.
	 */
	public float[] getWorldCoordinatesFromLocal(Vector3f local) {
		float[] localPoint = new float[] {local.x, local.y, local.z, 1.0f};
		float[] worldPoint = new float[4];
		// Use transform matrix here to get the world position of the object
		float[] currentObjectLocationMatrix = mTransformMatrix;
		Matrix.multiplyMV(worldPoint, 0, currentObjectLocationMatrix, 0, localPoint, 0);

		return new float[] {worldPoint[0], worldPoint[1], worldPoint[2]};
	}

	/**
	 * Set corresponding buffer which needs to be updated.
	 *
	 * @param bufferType the buffer needs to be updated, refers to {@link BufferType}.
	 */
	public void requestUpdateBuffer(int bufferType) {
		if (!mDirtyBuffers.contains(bufferType) && !mDirtyBuffers.contains(BufferType.ALL)) {
			mDirtyBuffers.offer(bufferType);
		}
	}

	@Override
	public void onUpdate(long elapsedTimeInMs) {
		for (Geometry geo : mGeometries) {
			geo.onUpdate(elapsedTimeInMs);
		}
	}

	@Override
	public final void render(float[] viewMatrix, float[] projMatrix) {
		if (canRender()) {
			// Add program to OpenGL environment
			GLES20.glUseProgram(mProgramHandle);

			// Apply attributes
			for (RenderAttribute attribute : mAttributes) {
				attribute.apply(mProgramHandle);
			}

			// Apply local transformation to view matrix
			float[] mvMatrix = applyLocalTransformation(viewMatrix);
			// Apply the projection and view transformation
			int mvLocation = GLES20.glGetUniformLocation(mProgramHandle, "uMVMatrix");
			GLES20.glUniformMatrix4fv(mvLocation, 1, false, mvMatrix, 0);

			float[] mvpMatrix = new float[16];
			Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, mvMatrix, 0);
			int mvpLocation = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
			GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);


			// Setup render color
			int mColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "uColor");
			GLES20.glUniform4fv(mColorHandle, 1, mColor, 0);


			// Get handle to vertex alpha attribute
			int mVertexAlphaHandle = GLES20.glGetAttribLocation(mProgramHandle, "aAlpha");
			// Enable a handle to the vertex alpha attribute
			GLES20.glEnableVertexAttribArray(mVertexAlphaHandle);
			// Prepare the vertex alpha data
			mAlphaBuffer.position(0);
			GLES20.glVertexAttribPointer(mVertexAlphaHandle, 1, GLES20.GL_FLOAT, false, 0, mAlphaBuffer);

			// Get handle to vertex shader's
			// vertex position member
			int mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
			// Enable a handle to the triangle
			// vertices
			GLES20.glEnableVertexAttribArray(mPositionHandle);
			// Prepare the triangle coordinate data
			mVertexBuffer.position(0);
			GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertexBuffer);
			onPreRender();
			// Draw the triangle
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexCount);
			onPostRender();

			// Disable vertex arrays
			GLES20.glDisableVertexAttribArray(mVertexAlphaHandle);
			GLES20.glDisableVertexAttribArray(mPositionHandle);
		}
	}

	@Override
	public Geometry onTouchEvent(Vector2f touchPosition) {
		//Get real touch position in local space
		Vector2f actualTouchPos = toLocal(touchPosition);
		List<Geometry> copy = new ArrayList<Geometry>(mGeometries);
		for (Geometry sprite : copy) {
			if ((sprite.getOnTouchListener() != null) && sprite.isOnThis(actualTouchPos)) {
				return sprite;
			}
		}
		return null;
	}

	@Override
	public boolean onClick(Vector2f touchPosition) {
		// Get real touch position in local space
		Vector2f actualTouchPos = toLocal(touchPosition);
		List<Geometry> copy = new ArrayList<Geometry>(mGeometries);
		for (Geometry geo : copy) {
			if (geo.processClick(actualTouchPos)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if GeometryBatch can be rendered
	 *
	 * @return true if can be rendered, false otherwise.
	 */
	protected boolean canRender() {
		return mProgramHandle != -1 && mVertexBuffer != null && mAlphaBuffer != null;
	}

	/**
	 * Do something before draw arrays, for example set uniform variables
	 */
	protected void onPreRender() {

	}

	/**
	 * Do something after draw arrays, for example clean up
	 */
	protected void onPostRender() {

	}

	protected void updateBuffer(int bufferType) {
		switch (bufferType) {
			case BufferType.ALL:
				updateVertexBuffer();
				updateAlphaBuffer();
				break;
			case BufferType.COORD_BUFFER:
				updateVertexBuffer();
				break;
			case BufferType.ALPHA_BUFFER:
				updateAlphaBuffer();
				break;
		}
	}

	protected void addToBatch(Geometry geometry, List<Geometry> geometries) {
		mVertexCount += mVertexPerGeo;
		geometry.init(this, mVolumeCoords, mTextureCoords, mNormalCoords);
		geometries.add(geometry);
	}

	protected void removeFromBatch(Geometry geometry, List<Geometry> geometries) {
		if (geometries.remove(geometry)) {
			mVertexCount -= mVertexPerGeo;
			geometry.destroy();
		}
	}

	/**
	 * Check what buffers need to be updated and update them
	 */
	private void updateDirtyBuffers() {
		while (!mDirtyBuffers.isEmpty()) {
			try {
				updateBuffer(mDirtyBuffers.take());
			} catch (InterruptedException e) {
				WPLog.e("Update dirty buffer failed.", e);
			}
		}
	}

	/**
	 * Update coordinate buffer for rendering after volume is changed.
	 */
	private void updateVertexBuffer() {
		// Initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
				// (# of coordinate values * 4 bytes per float)
				mVertexCount * COORDS_PER_VERTEX * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer tempBuffer = bb.asFloatBuffer();

		for (Geometry geometry : mGeometries) {
			tempBuffer.put(geometry.getVertexCoords());
		}

		tempBuffer.position(0);
		mVertexBuffer = tempBuffer;
	}

	/**
	 * Update alpha buffer for rendering after volume is changed.
	 */
	private void updateAlphaBuffer() {
		// Initialize transparency byte buffer for alpha
		ByteBuffer bb2 = ByteBuffer.allocateDirect(
				// (# of vertices * 4 bytes per float)
				mVertexCount * 4);
		bb2.order(ByteOrder.nativeOrder());
		FloatBuffer tempBuffer = bb2.asFloatBuffer();
		float[] vertexAlpha = new float[mVertexPerGeo];

		for (Geometry geometry : mGeometries) {
			Arrays.fill(vertexAlpha, geometry.getAlpha());
			tempBuffer.put(vertexAlpha);
		}

		tempBuffer.position(0);
		mAlphaBuffer = tempBuffer;
	}

	/**
	 * Class for handling {@link Geometry} changes in this batch
	 */
	private class BatchChange {
		public static final int TYPE_ADD = 1;
		public static final int TYPE_REMOVE = 2;
		public int changeType;
		public Geometry geometry;

		public BatchChange(int changeType, Geometry geometry) {
			this.changeType = changeType;
			this.geometry = geometry;
		}
	}
}
