/*
 * Loads a Wavefront obj model from the app's assets on a background thread and turns it into one
 * ObjVolumeData per material. The first continueLoad call starts the LoadThread. Each later call
 * polls until the thread has published either the volume list or a failure flag, and the listener
 * is then called on continueLoad's own thread, not the loader thread. The thread parses lines into
 * shared position, texture and normal lists, groups triangle faces by usemtl name and tracks a
 * bounding box. It then flattens each group into arrays centered on the middle of that box.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.obj;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadJob;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.LoadStatus;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector3f;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadObjJob implements LoadJob {

    private final Context mContext;

    private final String mObjFilename;

    /**
     * Positions in file order. After parseIndex, face indices are zero-based positions into this
     * list. Only the load thread writes it.
     */
    private final List<Vector3f> mVertices = new ArrayList<>();

    private final List<Vector2f> mTextureVertices = new ArrayList<>();

    private final List<Vector3f> mNormals = new ArrayList<>();

    /**
     * Starts at the largest float so the first v line sets this corner. With no vertices at all,
     * the center works out to (0,0,0) because MAX and -MAX cancel.
     */
    private final float[] mMinCorner = new float[] {
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
    };

    /**
     * Starts at the most negative float so the first v line always raises it.
     */
    private final float[] mMaxCorner = new float[] {
            -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE
    };

    private ObjVolumeLoadedListener mLoadedListener;

    /**
     * Faces keyed by usemtl name, or "Default" for faces seen before any usemtl. Because this is a
     * HashMap, the order of the produced volumes does not follow the file.
     */
    private final Map<String, List<Polygon>> mMeshes = new HashMap<>();

    private LoadThread mLoadThread;

    /**
     * Volatile so that the list the load thread writes at the end of parsing is seen complete by
     * the thread calling continueLoad.
     */
    private volatile List<ObjVolumeData> mVolumeData;

    private volatile boolean mIsFailed;

    /**
     * The list that f lines append to; each usemtl line switches it.
     */
    private List<Polygon> mCurrentMesh;

    public LoadObjJob(Context context, String objFilename, ObjVolumeLoadedListener loadedListener) {
        mContext = context;
        mObjFilename = objFilename;
        mLoadedListener = loadedListener;
    }

    @Override
    public LoadStatus continueLoad() {
        LoadStatus loadStatus;
        // Success is checked before failure. Only the load thread sets these, and it sets at most
        // one of them.
        if (mVolumeData != null) {
            mLoadedListener.onObjVolumeLoaded(mVolumeData);
            loadStatus = LoadStatus.DONE;
        } else if (mIsFailed) {
            loadStatus = LoadStatus.UNABLE_TO_LOAD;
        } else {
            // The thread is created once; later calls only read the volatile fields.
            if (mLoadThread == null) {
                mLoadThread = new LoadThread();
                mLoadThread.start();
            }
            loadStatus = LoadStatus.BACKGROUND_LOADING;
        }
        return loadStatus;
    }

    /**
     * Widens the bounding box, axis by axis, so it includes one x, y, z triple.
     */
    private void updateMinMax(float[] vals) {
        for (int i = 0; i < 3; i++) {
            if (vals[i] < mMinCorner[i]) {
                mMinCorner[i] = vals[i];
            }
            if (vals[i] > mMaxCorner[i]) {
                mMaxCorner[i] = vals[i];
            }
        }
    }

    private Vector3f getCenter() {
        float[] center = new float[3];

        for (int i = 0; i < 3; i++) {
            // Midpoint per axis, for example min x -2 and max x 4 give center x 1.
            center[i] = (mMaxCorner[i] + mMinCorner[i]) / 2.0f;
        }

        return new Vector3f(center);
    }

    /**
     * A corner like "5" gives (4,-1,-1). "5/2" gives (4,1,-1). "5//3" splits into "5", "" and "3",
     * so the empty texture index becomes -1 and the corner gives (4,-1,2).
     */
    private void parseFaceVertexData(Polygon face, String vertexData) {
        String[] indices = vertexData.split("/");

        if (indices.length == 1) {
            face.add(parseIndex(indices[0], mVertices), -1, -1);
        } else {
            face.add(parseIndex(indices[0], mVertices), parseIndex(indices[1], mTextureVertices),
                    indices.length > 2 ? parseIndex(indices[2], mNormals) : -1);
        }
    }

    /**
     * Converts a one-based obj index to zero-based, so "3" gives 2, and "-1" with ten elements
     * read so far gives 9. Empty text yields -1, meaning absent.
     */
    private int parseIndex(String index, List<?> elements) {
        if (TextUtils.isEmpty(index)) {
            return -1;
        }
        // A negative index counts back from the last element read so far.
        int number = Integer.parseInt(index);
        return number < 0 ? elements.size() + number : number - 1;
    }

    /**
     * Three corners times x, y, z per triangle. The texture array uses u, v per corner, hence 6.
     */
    private static final int COORDS_PER_POLYGON = 9;

    private static final int TEXTURE_COORDS_PER_POLYGON = 6;

    private static final int NORMAL_COORDS_PER_POLYGON = 9;

    private class LoadThread extends Thread {
        @Override
        public void run() {
            // Declared outside the try so the finally block can close it even if opening or
            // reading fails.
            BufferedReader objReader = null;
            try {
                objReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(
                        mObjFilename)));
                String line;
                while ((line = objReader.readLine()) != null) {
                    parseLine(line);
                }

                // The center is computed only after every line is read, so all volumes share one
                // offset taken from the whole model's box.
                Vector3f center = getCenter();
                List<ObjVolumeData> volumeData = new ArrayList<>();
                for (Map.Entry<String, List<Polygon>> volume : mMeshes.entrySet()) {
                    volumeData.add(new ObjVolumeData(convertToCoords(volume.getValue(), center),
                            convertToTextureCoords(volume.getValue()), convertToNormalsArray(volume
                                    .getValue()), volume.getKey()));
                }
                // Assigned last, after every array is built, so continueLoad never sees a partial
                // list.
                mVolumeData = volumeData;
            } catch (IOException e) {
                WPLog.e("Failed to read the obj file.", e);
                mIsFailed = true;
            } finally {
                if (objReader != null) {
                    try {
                        objReader.close();
                    } catch (IOException e) {
                        WPLog.e("Failed to close obj reader.", e);
                    }
                }

            }
        }

        private void parseLine(String line) {
            // Lines shorter than two characters are skipped. Tokens are split on runs of
            // whitespace, and keywords with no case here fall through the switch unhandled.
            if (!TextUtils.isEmpty(line) && line.length() >= 2) {
                String[] elements = line.split("\\s+");

                switch (elements[0]) {
                    case "#":
                        // comment, ignore
                        break;
                    case "v":
                        float[] vertexVals = new float[] {
                                Float.valueOf(elements[1]), Float.valueOf(elements[2]),
                                Float.valueOf(elements[3])
                        };
                        // Every position widens the single bounding box, whichever material group
                        // later uses it.
                        updateMinMax(vertexVals);
                        mVertices.add(new Vector3f(vertexVals));
                        break;
                    case "vn":
                        // normals are stored negated
                        mNormals.add(new Vector3f(-Float.valueOf(elements[1]),
                                -Float.valueOf(elements[2]), -Float.valueOf(elements[3])));
                        break;
                    case "vt":
                        mTextureVertices.add(new Vector2f(Float.valueOf(elements[1]), Float
                                .valueOf(elements[2])));
                        break;
                    case "g":
                        break;
                    case "usemtl":
                        // Reusing an existing list means a material named twice collects all its
                        // faces in one volume.
                        mCurrentMesh = mMeshes.get(elements[1]);
                        if (mCurrentMesh == null) {
                            mCurrentMesh = new ArrayList<>();
                            mMeshes.put(elements[1], mCurrentMesh);
                        }
                        break;
                    case "f":
                        String[] vertexIndices = line.split("\\s+");
                        // Five tokens means f plus four corners. For example, "f 1 2 3 4" gives
                        // triangles 1,2,3 and 3,4,1. Any other count keeps only the first three
                        // corners.
                        boolean quad = (vertexIndices.length == 5);

                        Polygon face1;
                        Polygon face2;
                        int i;
                        // Both polygons are filled in the same loop; face2 is only added to the
                        // mesh when quad is true.
                        for (face1 = new Polygon(), face2 = new Polygon(), i = 0; i < 3; i++) {
                            parseFaceVertexData(face1, vertexIndices[POLYGON1_VERTEX_INDICES[i]]);
                            if (quad) {
                                parseFaceVertexData(face2,
                                        vertexIndices[POLYGON2_VERTEX_INDICES[i]]);
                            }
                        }

                        if (mCurrentMesh == null) {
                            // Faces before any usemtl take the mtl file's default material.
                            mCurrentMesh = new ArrayList<>();
                            mMeshes.put("Default", mCurrentMesh);
                        }
                        mCurrentMesh.add(face1);
                        if (quad) {
                            mCurrentMesh.add(face2);
                        }
                        break;
                }
            }
        }

        /**
         * Writes each corner's position minus the model center, so vertex (3,0,0) with center
         * (1,0,0) becomes (2,0,0). Corners with index -1 write nothing.
         */
        private float[] convertToCoords(List<Polygon> faces, Vector3f center) {
            int coordIndex = 0;
            float[] coords = new float[faces.size() * COORDS_PER_POLYGON];
            for (Polygon face : faces) {
                for (int i = 0; i < 3; i++) {
                    int index = face.getVertexIndex(i);
                    if (index >= 0) {
                        final Vector3f vertex = mVertices.get(index);
                        Vector3f centeredVertex = vertex.subtract(center);
                        coords[coordIndex++] = centeredVertex.x;
                        coords[coordIndex++] = centeredVertex.y;
                        coords[coordIndex++] = centeredVertex.z;
                    }
                }
            }
            return coords;
        }

        /**
         * Values above 1 are shifted down once, so u 1.25 becomes 0.25 but 2.5 only becomes 1.5.
         * Then v is flipped, so v 0.25 is stored as 0.75.
         */
        private float[] convertToTextureCoords(List<Polygon> faces) {
            int coordIndex = 0;
            float[] coords = new float[faces.size() * TEXTURE_COORDS_PER_POLYGON];
            for (Polygon face : faces) {
                for (int i = 0; i < 3; i++) {
                    int index = face.getTextureVertexIndex(i);
                    if (index >= 0) {
                        // A copy: the vertex may be shared by other faces.
                        final Vector2f vertex = new Vector2f(mTextureVertices.get(index));
                        if (vertex.x > 1f) {
                            vertex.x -= 1f;
                        }
                        if (vertex.y > 1f) {
                            vertex.y -= 1f;
                        }
                        coords[coordIndex++] = vertex.x;
                        coords[coordIndex++] = 1.0f - vertex.y;
                    }
                }
            }
            return coords;
        }

        /**
         * Copies normals exactly as stored, which are already negated at parse time. Corners
         * without a normal write nothing.
         */
        private float[] convertToNormalsArray(List<Polygon> faces) {
            int coordIndex = 0;
            float[] coords = new float[faces.size() * NORMAL_COORDS_PER_POLYGON];

            for (Polygon face : faces) {
                for (int i = 0; i < 3; i++) {
                    int index = face.getNormalIndex(i);
                    if (index >= 0) {
                        final Vector3f normal = mNormals.get(index);
                        coords[coordIndex++] = normal.x;
                        coords[coordIndex++] = normal.y;
                        coords[coordIndex++] = normal.z;
                    }
                }
            }
            return coords;
        }
    }

    /**
     * Token positions in an f line, where 0 is the f keyword. The second set reuses corners 3 and
     * 1, so both triangles keep the quad's winding order.
     */
    private static final int[] POLYGON1_VERTEX_INDICES = {
            1, 2, 3
    };

    private static final int[] POLYGON2_VERTEX_INDICES = {
            3, 4, 1
    };

    /**
     * Holds one triangle's three corners, each an index into positions, texture coordinates and
     * normals, with -1 where absent. add fills slots in order, so a fourth call would throw
     * ArrayIndexOutOfBoundsException.
     */
    private class Polygon {
        private final int[] mVertexIndices = new int[3];

        private final int[] mTextureVertexIndices = new int[3];

        private final int[] mNormalIndices = new int[3];

        private int mIndex = 0;

        public void add(int vertexIndex, int textureVertexIndex, int normalIndex) {
            mVertexIndices[mIndex] = vertexIndex;
            mTextureVertexIndices[mIndex] = textureVertexIndex;
            mNormalIndices[mIndex] = normalIndex;
            mIndex++;
        }

        public int getVertexIndex(int index) {
            return mVertexIndices[index];
        }

        public int getTextureVertexIndex(int index) {
            return mTextureVertexIndices[index];
        }

        public int getNormalIndex(int index) {
            return mNormalIndices[index];
        }
    }
}
