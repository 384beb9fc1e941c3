/*
 * Pairs the shared vertex shader with a fragment shader chosen by texture source type, and builds
 * the GL program lazily. createInstance only picks the sources. compile, or the first use, builds
 * the program on the current GL thread through ShaderUtils and leaves programId 0 on failure, so a
 * later use tries again. release deletes the program and clears programId, so the next use builds
 * it afresh.
 */
package com.veldevan.vrlib.utils;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.TextureSourceType;

/**
 * One shader program: the vertex shader every source shares (position by uMVPMatrix, texture
 * coordinate by uSTMatrix) with the fragment shader of the texture source type.
 */
public class GlProgram {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external directive; this shader is the one
     * chosen for SurfaceTexture sources.
     */
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Each plane is a luminance texture, so .r is the sample. U and V are centred by subtracting
     * 0.5 before mixing, while Y is used unshifted; for example, y = u = v = 0.5 gives grey (0.5,
     * 0.5, 0.5).
     */
    private static final String FRAGMENT_YUV =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D vTexture;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTexture, vTextureCoord).r;\n" +
            "  float u = texture2D(uTexture, vTextureCoord).r - 0.5;\n" +
            "  float v = texture2D(vTexture, vTextureCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    private final String vertexSource;
    private final String fragmentSource;
    private int programId;
    private boolean inUse;

    public GlProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * ImageTexture and any other type get the plain 2D shader, and a null type throws
     * NullPointerException at the switch. No GL call happens here, so this can run off the GL
     * thread.
     */
    public static GlProgram createInstance(Context context, TextureSourceType type) {
        switch (type) {
            case SurfaceTexture:
                return new GlProgram(VERTEX_SHADER, FRAGMENT_OES);
            case YUVTexture:
                return new GlProgram(VERTEX_SHADER, FRAGMENT_YUV);
            case ImageTexture:
            default:
                return new GlProgram(VERTEX_SHADER, FRAGMENT_2D);
        }
    }

    /**
     * Builds the program on the current GL thread; does nothing when it is built already.
     */
    public void compile() {
        if (programId != 0) return;
        programId = ShaderUtils.createProgram(vertexSource, fragmentSource);
    }

    /**
     * When compile fails, glUseProgram is skipped and inUse keeps its old value.
     */
    public void use() {
        if (programId == 0) compile();
        if (programId != 0) {
            GLES20.glUseProgram(programId);
            // Stays true until release, since nothing else clears it.
            inUse = true;
        }
    }

    public boolean isUse() {
        return inUse;
    }

    public int getProgramId() {
        return programId;
    }

    public int getUniformHandle(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public int getAttributeHandle(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
        inUse = false;
    }
}
