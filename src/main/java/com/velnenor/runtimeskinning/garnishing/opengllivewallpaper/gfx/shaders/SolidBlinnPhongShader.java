/*
 * Provides a lit, untextured variant: the same Blinn-Phong vertex and shading snippets, with
 * uColor alone setting ambient color and opacity.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

/**
 * Shader that uses diffuse and specular lighting, and a single color (no texture is needed).
 */
public class SolidBlinnPhongShader extends Shader {

    @Override
    protected String getVertexShaderCode() {
        // Leaves out the texture-coordinate snippet, since nothing is sampled.
        return ShaderSnippets.BLINN_PHONG_VERTEX_SHADER_BASE +
                "void main() {" +
                "  initBlinnPhongBase();" +
                "}";
    }

    @Override
    protected String getFragmentShaderCode() {
        // Only the shaded rgb is scaled by uColor.a, giving premultiplied output: alpha 0.5 with
        // shading (1, 0.8, 0.6) yields (0.5, 0.4, 0.3, 0.5) before vAlpha.
        return "precision mediump float;" +
                ShaderSnippets.BLINN_PHONG_SHADING +
                ShaderSnippets.DEFAULT_TO_LIGHT +
                ShaderSnippets.TO_CAMERA +
                "varying vec3 vPosition;" +
                "varying vec3 vNormal;" +
                "varying float vAlpha;" +
                "void main() {" +
                "  vec3 toLight = getToLight(vPosition);" +
                "  vec3 toCamera = getToCamera(vPosition);" +
                "  vec3 shading = getBlinnPhongShading(toLight, toCamera, vNormal);" +
                "  gl_FragColor = vec4(shading * uColor.a, uColor.a) * vAlpha;" +
                "}";
    }

}
