/*
 * Displays the learning-guidance layout with a white status bar and titled header, loading no data
 * and registering no listeners of its own.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

public class BibleLearningGuidanceActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_learning_guidance);
        setStatusBar(Color.WHITE);
        setTitle("学习指导", false, 0, "");
    }
}
