/*
 * Callback interface whose single method receives one untyped Object argument.
 */
package com.cymerex.customteam_yjs.addressSelect;

public interface OnDismissListener {
    public void onDismiss(Object o);
}
