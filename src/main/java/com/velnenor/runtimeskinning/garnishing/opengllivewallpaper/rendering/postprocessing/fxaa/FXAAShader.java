/*
 * Supplies an edge-smoothing fragment shader that reads the framebuffer texture and needs
 * uTexResolution to find neighbouring texels.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.fxaa;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SpriteShader;

public class FXAAShader extends SpriteShader {

    @Override
    protected String getFragmentShaderCode() {
        // Samples the centre and the four diagonal texels, converts each to luma, and estimates
        // the edge direction from luma differences. The direction is scaled by the reciprocal of
        // its smaller component plus dirReduce, clamped to eight texels, and used to take two
        // averages along it: rgbA from samples at plus and minus one sixth, and rgbB, which also
        // mixes in samples at plus and minus one half. rgbB is kept unless its luma leaves the
        // five samples' range. Example: NW and NE luma 1, SW and SE 0 gives dir (-2, 0) and
        // dirReduce 1/64, so rcpDirMin is 64; (-128, 0) clamps to (-8, 0) texels. A flat region
        // gives a zero dir, so the output equals the centre colour.
        return
            "precision mediump float;" +
            "precision mediump int;" +
            "uniform vec4 uColor;" +
            "uniform sampler2D uTexture;" +
            "uniform vec2 uTexResolution;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  float FXAA_SPAN_MAX = 8.0;" +
            "  float FXAA_REDUCE_MUL = 1.0/32.0;" +
            "  float FXAA_REDUCE_MIN = (1.0/256.0);" +

            "  vec2 texCoordOffset = 1.0 / uTexResolution;" +
            "  vec3 rgbNW = texture2D(uTexture, vTexCoord + (vec2(-1.0, -1.0) * texCoordOffset)).xyz;" +
            "  vec3 rgbNE = texture2D(uTexture, vTexCoord + (vec2(+1.0, -1.0) * texCoordOffset)).xyz;" +
            "  vec3 rgbSW = texture2D(uTexture, vTexCoord + (vec2(-1.0, +1.0) * texCoordOffset)).xyz;" +
            "  vec3 rgbSE = texture2D(uTexture, vTexCoord + (vec2(+1.0, +1.0) * texCoordOffset)).xyz;" +
            "  vec3 rgbM  = texture2D(uTexture, vTexCoord).xyz;" +

            "  vec3 luma = vec3(0.299, 0.587, 0.114);" +
            "  float lumaNW = dot(rgbNW, luma);" +
            "  float lumaNE = dot(rgbNE, luma);" +
            "  float lumaSW = dot(rgbSW, luma);" +
            "  float lumaSE = dot(rgbSE, luma);" +
            "  float lumaM  = dot(rgbM, luma);" +

            "  float lumaMin = min(lumaM, min(min(lumaNW, lumaNE), min(lumaSW, lumaSE)));" +
            "  float lumaMax = max(lumaM, max(max(lumaNW, lumaNE), max(lumaSW, lumaSE)));" +

            "  vec2 dir;" +
            "  dir.x = -((lumaNW + lumaNE) - (lumaSW + lumaSE));" +
            "  dir.y =  ((lumaNW + lumaSW) - (lumaNE + lumaSE));" +

            "  float dirReduce = max((lumaNW + lumaNE + lumaSW + lumaSE) * (0.25 * FXAA_REDUCE_MUL), FXAA_REDUCE_MIN);" +

            "  float rcpDirMin = 1.0/(min(abs(dir.x), abs(dir.y)) + dirReduce);" +
            "  dir = min(vec2(FXAA_SPAN_MAX,  FXAA_SPAN_MAX)," +
            "         max(vec2(-FXAA_SPAN_MAX, -FXAA_SPAN_MAX), dir * rcpDirMin)) * texCoordOffset;" +
            "  vec3 rgbA = (1.0/2.0) * (" +
            "              texture2D(uTexture, vTexCoord + dir * (1.0/3.0 - 0.5)).xyz +" +
            "              texture2D(uTexture, vTexCoord + dir * (2.0/3.0 - 0.5)).xyz);" +
            "  vec3 rgbB = rgbA * (1.0/2.0) + (1.0/4.0) * (" +
            "              texture2D(uTexture, vTexCoord + dir * (0.0/3.0 - 0.5)).xyz +" +
            "              texture2D(uTexture, vTexCoord + dir * (3.0/3.0 - 0.5)).xyz);" +
            "  float lumaB = dot(rgbB, luma);" +

            "  if((lumaB < lumaMin) || (lumaB > lumaMax)){" +
            "    gl_FragColor.xyz = rgbA;" +
            "  } else {" +
            "    gl_FragColor.xyz = rgbB;" +
            "  }" +
            "  gl_FragColor.a = 1.0;" +

            "  gl_FragColor *= uColor;" +
            "}";
    }
}
