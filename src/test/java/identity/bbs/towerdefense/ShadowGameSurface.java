/*
 * Lets tests see and count the game's frames. Every lockCanvas hands out a new Canvas over one
 * shared bitmap, so whatever the last frame drew stays there for pixel checks, and
 * unlockCanvasAndPost only counts. getHolder returns one holder each time, so the callbacks the
 * game adds there are the ones fired on attach.
 */
package identity.bbs.towerdefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's display: an 800x480 surface whose canvas draws into a bitmap. When the
 * view is attached its callbacks get surfaceCreated, then surfaceChanged, as Android does.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {

    static final int WIDTH = 800;
    static final int HEIGHT = 480;

    final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    /**
     * Written by the loop thread and read by the test thread in waitFor, so it is volatile to make
     * each new count visible.
     */
    volatile int framesPosted;

    private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();

    private final SurfaceHolder display = new SurfaceHolder() {
        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        // The bitmap is never cleared between frames. A frame that draws only part of the screen
        // leaves the rest as before.
        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        // Nothing is copied here, and the frame is only counted.
        @Override public void unlockCanvasAndPost(Canvas canvas) { framesPosted++; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return display;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Iterating a copy keeps a callback that adds or removes callbacks from breaking the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            callback.surfaceCreated(display);
        }
        // All surfaceCreated calls come first, then every surfaceChanged call with format 0 and
        // the full 800x480 size.
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            callback.surfaceChanged(display, 0, WIDTH, HEIGHT);
        }
    }
}
