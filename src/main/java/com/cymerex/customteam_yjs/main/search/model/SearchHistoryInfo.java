package com.cymerex.customteam_yjs.main.search.model;

/**
 * 搜索历史实体类
 */
public class SearchHistoryInfo {
}
