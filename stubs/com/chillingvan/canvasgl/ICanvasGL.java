// Stand-in for canvasgl's ICanvasGL: the library is not served. Only the type that
// GLGraphicOverlay.onGLDraw names; nothing draws through it here.
package com.chillingvan.canvasgl;

public interface ICanvasGL {
}
