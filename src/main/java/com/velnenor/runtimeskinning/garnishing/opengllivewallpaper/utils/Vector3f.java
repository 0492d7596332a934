package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/**
 * A three-dimensional vector. Every operation returns a new vector and leaves its operands as
 * they were.
 */
public class Vector3f {

    public float x;
    public float y;
    public float z;

    /**
     * Constructor setting all components to the same value.
     *
     * @param v value of x, y and z.
     */
    public Vector3f(float v) {
        this(v, v, v);
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Constructor from an array.
     *
     * @param xyz x, y and z, respectively.
     */
    public Vector3f(float[] xyz) {
        this(xyz[0], xyz[1], xyz[2]);
    }

    public Vector3f add(Vector3f v) {
        return new Vector3f(x + v.x, y + v.y, z + v.z);
    }

    public Vector3f subtract(Vector3f v) {
        return new Vector3f(x - v.x, y - v.y, z - v.z);
    }

    /**
     * Multiplies per component.
     */
    public Vector3f mulitply(Vector3f v) {
        return new Vector3f(x * v.x, y * v.y, z * v.z);
    }

    public Vector3f divide(float s) {
        return new Vector3f(x / s, y / s, z / s);
    }

    /**
     * Divides per component.
     */
    public Vector3f divide(Vector3f v) {
        return new Vector3f(x / v.x, y / v.y, z / v.z);
    }

    public float dot(Vector3f v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * @return this vector scaled to unit length.
     */
    public Vector3f normalize() {
        return divide((float) Math.sqrt(dot(this)));
    }

    /**
     * @return the vector of the absolute values of the components.
     */
    public Vector3f abs() {
        return new Vector3f(Math.abs(x), Math.abs(y), Math.abs(z));
    }
}
