// Stand-in for the Banner library (com.xw.banner), which no registry serves: the second banner
// class of that library, used by the goods detail screen; it behaves as Banner.
package com.xw.banner;

import android.content.Context;
import android.util.AttributeSet;

public class Banners extends Banner {
    public Banners(Context context) {
        super(context);
    }

    public Banners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
