/*
 * Abstract RelativeLayout for message views: subclasses are built from a Context and must display
 * an io.rong.imlib MessageContent through setContent.
 */
package com.cymerex.customteam_yjs.main.live.message;

import android.content.Context;
import android.widget.RelativeLayout;

import io.rong.imlib.model.MessageContent;

public abstract class BaseMsgView extends RelativeLayout {

    public BaseMsgView(Context context) {
        super(context);
    }

    public abstract void setContent(MessageContent content);

}
