// Stand-in for the cocos2d-x engine's activity.
package org.cocos2dx.lib;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /**
     * Does nothing here, unlike cocos2d-x, which hides the navigation buttons.
     */
    public void setEnableVirtualButton(boolean value) {
    }

    public void setKeepScreenOn(boolean value) {
        getWindow().setFlags(value ? FLAG_KEEP_SCREEN_ON : 0, FLAG_KEEP_SCREEN_ON);
    }
}
