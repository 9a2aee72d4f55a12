/*
 * Callback interface whose single method receives a View to work on.
 */
package com.cymerex.customteam_yjs.addressSelect;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
