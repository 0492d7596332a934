/*
 * Supplies a fragment shader that leaves a middle horizontal band sharp and box-blurs toward the
 * top and bottom edges.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.postprocessing.tiltshift;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders.SpriteShader;

public class TiltShiftShader extends SpriteShader {

    @Override
    protected String getFragmentShaderCode() {
        // The blur radius is 0 for y between 0.4 and 0.6 and rises linearly to 0.01 at y of 0 and
        // 1. Samples are averaged over a square of that radius in steps of 0.002. At y = 0.2 the
        // radius is 0.005, giving about six steps per axis and roughly 36 samples. In the sharp
        // band the loops run once, so count is 1 and the division is safe. The result is tinted by
        // uColor's rgb and scaled, alpha included, by uColor's alpha.
        return
            "precision highp float;" +
            "uniform vec4 uColor;" +
            "uniform sampler2D uTexture;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  float maxBlur = 0.01;" +
            "  float blurHeight = 0.4;" +
            "  float blurAmount = 0.0;" +
            "  if (vTexCoord.y < blurHeight) {" +
            "    blurAmount = maxBlur * (1.0 - vTexCoord.y / blurHeight);" +
            "  } else if (vTexCoord.y > (1.0 - blurHeight)) {" +
            "    blurAmount = maxBlur * ((vTexCoord.y - (1.0 - blurHeight)) / blurHeight);" +
            "  }" +
            "  vec4 colorSum = vec4(0.0);" +
            "  float count = 0.0;" +
            "  for (float y = vTexCoord.y - blurAmount; y <= vTexCoord.y + blurAmount; y += 0.002) {" +
            "    for (float x = vTexCoord.x - blurAmount; x <= vTexCoord.x + blurAmount; x += 0.002) {" +
            "      colorSum += texture2D(uTexture, vec2(x, y));" +
            "      count += 1.0;" +
            "    }" +
            "  }" +
            "  colorSum = colorSum / count;" +

            "  gl_FragColor = vec4(uColor.rgb, 1.0) * colorSum * uColor.a;" +
            "}";
    }
}
