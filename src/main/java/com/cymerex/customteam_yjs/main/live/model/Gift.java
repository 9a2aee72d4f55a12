/*
 * Plain data holder for a gift, with public fields and no behaviour.
 */
package com.cymerex.customteam_yjs.main.live.model;

import android.net.Uri;

public class Gift  {

    public String name;
    public Uri img;
    public int num;
    public String giftId;
    public int giftType;


    public String giftImage;
    public String giftName;
}
