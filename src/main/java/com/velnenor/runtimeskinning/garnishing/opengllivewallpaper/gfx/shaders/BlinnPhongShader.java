/*
 * Builds a lit, textured GLSL program pair for Shader.load. The vertex stage forwards texture
 * coordinates, eye-space position and normal. The fragment stage multiplies the Blinn-Phong
 * snippet's shading by the sampled texture color.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

/**
 * Shader that uses diffuse and specular lighting.
 */
public class BlinnPhongShader extends Shader {

    @Override
    protected String getVertexShaderCode() {
        // BLINN_PHONG_VERTEX_SHADER_BASE already includes VERTEX_SHADER_BASE, so adding it again
        // would redeclare uMVPMatrix and initBase.
        return ShaderSnippets.TEXTURE_VERTEX_SHADER_BASE +
                ShaderSnippets.BLINN_PHONG_VERTEX_SHADER_BASE +
                "void main() {" +
                "  initTextureCoord();" +
                "  initBlinnPhongBase();" +
                "}";
    }

    @Override
    protected String getFragmentShaderCode() {
        // uColor is declared by the shading snippet: its rgb is the ambient term, and its alpha
        // together with vAlpha scales all four output channels.
        return "precision mediump float;" +
                ShaderSnippets.BLINN_PHONG_SHADING +
                ShaderSnippets.DEFAULT_TO_LIGHT +
                ShaderSnippets.TO_CAMERA +
                "uniform sampler2D uTexture;" +
                "varying vec3 vPosition;" +
                "varying vec3 vNormal;" +
                "varying vec2 vTexCoord;" +
                "varying float vAlpha;" +
                "void main() {" +
                "  vec3 toLight = getToLight(vPosition);" +
                "  vec3 toCamera = getToCamera(vPosition);" +
                "  vec3 shading = getBlinnPhongShading(toLight, toCamera, vNormal);" +
                "  vec4 texColor = texture2D(uTexture, vTexCoord);" +
                "  gl_FragColor = vec4(shading * texColor.rgb, texColor.a) * uColor.a * vAlpha;" +
                "}";
    }
}
