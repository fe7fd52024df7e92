/*
 * Stand-in for the Cocos2d-x engine's Java activity (the engine is not in this repository):
 * an Activity that shows the view its subclass creates in onCreateView().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Cocos2d-x's own onCreate, this one sets up no helper or renderer; it only shows
        // the view.
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
