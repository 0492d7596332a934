/*
 * Supplies the GLSL source for textured geometry. The vertex stage matches the solid shader and
 * also copies aTexCoord to vTexCoord. The fragment stage samples uTexture, tints the texel's rgb
 * by uColor.rgb, and scales all four channels by uColor.a and the interpolated vertex alpha.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

/**
 * Sprite/Image shader, for drawing textured data
 */
public class SpriteShader extends Shader {


    @Override
    protected String getVertexShaderCode() {
        // The attributes declared after initBase are still valid globals, because GLSL only needs
        // them declared before initTextureCoord uses them.
        return "" +
                "uniform mat4 uMVPMatrix;" +

                "attribute vec4 aPosition;" +
                "attribute float aAlpha;" +
                "varying float vAlpha;" +


                "void initBase() {" +
                "  vAlpha = aAlpha;" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "}" +

                "attribute vec2 aTexCoord;" +
                "varying vec2 vTexCoord;" +

                "void initTextureCoord() {" +
                "  vTexCoord = aTexCoord;" +
                "}" +
                
                "void main() {" +
                "  initBase();" +
                "  initTextureCoord();" +
                "}";
    }

    @Override
    protected String getFragmentShaderCode() {
        // Unlike the solid shader, the texel rgb is not multiplied by its own alpha here. For
        // example, texel (1,1,1,0.5) with uColor (1,0,0,1) and vAlpha 1 gives (1,0,0,0.5).
        return "" +
                "precision mediump float;" +
                "uniform vec4 uColor;" +


                "uniform sampler2D uTexture;" +
                "varying vec2 vTexCoord;" +
                "varying float vAlpha;" +

                "void main() {" +
                "  vec4 texColor = texture2D(uTexture, vTexCoord);" +
                "  gl_FragColor = vec4(uColor.rgb * texColor.rgb, texColor.a) * uColor.a * vAlpha;" +
                "}";
    }

}
