/*
 * Callback interface receiving a selected Date together with a View.
 */
package com.cymerex.customteam_yjs.addressSelect;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    public void onTimeSelect(Date date, View v);
}
