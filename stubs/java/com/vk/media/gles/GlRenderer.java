/* Stand-in for the camera's GL renderer context (a renderer is not rebuilt here): no EGL context is made, so a
 * recorder's input surface gets nothing drawn into it. */
package com.vk.media.gles;

/** The GL context the camera's frames are drawn in; without EGL there is none. */
public class GlRenderer {
}
