/*
 * Stand-in for the colour-picker library (not served by the registry): what its picker tells of a picked colour.
 */
package com.c.a;

public interface c {
    void a(int color);
}
