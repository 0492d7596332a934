/*
 * Supplies the GLSL source for flat-colored geometry. The vertex stage transforms each position by
 * uMVPMatrix and passes the per-vertex alpha on. The fragment stage outputs uColor with its rgb
 * premultiplied by its own alpha, then scales the result by that interpolated alpha.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

/**
 * Shader for solid color  geometries.
 */
public class SolidShader extends Shader {

    @Override
    protected String getVertexShaderCode() {
        return "" +
                "uniform mat4 uMVPMatrix;" +

                "attribute vec4 aPosition;" +
                "attribute float aAlpha;" +
                "varying float vAlpha;" +

                "void initBase() {" +
                "  vAlpha = aAlpha;" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "}" +

                "void main() {" +
                "  initBase();" +
                
                "}";
    }

    @Override
    protected String getFragmentShaderCode() {
        // Every channel is scaled by vAlpha, so uColor (1,0,0,0.8) with a vertex alpha of 0.5
        // gives (0.8,0,0,0.8) * 0.5 = (0.4,0,0,0.4), which stays premultiplied.
        return "" +
                "precision mediump float;" +
                "uniform vec4 uColor;" +

                "varying float vAlpha;" +

                "void main() {" +
                "  gl_FragColor = vec4(uColor.rgb * uColor.a, uColor.a) * vAlpha;" +
                "}";
    }

}
