package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/**
 * Represents a Quaternion from which you can rotate coordinates, get the axis/angle representation
 * etc.
 */
public class Quaternion {

    // Angle-axis sine and cosine terms
    private float mQw, mQx, mQy, mQz;

    /**
     * Constructor using an axis-angle representation of the quaternion.
     *
     * @param angle to represent.
     * @param axis to rotate around.
     */
    public Quaternion(float angle, Vector3f axis) {

        // Calculate some values for later use
        double angleRad = Math.toRadians(angle / 2);
        final float sinA = (float) Math.sin(angleRad);

        // Store the quaternion values
        mQw = (float) Math.cos(angleRad);
        mQx = sinA * axis.x;
        mQy = sinA * axis.y;
        mQz = sinA * axis.z;
    }

    /**
     * Constructor using the quaternion values directly.
     *
     * @param qw cosine term...
     * @param qx ...
     * @param qy ...
     * @param qz ... sine terms
     */
    public Quaternion(float qw, float qx, float qy, float qz) {
        mQw = qw;
        mQx = qx;
        mQy = qy;
        mQz = qz;
    }

    /**
     * Constructor for copying a quaternion.
     *
     * @param quaternion to copy.
     */
    public Quaternion(Quaternion quaternion) {
        mQw = quaternion.mQw;
        mQx = quaternion.mQx;
        mQy = quaternion.mQy;
        mQz = quaternion.mQz;
    }

    /**
     * Multiplies two quaternions to create a new one.
     * As matrices, quaternions aren't commutative, i.e. q*r != r*q
     *
     * @param r right quaternion argument.
     * @return the resulting quaternion.
     */
    public Quaternion multiply(Quaternion r) {

        // Precalculate these
        float w = mQw * r.mQw - mQx * r.mQx - mQy * r.mQy - mQz * r.mQz;
        float x = mQw * r.mQx + mQx * r.mQw + mQy * r.mQz - mQz * r.mQy;
        float y = mQw * r.mQy + mQy * r.mQw + mQz * r.mQx - mQx * r.mQz;
        float z = mQw * r.mQz + mQz * r.mQw + mQx * r.mQy - mQy * r.mQx;

        // Create a new quaternion with the result
        return new Quaternion(w, x, y, z);
    }

    /**
     * Returns the values of a coordinate array multiplied by the current quaternion.
     * Since we need to change the inparameter, we'll ignore the w-coordinate,
     * not returning anything.
     *
     * @param coord the coordinates to rotate around (as [x, y, z] and 0 as "w").
     */
    public void rotate(float[] coord) {

        // Get the conjugate of this Quaternion instance
        // Copy the coordinates as a quaternion
        Quaternion q = getConjugate(),
                qp = new Quaternion(0, coord[0], coord[1], coord[2]);

        // Rotate around the coordinates and store the values in the out parameter
        Quaternion rotated = multiply(qp).multiply(q);
        coord[0] = rotated.mQx;
        coord[1] = rotated.mQy;
        coord[2] = rotated.mQz;
    }

    /**
     * Returns the conjugate (speak: inverse) of the current quaternion.
     *
     * @return the resulting quaternion.
     */
    public Quaternion getConjugate() {
        return new Quaternion(mQw, -mQx, -mQy, -mQz);
    }

    /**
     * Returns the angle of the axis/angle rotation described by the quaternion.
     *
     * @return the angle of rotation.
     */
    public float getAngle() {
        return (float) Math.toDegrees(2 * Math.acos(clamp(mQw)));
    }

    /**
     * Returns a unit vector representing the axis of the rotation.
     *
     * @return the unit vector representing the axis.
     */
    public Vector3f getAxis() {

        // Calculate vector representing the axis of rotation
        // Only for non-special cases
        float qw = clamp(mQw);
        if (qw == 1 || qw == -1) {
            return new Vector3f(0, 0, 1);
        }
        return new Vector3f(mQx, mQy, mQz).divide((float) Math.sqrt(1 - qw * qw));
    }

    /**
     * Clamps a value between -1 and 1. Used to prevent Acos from encountering NaN due to
     * 'float errors' when we're working very close to +/- 1. Only the angle and axis are clamped:
     * the products of rotate hold coordinates of any size.
     *
     * @param value to clamp.
     */
    private float clamp(float value) {
        return Math.min(Math.max(value, -1), 1);
    }
}
