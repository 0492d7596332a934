/*
 * Extends the shared batch with per-vertex normals, material lighting values, and 3D position,
 * scale and quaternion rotation. Volume data arrives either from a load job, which later calls
 * onVolumeLoaded, or directly from parsed OBJ data in the constructor; onVolumeLoaded records how
 * many normal floats each geometry has. When the base class rebuilds a buffer of type 0 or 3, the
 * normal buffer is rebuilt from every geometry. On each render that buffer is bound to the aNormal
 * attribute between onPreRender and onPostRender, along with the material's colour and shininess
 * uniforms. Translation and scale accumulate as deltas, while rotation is held as a quaternion and
 * turned into a fresh rotation matrix on every change.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry3D;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.LoadVolumeJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.Material;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj.ObjVolumeData;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Quaternion;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GeometryBatch3D extends GeometryBatch {

    /**
     * Normals are x, y, z triples; this is the component count passed to glVertexAttribPointer.
     */
    private static final int COORDS_PER_NORMAL = 3;

    private int mNormalCoordsHandle;
    private FloatBuffer mNormalCoordsBuffer;
    /**
     * Float count of one geometry's normal array, used to size the combined buffer.
     */
    private int mNormalCoordsPerGeometry;
    private Material mMaterial;
    private int mDiffuseHandle;
    private int mSpecularHandle;
    private int mShininessHandle;

    protected Vector3f mPosition = new Vector3f(0);
    protected Vector3f mScale = new Vector3f(1);
    /**
     * Zero degrees about the z axis, so there is no rotation until one is set.
     */
    protected Quaternion mRotation = new Quaternion(0, new Vector3f(0, 0, 1));


    public GeometryBatch3D(LoadVolumeJob loadVolumeJob, Class<? extends Shader> shaderClass, Material material) {
        super(loadVolumeJob, shaderClass);
        mMaterial = material;
    }

    /**
     * Builds from already parsed OBJ data, so no load job is passed and the volume is applied at
     * once; the material's ambient colour becomes the batch colour.
     */
    public GeometryBatch3D(Class<? extends Shader> shaderClass, ObjVolumeData volumeData, Material material) {
        super(null, shaderClass);
        mMaterial = material;

        setColor(material.ambientColor);
        onVolumeLoaded(volumeData.coords, volumeData.textureCoords, volumeData.normals);
    }

    @Override
    public void onVolumeLoaded(float[] volumeCoords, float[] textureCoords, float[] normalCoords) {
        super.onVolumeLoaded(volumeCoords, textureCoords, normalCoords);
        // Every geometry in the batch is taken to carry a normal array of this same length.
        mNormalCoordsPerGeometry = normalCoords.length;
    }

    /**
     * Sets the position relative to its parent (or world space if no parent exists).
     *
     * @param position The desired world space position
     */
    public void setPosition(Vector3f position) {
        translate(position.subtract(mPosition));
    }

    /**
     * Translates the geometry along the vector.
     *
     * @param vector The vector to translate along
     */
    public void translate(Vector3f vector) {
        mPosition = mPosition.add(vector);
        Matrix.translateM(mTranslationMatrix, 0, vector.x, vector.y, vector.z);
        updateTransformMatrix();
    }

    /**
     * Sets the scale of the geometry,
     *
     * @param scale The scale to apply to the geometry
     */
    public void setScale(float scale) {
        setScale(new Vector3f(scale));
    }

    /**
     * Sets the x-dimension, y-dimension and z-dimension scale of the geometry.
     *
     * @param scales The scales to apply to the x-dimension, y-dimension and z-dimension respectively
     */
    public void setScale(Vector3f scales) {
        // A zero scale can't be divided out, so the scale starts again from 1.
        if (mScale.x == 0 || mScale.y == 0 || mScale.z == 0) {
            mScale = new Vector3f(1);
            Matrix.setIdentityM(mScaleMatrix, 0);
        }
        Vector3f scaleDiff = scales.divide(mScale);
        scale(scaleDiff);
    }

    /**
     * Applies a scale to the geometry.
     *
     * @param scale The scale to apply to the geometry
     */
    public void scale(float scale) {
        scale(new Vector3f(scale));
    }

    /**
     * Applies a scale to the x-dimension, y-dimension and z-dimension of the geometry.
     *
     * @param scales The scales to apply to the x-dimension, y-dimension and z-dimension respectively
     */
    public void scale(Vector3f scales) {
        mScale = mScale.mulitply(scales);
        Matrix.scaleM(mScaleMatrix, 0, scales.x, scales.y, scales.z);
        updateTransformMatrix();
    }

    public void setRotation(float degrees, Vector3f axis) {
        setRotation(new Quaternion(degrees, axis));
    }

    public void setRotation(Quaternion quaternion) {
        // Replaces the whole rotation, whereas rotate composes with the current one.
        mRotation = quaternion;
        updateRotationMatrix();
    }

    public void rotate(float degrees, Vector3f axis) {
        // Multiplies the current quaternion by the new one, so successive calls stack.
        mRotation = mRotation.multiply(new Quaternion(degrees, axis));
        updateRotationMatrix();
    }

    @Override
    protected void onPreRender() {
        super.onPreRender();

        // Normal coords
        mNormalCoordsHandle = GLES20.glGetAttribLocation(mProgramHandle, "aNormal");
        // Rewinds the buffer so GL reads normals from the first float.
        mNormalCoordsBuffer.position(0);
        GLES20.glVertexAttribPointer(mNormalCoordsHandle, COORDS_PER_NORMAL,
                GLES20.GL_FLOAT, false, 0, mNormalCoordsBuffer);
        GLES20.glEnableVertexAttribArray(mNormalCoordsHandle);

        // Without a material, the diffuse, specular and shininess uniforms are left unset.
        if (mMaterial != null) {
            mDiffuseHandle = GLES20.glGetUniformLocation(mProgramHandle, "uDiffuseColor");
            GLES20.glUniform3fv(mDiffuseHandle, 1, mMaterial.diffuseColor, 0);

            mSpecularHandle = GLES20.glGetUniformLocation(mProgramHandle, "uSpecularColor");
            GLES20.glUniform3fv(mSpecularHandle, 1, mMaterial.specularColor, 0);

            // Use shininess if illum mode indicates calculation of highlights
            mShininessHandle = GLES20.glGetUniformLocation(mProgramHandle, "uShininess");
            float shininess = mMaterial.illumMode == Material.ILLUM_AMBIENT_DIFFUSE_SPECULAR
                    ? mMaterial.shininess : 0f;
            GLES20.glUniform1f(mShininessHandle, shininess);
        }
    }

    @Override
    protected void onPostRender() {
        super.onPostRender();
        // Disables the normal array after drawing, so the attribute isn't left enabled for later
        // draws.
        GLES20.glDisableVertexAttribArray(mNormalCoordsHandle);
    }

    @Override
    protected void updateBuffer(int bufferType) {
        super.updateBuffer(bufferType);
        // Types ALL and NORMAL_COORD_BUFFER also rebuild the normal buffer; other types only update
        // what the base class handles.
        switch (bufferType) {
            case BufferType.ALL:
            case BufferType.NORMAL_COORD_BUFFER:
                updateNormalCoordsBuffer();
                break;
        }
    }

    private void updateRotationMatrix() {
        // Builds from identity rather than onto the old matrix, since the quaternion already holds
        // the full rotation.
        float degrees = mRotation.getAngle();
        Vector3f axis = mRotation.getAxis();
        float[] newRotationMatrix = new float[16];
        Matrix.setIdentityM(newRotationMatrix, 0);
        Matrix.rotateM(newRotationMatrix, 0, degrees, axis.x, axis.y, axis.z);
        mRotationMatrix = newRotationMatrix;
        updateTransformMatrix();
    }

    private void updateNormalCoordsBuffer() {
        // Four bytes per float: 10 geometries with 36 normal floats each need 1440 bytes. The
        // GLES20 pointer call reads from direct, native-order memory.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mGeometries.size() * mNormalCoordsPerGeometry * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer tempBuffer = byteBuffer.asFloatBuffer();
        for (Geometry geometry : mGeometries) {
            // Every geometry must be a Geometry3D whose normal array fits in
            // mNormalCoordsPerGeometry floats, or the cast or the put fails.
            tempBuffer.put(((Geometry3D) geometry).getNormalCoords());
        }
        tempBuffer.position(0);
        // The buffer is replaced rather than refilled, so its size always follows the current
        // geometry count.
        mNormalCoordsBuffer = tempBuffer;
    }
}
