/*
 * Fills geometry with one premultiplied color whose opacity ramps linearly with the x texture
 * coordinate. The vertex stage is the plain position, alpha and texture-coordinate pipeline.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

/**
 * Shader that fades out along the x texture coordinate, using a single color.
 */
public class LinearAlphaGradientShader extends Shader {

    /**
     * @see com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader#getVertexShaderCode()
     */
    @Override
    protected String getVertexShaderCode() {
        return ShaderSnippets.VERTEX_SHADER_BASE +
                ShaderSnippets.TEXTURE_VERTEX_SHADER_BASE +
                "void main() {" +
                "  initBase();" +
                "  initTextureCoord();" +
                "}";
    }

    /**
     * @see com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.Shader#getFragmentShaderCode()
     */
    @Override
    protected String getFragmentShaderCode() {
        // All four channels scale by vTexCoord.x, so x = 0 is transparent; with uColor alpha 0.8
        // and x of 0.25, the output alpha is 0.2 before vAlpha.
        return "precision mediump float;" +
                "uniform vec4 uColor;" +
                "varying vec2 vTexCoord;" +
                "varying float vAlpha;" +
                "void main() {" +
                "  gl_FragColor = vec4(uColor.rgb * uColor.a, uColor.a) * vTexCoord.x * vAlpha;" +
                "}";
    }

}
