// Stand-in for the Banner library (com.xw.banner), which no registry serves: hears which page was clicked.
package com.xw.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
