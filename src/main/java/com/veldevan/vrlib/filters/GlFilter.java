/*
 * Base class for the views: subclasses supply a mesh (glObject), a texture-coordinate builder and
 * camera settings, and GlFilter binds them to a shader program and draws them every frame. After
 * setGlProgram, init looks up the uMVPMatrix, uSTMatrix, aPosition and aTextureCoord handles and
 * uploads the initial data. onDrawFrame then re-uploads the vertices, texture coordinates, ST
 * matrix and MVP matrix only when the matching dirty flag is set, and draws. Input and surface
 * callbacks change state under the mvpMatrix lock and raise mvpDirty, while the GL uploads happen
 * in the draw path, each clearing its flag inside the lock of the object it reads.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlObject;
import com.veldevan.vrlib.texture.GlTextureBuilder;
import com.veldevan.vrlib.utils.GlProgram;
import com.veldevan.vrlib.utils.MVPMatrix;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlFilter {

    /**
     * Dirty flags read by the upload methods in onDrawFrame; setting one schedules a re-upload on
     * the next frame.
     */
    protected boolean vertexDirty;
    protected boolean texCoordDirty;
    protected boolean stMatrixDirty;
    protected boolean mvpDirty;
    protected int mvpMatrixHandle;
    protected int vertexHandle;
    protected int texCoordHandle;
    protected int stMatrixHandle;
    /**
     * Also the lock that guards view state (surface size, angles, offsets) shared between the
     * input callbacks and the draw loop; because the field is final, the lock object never
     * changes.
     */
    protected final MVPMatrix mvpMatrix;
    protected GlProgram glProgram;
    protected Context context;
    protected GlObject glObject;
    protected GlTextureBuilder textureBuilder;
    protected int width;
    protected int height;
    protected float aspectRatio;
    protected float cameraX;
    protected float cameraY;
    protected float cameraZ;
    protected float near;
    protected float far;
    protected ImageType imageType;
    protected int textureHeight;
    protected int textureWidth;
    protected float textureRatio;

    public GlFilter(Context context, ImageType imageType) {
        this.context = context;
        this.imageType = imageType;
        this.mvpMatrix = new MVPMatrix();
        this.aspectRatio = 1;

        vertexDirty = false;
        texCoordDirty = false;
        stMatrixDirty = false;
        mvpDirty = false;
    }

    // 逻辑操作部分
    public void init() {
        // setGlProgram must be called before init, because a null program throws
        // NullPointerException here.
        Log.i(getClass().getSimpleName(), "init()#  glProgram -> isUse:" + glProgram.isUse());
        // If the program reports that it is not in use, init stops and every handle keeps its
        // default of 0.
        if (!glProgram.isUse()) {
            Log.e(getClass().getSimpleName(), "init()# error glProgram not use.");
            return;
        }
        mvpMatrixHandle = glProgram.getUniformHandle("uMVPMatrix");

        stMatrixHandle = glProgram.getUniformHandle("uSTMatrix");
        // glUniformMatrix4fv applies to the current program, which is why the isUse check comes
        // first.
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, textureBuilder.getSTMatrix(), 0);

        vertexHandle = glProgram.getAttributeHandle("aPosition");
        glObject.uploadVerticesBuffer(vertexHandle);

        texCoordHandle = glProgram.getAttributeHandle("aTextureCoord");
        textureBuilder.uploadTexCoordinateBuffer(texCoordHandle);
    }

    protected void uploadVertices() {
        synchronized (glObject) {
            if (vertexDirty) {
                glObject.uploadVerticesBuffer(vertexHandle);
                vertexDirty = false;
            }
        }
    }

    protected void uploadTexCoords() {
        synchronized (textureBuilder) {
            if (texCoordDirty) {
                textureBuilder.uploadTexCoordinateBuffer(texCoordHandle);
                texCoordDirty = false;
            }
        }
    }

    /**
     * Hook for subclasses; it runs inside the textureBuilder lock just before a dirty ST matrix is
     * uploaded.
     */
    protected void onBeforeStMatrixUpload() {

    }

    protected void uploadSTMatrix() {
        synchronized (textureBuilder) {
            if (stMatrixDirty) {
                onBeforeStMatrixUpload();
                GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, textureBuilder.getSTMatrix(), 0);
                stMatrixDirty = false;
            }
        }
    }

    /**
     * Subclasses rebuild mvpMatrix here. It is called from onDrawFrame with the mvpMatrix lock
     * held, so it can issue GL calls such as glViewport.
     */
    protected void updateMVPMatrix() {
    }

    protected void uploadMVPMatrix() {
        synchronized (mvpMatrix) {
            if (mvpDirty) {
                updateMVPMatrix();
                GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix.getMVPMatrix(), 0);
                mvpDirty = false;
            }
        }
    }

    /**
     * Returning true skips the whole frame: nothing is uploaded or drawn and the dirty flags stay
     * set, so pending changes go out on the next frame that is drawn.
     */
    public boolean onInterceptDrawFrame() {
        return false;
    }

    public void destroy() {
    }

    // 绘制循环部分
    public void onDrawFrame(GL10 gl) {
        if (onInterceptDrawFrame())
            return;

        uploadVertices();
        uploadTexCoords();
        uploadSTMatrix();
        uploadMVPMatrix();
        glObject.draw(gl);
    }

    /**
     * Rebuilds the texture coordinates in the builder at once; the GL buffer is refreshed on the
     * next frame through texCoordDirty.
     */
    public void recalculateTextureSize(float textureWidth, float textureHeight) {
        textureBuilder.updateTexCoordinateBuffer(textureWidth, textureHeight);
        texCoordDirty = true;
    }

    // 交互接触部分
    public void onSurfaceChanged(int width, int height) {
        // A height of 0 gives an infinite or NaN aspectRatio through float division rather than an
        // exception.
        synchronized (mvpMatrix) {
            this.width = width;
            this.height = height;
            this.aspectRatio = (float) width / height;
            mvpDirty = true;
        }
    }

    public abstract void handleTextureSizeChanged(int textureWidth, int textureHeight);

    public void setGlProgram(GlProgram glProgram) {
        this.glProgram = glProgram;
    }

    public GlTextureBuilder getGlTextureBuilder() {
        return textureBuilder;
    }

    public abstract void handleScroll(float offsetX, float offsetY);

    public abstract void handleScale(float factor);
}
