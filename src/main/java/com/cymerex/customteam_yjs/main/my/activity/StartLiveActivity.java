/*
 * Lets the user pick one of two live-stream modes, shown as two image cards sized from the screen
 * width. Each card checks its own permission flag in shared preferences. When the flag is 1, the
 * first card opens LiveRoomActivity with activity_type 0 and the second with activity_type 1.
 * Otherwise a permission dialog appears that only its button can close.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

/***
 * @fuction 选择直播的形式
 */
public class StartLiveActivity extends BaseActivity implements View.OnClickListener {

    private ImageView startLiveCompany;
    private ImageView startLiveGroup;

    private Intent intent;
    private Dialog jurisdictionDialog;
    private TextView jurisdictionDialogText;
    private TextView jurisdictionDialogOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_live);
        setTitle("开直播", false, 0, "");
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {

    }

    private void initView() {
        startLiveCompany = findViewById(R.id.start_live_company);
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) startLiveCompany.getLayoutParams();
        // Each card is the screen width minus 96 dp wide and three fifths of that high. With 1080
        // px and 3x density: 1080 - 288 = 792 wide, and 792 / 5 = 158, times 3 = 474 high, because
        // the integer division runs before the multiply.
        paramsOne.width = App.screenWidth - DensityUtil.dp2px(96);
        paramsOne.height = (App.screenWidth - DensityUtil.dp2px(96)) / 5 * 3;
        startLiveCompany.setLayoutParams(paramsOne);
        startLiveCompany.setOnClickListener(this);

        startLiveGroup = findViewById(R.id.start_live_group);
        // The second card gets the same size as the first.
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) startLiveGroup.getLayoutParams();
        paramsTwo.width = App.screenWidth - DensityUtil.dp2px(96);
        paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(96)) / 5 * 3;
        startLiveGroup.setLayoutParams(paramsTwo);
        startLiveGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_live_company:
                // Only a stored value of 1 allows streaming; when the key is absent the default 0
                // shows the dialog instead.
                if (sp.getInt("is_anchor", 0) == 1) {//允许开直播
                    intent = new Intent(mContext, LiveRoomActivity.class);
                    intent.putExtra("activity_type", 0);
                    startActivity(intent);
                } else {//不允许开直播
                    getJurisdictionDialog();
                }
                break;
            case R.id.start_live_group:
                if (sp.getInt("is_group_anchor", 0) == 1) {//允许开直播
                    intent = new Intent(mContext, LiveRoomActivity.class);
                    intent.putExtra("activity_type", 1);
                    startActivity(intent);
                } else {//不允许开直播
                    getJurisdictionDialog();
                }
                break;
            default:
                break;
        }
    }

    /***
     * @fuction 是否有直播权限弹窗
     */
    private void getJurisdictionDialog() {
        // Builds a new dialog on each call, replacing the field. Back press and outside touch are
        // both turned off, so only the button closes it.
        jurisdictionDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_not_sufficient_funds, null);//获取布局
        initJurisdictionDialog(view);//初始化控件
        jurisdictionDialog.setContentView(view);
        jurisdictionDialog.getWindow().setGravity(Gravity.CENTER);
        jurisdictionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        jurisdictionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        jurisdictionDialog.setCanceledOnTouchOutside(false);
        jurisdictionDialog.setCancelable(false);//设置弹框只能通过按钮退出
        jurisdictionDialog.show();
    }

    /***
     * @fuction 初始化弹框
     * @param view
     */
    private void initJurisdictionDialog(View view) {
        jurisdictionDialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        jurisdictionDialogText.setText("抱歉，您暂无该模块直播权限");
        jurisdictionDialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        jurisdictionDialogOk.setText("知道了");
        jurisdictionDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the dialog; no other action follows.
                if (jurisdictionDialog != null) jurisdictionDialog.dismiss();
            }
        });
    }
}
