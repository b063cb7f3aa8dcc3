// Stand-in for the cocos2d-x engine's GL view: the engine is not rebuilt here.
// queueEvent runs the event at once, on the calling thread, in place of the GL thread.
package org.cocos2dx.lib;

public class Cocos2dxGLSurfaceView {

    private static final Cocos2dxGLSurfaceView instance = new Cocos2dxGLSurfaceView();

    /**
     * This stub always returns one fixed object, while cocos2d-x returns the view it last created.
     */
    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable event) {
        event.run();
    }
}
