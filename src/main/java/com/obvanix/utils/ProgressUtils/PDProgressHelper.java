package com.obvanix.utils.ProgressUtils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress shown while the SDK waits for its server; one at a time.
 */
public class PDProgressHelper {
    private static final PDProgressHelper instance = new PDProgressHelper();
    private ProgressDialog hud;

    public static PDProgressHelper getInstance() {
        return instance;
    }

    public void showHud(Context context) {
        hideHud();
        hud = ProgressDialog.show(context, null, null, true);
    }

    public void hideHud() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }
}
