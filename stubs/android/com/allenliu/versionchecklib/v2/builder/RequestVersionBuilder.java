// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib.v2), which no registry serves:
// the version request: the URL to ask, and the listener that reads the answer.
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    private String requestUrl;

    public RequestVersionBuilder setRequestUrl(String url) {
        requestUrl = url;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(requestUrl, listener);
    }
}
