/*
 * One method whose typeCode lets a single callback carry several kinds of item action.
 */
package com.cymerex.customteam_yjs.utils;

/**
 * 描述：列表项把操作（点赞、播放、跳转等）交回给页面处理
 */
public interface AdapterCallback {
    void setObservationRecords(int typeCode, int number, String content, String one, String two);
}
