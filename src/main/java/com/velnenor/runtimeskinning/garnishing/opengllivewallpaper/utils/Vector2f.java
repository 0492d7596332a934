package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/**
 * A two-dimensional vector. Every operation returns a new vector and leaves its operands as they
 * were.
 */
public class Vector2f {

    public float x;
    public float y;

    /**
     * Constructor setting both components to the same value.
     *
     * @param v value of x and y.
     */
    public Vector2f(float v) {
        this(v, v);
    }

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Constructor for copying a vector.
     *
     * @param copy vector to copy.
     */
    public Vector2f(Vector2f copy) {
        this(copy.x, copy.y);
    }

    public Vector2f add(Vector2f v) {
        return new Vector2f(x + v.x, y + v.y);
    }

    public Vector2f subtract(Vector2f v) {
        return new Vector2f(x - v.x, y - v.y);
    }

    public Vector2f mulitply(float s) {
        return new Vector2f(x * s, y * s);
    }

    /**
     * Multiplies per component.
     */
    public Vector2f mulitply(Vector2f v) {
        return new Vector2f(x * v.x, y * v.y);
    }

    public Vector2f divide(float s) {
        return new Vector2f(x / s, y / s);
    }

    /**
     * Divides per component.
     */
    public Vector2f divide(Vector2f v) {
        return new Vector2f(x / v.x, y / v.y);
    }

    /**
     * Returns this vector rotated counter clock wise.
     *
     * @param radians angle to rotate by.
     * @return the rotated vector.
     */
    public Vector2f rotate(float radians) {
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new Vector2f(x * cos - y * sin, x * sin + y * cos);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Vector2f) {
            Vector2f other = (Vector2f) o;
            return x == other.x && y == other.y;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
