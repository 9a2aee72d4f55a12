// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib.v2), which no registry serves:
// makes the "new version" dialog; its views with the ids versionchecklib_version_dialog_commit and
// versionchecklib_version_dialog_cancel become the download and cancel buttons.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
