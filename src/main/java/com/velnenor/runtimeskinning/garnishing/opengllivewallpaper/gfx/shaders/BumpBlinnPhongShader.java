/*
 * Runs the same lit, textured pipeline as the plain Blinn-Phong shader, but the fragment stage
 * first replaces the interpolated normal with one read from a bump texture. The tangent frame for
 * that texture comes from per-fragment screen-space derivatives, so the mesh needs no tangent
 * attribute.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

/**
 * Shader that uses diffuse and specular lighting. A bump map is used to affect the normal.
 */
public class BumpBlinnPhongShader extends Shader {

    @Override
    protected String getVertexShaderCode() {
        // Identical to the plain Blinn-Phong vertex stage; the bump work happens only per
        // fragment.
        return ShaderSnippets.TEXTURE_VERTEX_SHADER_BASE +
                ShaderSnippets.BLINN_PHONG_VERTEX_SHADER_BASE +
                "void main() {" +
                "  initTextureCoord();" +
                "  initBlinnPhongBase();" +
                "}";
    }

    @Override
    protected String getFragmentShaderCode() {
        // The #extension line ends with a newline because a preprocessor directive needs its own
        // line, while every other piece is joined without line breaks; it must also come before
        // all other source. bumpNormal runs before shading so that lighting uses the perturbed
        // normal.
        return "#extension GL_OES_standard_derivatives : enable\n" + // dFdx and dFdy are provided by this extension in GLES 2.0
                "precision highp float;" +
                ShaderSnippets.BUMP_MAP_SHADING +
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
                "  vec3 normal = bumpNormal(vNormal, toCamera, vTexCoord);" +
                "  vec3 shading = getBlinnPhongShading(toLight, toCamera, normal);" +
                "  vec4 texColor = texture2D(uTexture, vTexCoord);" +
                "  gl_FragColor = vec4(shading * texColor.rgb, texColor.a) * uColor.a * vAlpha;" +
                "}";
    }
}
