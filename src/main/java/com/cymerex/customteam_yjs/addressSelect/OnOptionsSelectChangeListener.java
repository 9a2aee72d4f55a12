/*
 * Callback interface reporting three int option values after a change.
 */
package com.cymerex.customteam_yjs.addressSelect;

public interface OnOptionsSelectChangeListener {

    void onOptionsSelectChanged(int options1, int option2, int options3);
}
