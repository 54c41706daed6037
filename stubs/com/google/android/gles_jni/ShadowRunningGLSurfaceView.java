/*
 * Stand-in for the phone's GPU (stubs/, tests and the start example only), a Robolectric shadow:
 * replaces Robolectric's own GLSurfaceView shadow, whose onPause and onResume do nothing, so that
 * GLSurfaceView's real GL thread pauses and resumes as on a phone.
 */
package com.google.android.gles_jni;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowRunningGLSurfaceView extends ShadowSurfaceView {
}
