/*
 * Turns tilt readings into a vec2 shader uniform offset that is scaled per depth layer. The sensor
 * first supplies axis scales, each tilt update stores an offset, and apply uploads the latest
 * offset for the given program.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.extensions.sensors.tilt;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.attributes.RenderAttribute;

public class TiltAttribute implements RenderAttribute, Tiltable {

    public static final String SHADER_ATTRIBUTE = "uTiltOffset";

    public static final String SHADER_INCLUDE = "uniform vec2 " + SHADER_ATTRIBUTE + ";";

    private float[] mOffset = new float[] {
            0f, 0f
    };

    protected float mOffsetK;
    private int mOffsetHandle;

    private float[] mTiltAxesScales = new float[] {
            1f, 1f
    };

    public TiltAttribute(int depthLayer) {
        super();
        initOffsetK(depthLayer);
    }

    @Override
    public void setTiltAxesScales(float[] tiltAxesDeviceAsymetry) {
        // Combines device aspect with the depth factor and negates y: at depth 0 with scales {1,
        // 1.5} the result is {0.2, -0.3}.
        mTiltAxesScales[0] = tiltAxesDeviceAsymetry[0] * mOffsetK;
        mTiltAxesScales[1] = tiltAxesDeviceAsymetry[1] * -mOffsetK;
    }

    @Override
    public void onTiltChanged(float[] deltaTilt) {
        mOffset[0] = deltaTilt[0] * mTiltAxesScales[0];
        mOffset[1] = deltaTilt[1] * mTiltAxesScales[1];
    }

    @Override
    public void apply(int shaderProgramHandle) {
        mOffsetHandle = GLES20.glGetUniformLocation(shaderProgramHandle,
                SHADER_ATTRIBUTE);
        GLES20.glUniform2fv(mOffsetHandle, 1, mOffset, 0);
    }

    protected void initOffsetK(int depthLayer) {
        // Depth 0 gives 0.2 and depth 9 gives 0.1; depth 18 gives 0, and deeper layers flip the
        // offset's sign.
        mOffsetK = (2f - depthLayer / 9f) / 10f;
    }

}
