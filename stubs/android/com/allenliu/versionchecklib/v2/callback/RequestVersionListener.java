// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib.v2), which no registry serves:
// hears the answer of the version request; returning UIData (not null) goes on to the update dialog.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
