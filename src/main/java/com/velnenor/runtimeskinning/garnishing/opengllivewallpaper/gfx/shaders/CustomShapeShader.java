/*
 * Draws a polygon inside a textured quad entirely in the fragment shader. uShapeCoords holds flat
 * x,y pairs in the quad's texture-coordinate space, and uCoordCount gives how many floats are
 * used. Each fragment tests its vTexCoord against every edge. uPaintStyle selects fill, border or
 * both, and the result is premultiplied color scaled by vertex alpha.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.shaders;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.PaintStyle;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.customshapes.Path;

/**
 * Shader that renders custom shapes.
 */
public class CustomShapeShader extends Shader {

    /**
     * ShaderManager creates shaders through Class.newInstance, which needs this accessible
     * no-argument constructor.
     */
    public CustomShapeShader() {
    }

    @Override
    protected String getVertexShaderCode() {
        // Only position, alpha and texture coordinates are needed, because the fragment stage
        // works on vTexCoord alone.
        return ShaderSnippets.VERTEX_SHADER_BASE +
                ShaderSnippets.TEXTURE_VERTEX_SHADER_BASE +
                "void main() {" +
                "  initBase();" +
                "  initTextureCoord();" +
                "}";
    }

    /**
     * Both edge loops start at i = 2, so each pass joins the previous vertex to the next pair, and
     * one extra step closes the polygon back to the first vertex. For a triangle with uCoordCount
     * 6, the loop covers edges 0-1 and 1-2, breaks at i = 6, and the closing step adds edge 2-0.
     */
    @Override
    protected String getFragmentShaderCode() {
        // The inside test uses the even-odd rule: isRayIntersecting counts edges crossed by the
        // horizontal segment from p to x = 1.0, and an odd total means inside. distanceToLine
        // projects p onto the edge and clamps t to the endpoints. Border alpha is smoothstep from
        // uBorderRadius down to 0.005 less. With radius 0.05, a distance of 0.0475 gives alpha
        // 0.5, and distances of 0.045 or less give full alpha. The 9999.0 start only needs to
        // exceed any real distance.
        return "precision highp float;" +
                "uniform vec4 uColor;" +
                "uniform vec4 uBorderColor;" +
                "uniform float uBorderRadius;" +
                "uniform int uPaintStyle;" +
                "uniform float uShapeCoords[" + Path.MAX_COORD_COUNT + "];" +
                "uniform int uCoordCount;" +
                "varying vec2 vTexCoord;" +
                "varying float vAlpha;" +
                "float distanceToLine(vec2 l1, vec2 l2, vec2 p) {" +
                "  vec2 line = l2 - l1;" +
                "  vec2 lineToP = p - l1;" +
                "  float t = dot(lineToP, line) / (length(line)*length(line));" +
                "  if (t <= 0.0) {" +
                "    return length(p - l1);" +
                "  } else if (t >= 1.0) {" +
                "    return length(p - l2);" +
                "  } else {" +
                "    return length(lineToP - line*t);" +
                "  }" +
                "}" +
                "float cross2d(float f11, float f21, float f12, float f22) {" + // GLSL ES 1.00 can't overload cross
                "  return f11*f22 - f21*f12;" +
                "}" +
                "bool isRayIntersecting(vec2 l1, vec2 l2, vec2 p) {" +
                "  if (l1.y == l2.y && l1.y != p.y) {" +
                "    return false;" +
                "  }" +
                "  vec2 ray = vec2(1.0, p.y);" +
                "  vec2 line = l2 - l1;" +
                "  float t = (p.y - l1.y) / line.y;" +
                "  if (t <= 0.0 || t >= 1.0) {" +
                "    return false;" +
                "  }" +
                "  float x = l1.x + t * line.x;" +
                "  return x >= p.x && x <= ray.x;" +
                "}" +
                "vec4 getBorderColor(vec2 p) {" +
                "  float minDistance = 9999.0;" +
                "  vec2 fromVertex = vec2(uShapeCoords[0], uShapeCoords[1]);" +
                "  vec2 toVertex;" +
                // GLSL ES 1.00 loops need a constant bound
                "  for (int i = 2; i < " + Path.MAX_COORD_COUNT + "; i += 2) {" +
                "    if (i >= uCoordCount) break;" +
                "    toVertex = vec2(uShapeCoords[i], uShapeCoords[i + 1]);" +
                "    minDistance = min(distanceToLine(fromVertex, toVertex, p), minDistance);" +
                "    fromVertex = toVertex;" +
                "  }" +
                "  minDistance = min(distanceToLine(fromVertex, vec2(uShapeCoords[0], uShapeCoords[1]), p), minDistance);" +
                "  float alpha = smoothstep(uBorderRadius, uBorderRadius - 0.005, minDistance);" +
                "  return vec4(uBorderColor.rgb * alpha, alpha);" +
                "}" +
                "bool isInsideShape(vec2 p) {" +
                "  float intersectCount = 0.0;" +
                "  vec2 fromVertex = vec2(uShapeCoords[0], uShapeCoords[1]);" +
                "  vec2 toVertex;" +
                // GLSL ES 1.00 loops need a constant bound
                "  for (int i = 2; i < " + Path.MAX_COORD_COUNT + "; i += 2) {" +
                "    if (i >= uCoordCount) break;" +
                "    toVertex = vec2(uShapeCoords[i], uShapeCoords[i + 1]);" +
                "    if (isRayIntersecting(fromVertex, toVertex, p)) {" +
                "      intersectCount += 1.0;" +
                "    }" +
                "    fromVertex = toVertex;" +
                "  }" +
                "  if (isRayIntersecting(fromVertex, vec2(uShapeCoords[0], uShapeCoords[1]), p)) {" +
                "    intersectCount += 1.0;" +
                "  }" +
                "  return mod(intersectCount, 2.0) == 1.0;" +
                "}" +
                "vec4 getShapeColor(vec2 p) {" +
                "  if (isInsideShape(p)) {" +
                "    return vec4(uColor.rgb * uColor.a, uColor.a);" +
                "  }" +
                "  return vec4(0.0);" +
                "}" +
                "void main() {" +
                "  if (uPaintStyle == " + PaintStyle.FILLED + ") {" +
                "    gl_FragColor = getShapeColor(vTexCoord) * vAlpha;" +
                "  } else {" +
                "    vec4 borderColor = getBorderColor(vTexCoord);" +
                "    if (uPaintStyle == " + PaintStyle.ONLY_BORDERS + ") {" +
                "      gl_FragColor = borderColor * vAlpha;" +
                "    } else {" + // both fill and outline
                "      vec4 innerColor = getShapeColor(vTexCoord);" +
                "      gl_FragColor = (borderColor + innerColor * (1.0 - borderColor.a)) * vAlpha;" + // premultiplied: border over fill
                "    }" +
                "  }" +
                "}";
    }

}
