package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadNodeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.TransformNode;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Quaternion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A group of geometry batches.<br>
 * Used for adding local transformation to geometries by add geometries into batches then add batches into this group.
 */
public class BatchGroup extends TransformNode {

	protected final Queue<GroupChange> mChangesBuffer = new ConcurrentLinkedQueue<GroupChange>();
	protected List<GeometryBatch> mBatches = new ArrayList<GeometryBatch>();
	protected Vector3f mPosition = new Vector3f(0.0f);
	protected Vector3f mScale = new Vector3f(1.0f);
	protected Quaternion mRotation = new Quaternion(0.0f, new Vector3f(0.0f, 0.0f, 1.0f));

	@Override
	public void applyChanges() {
		if (!mChangesBuffer.isEmpty()) {

			List<GeometryBatch> copy = new ArrayList<GeometryBatch>(mBatches);
			while (!mChangesBuffer.isEmpty()) {
				GroupChange batchChange = mChangesBuffer.poll();
				if (batchChange != null) {
					if (batchChange.changeType == GroupChange.TYPE_ADD) {
						copy.add(batchChange.batch);
					} else {
						copy.remove(batchChange.batch);
					}
				}
			}

			mBatches = copy;
		}
		for (GeometryBatch batch : mBatches) {
			batch.applyChanges();
		}
	}

	@Override
	public void onUpdate(long millisSinceLastUpdate) {
		for (GeometryBatch batch : mBatches) {
			batch.onUpdate(millisSinceLastUpdate);
		}
	}

	@Override
	public void render(float[] viewMatrix, float[] projectionMatrix) {
		float[] localViewMatrix = applyLocalTransformation(viewMatrix);
		for (GeometryBatch batch : mBatches) {
			batch.render(localViewMatrix, projectionMatrix);
		}
	}

	@Override
	public Geometry onTouchEvent(Vector2f touchPosition) {
		// Get real touch position in local space
		Vector2f actualTouchPos = toLocal(touchPosition);
		List<GeometryBatch> copy = new ArrayList<GeometryBatch>(mBatches);
		for (GeometryBatch batch : copy) {
			Geometry geo = batch.onTouchEvent(actualTouchPos);
			if (geo != null) {
				return geo;
			}
		}
		return null;
	}

	@Override
	public boolean onClick(Vector2f clickPosition) {
		// Get real touch position in local space
		Vector2f actualTouchPos = toLocal(clickPosition);
		List<GeometryBatch> copy = new ArrayList<GeometryBatch>(mBatches);
		for (GeometryBatch batch : copy) {
			if (batch.onClick(actualTouchPos)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Add the given batch into this group.
	 *
	 * @param batch the geometry batch to be added.
	 */
	public void add(GeometryBatch batch) {
		batch.applyChanges();
		mLoadJobs.add(new LoadNodeJob(batch));
		mChangesBuffer.add(new GroupChange(GroupChange.TYPE_ADD, batch));
	}

	/**
	 * Remove the given batch from this group. This method will not destroy this batch.
	 * 
	 * @param batch the geometry batch to be removed.
	 */
	public void remove(GeometryBatch batch) {
		mChangesBuffer.add(new GroupChange(GroupChange.TYPE_REMOVE, batch));
	}

	/**
	 * Sets the corresponding amount of translation that will be applied to the batch groups.
	 * This method does not multiply or add anything to the existing value.
	 *
	 * @param newPosition the new absolute position of the object in x, y, z axis.
	 */
	public void setPosition(final Vector3f newPosition) {
		translate(newPosition.subtract(mPosition));
	}

	/**
	 * Moves the object in x, y, z axis by the given amount.
	 *
	 * @param vector the translation amount in x, y, z axis.
	 */
	public void translate(Vector3f vector) {
		// Update position
		mPosition = mPosition.add(vector);
		// Translate matrix.
		Matrix.translateM(mTranslationMatrix, 0, vector.x, vector.y, vector.z);
		updateTransformMatrix();
	}

	/**
	 * Sets a scale for all dimensions of this batch.
	 *
	 * @param scale the new absolute scaling of the object in x, y, z axis.
	 */
	public void setScale(float scale) {
		setScale(new Vector3f(scale));
	}

	/**
	 * Sets a corresponding amount of scalar that will be applied to all dimensions of this batch.
	 * This method does not multiply or add anything to the existing value.
	 *
	 * @param vector the new absolute scaling of the object in x, y, z axis.
	 */
	public void setScale(Vector3f vector) {
		// A zero scale can't be divided out, so the scale starts again from 1.
		if (mScale.x == 0 || mScale.y == 0 || mScale.z == 0) {
			mScale = new Vector3f(1);
			Matrix.setIdentityM(mScaleMatrix, 0);
		}
		Vector3f diff = vector.divide(mScale);
		scale(diff);
	}

	/**
	 * Scales the object in all dimensions by the given amount
	 *
	 * @param scaleFactor the scaling amount in x, y, z axis.
	 */
	public void scale(float scaleFactor) {
		scale(new Vector3f(scaleFactor));
	}

	/**
	 * Scales the object in all dimensions by the given amount
	 *
	 * @param vector the scaling amount in x, y, z axis.
	 */
	public void scale(Vector3f vector) {
		// Update scale
		mScale = mScale.mulitply(vector);
		// Scale matrix.
		Matrix.scaleM(mScaleMatrix, 0, vector.x, vector.y, vector.z);
		updateTransformMatrix();
	}

	/**
	 * Sets the rotation to the given degree and axis.<br>
	 * This method does not multiply or add anything to the existing value.
	 *
	 * @param degree  the new absolute rotation of the object about its axis, in degree.
	 * @param vector3f the rotation axis.
	 */
	public void setRotation(final float degree, final Vector3f vector3f) {
		setRotation(new Quaternion(degree, vector3f));
		updateRotationMatrix();
	}

	/**
	 * Sets the rotation to the given quaternion.<br>
	 * This method does not multiply or add anything to the existing value.
	 *
	 * @param quaternion the new absolute rotation quaternion.
	 */
	public void setRotation(Quaternion quaternion) {
		this.mRotation = quaternion;
		updateRotationMatrix();
	}

	/**
	 * Rotates the object about the given axis by the given amount.
	 *
	 * @param degree  the rotation amount of the object about its axis, in degree.
	 * @param vector3f the rotation axis.
	 */
	public void rotate(float degree, Vector3f vector3f) {
		rotate(new Quaternion(degree, vector3f));
	}

	/**
	 * Rotates the object by the given quaternion.
	 *
	 * @param quaternion the rotation quaternion to apply.
	 */
	public void rotate(Quaternion quaternion) {
		this.mRotation = mRotation.multiply(quaternion);
		updateRotationMatrix();
	}

	private void updateRotationMatrix() {
		float degree = mRotation.getAngle();
		Vector3f axis = mRotation.getAxis();
		float[] tempM = new float[16];
		Matrix.setIdentityM(tempM, 0);
		Matrix.rotateM(tempM, 0, degree, axis.x, axis.y, axis.z);
		mRotationMatrix = tempM;
		updateTransformMatrix();
	}

	private class GroupChange {
		public static final int TYPE_ADD = 1;
		public static final int TYPE_REMOVE = 2;
		public int changeType;
		public GeometryBatch batch;

		public GroupChange(int changeType, GeometryBatch batch) {
			this.changeType = changeType;
			this.batch = batch;
		}
	}
}
