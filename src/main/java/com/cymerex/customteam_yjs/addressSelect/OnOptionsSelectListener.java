/*
 * Callback interface receiving three int option values together with a View.
 */
package com.cymerex.customteam_yjs.addressSelect;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
