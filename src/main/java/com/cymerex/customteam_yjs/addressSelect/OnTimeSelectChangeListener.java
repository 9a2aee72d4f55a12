/*
 * Callback interface reporting a changed Date to its implementer.
 */
package com.cymerex.customteam_yjs.addressSelect;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    public void onTimeSelectChanged(Date date);
}
