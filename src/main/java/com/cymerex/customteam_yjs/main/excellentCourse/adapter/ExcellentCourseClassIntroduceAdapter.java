/*
 * Shows each string of the list as HTML in a RichEditor row, one row per string. Each bind sets
 * UTF-8 as the default text encoding, installs a fresh WebChromeClient and loads the string after
 * it passes through TextUtil.getNewData. When a row's page reports progress 100,
 * OtherUtil.stopPD() is called if OtherUtil.pd is not null, so this adapter is tied to OtherUtil's
 * static state. Click and long-click listeners receive only the row position.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ExcellentCourseClassIntroduceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener listener;//第一步 定义接口
    private OnItemLongClickListener longClickListener;//第一步 定义接口
    private List<String> dataList = new ArrayList<>();
    private Context mContext;

    //公共构造方法（上下文和数据源）
    public ExcellentCourseClassIntroduceAdapter(Context mContext, List<String> dataList) {
        // The caller's list is stored by reference, so the rows always mirror that list's current
        // strings.
        this.dataList = dataList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    //第二步 定义重写按钮点击监听方法的方法设置全局监听对象
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //第二步 定义重写按钮点击监听方法的方法设置全局监听对象
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * 把视图添加到布局当中
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RichEditor is found once per inflated row in MyViewHolder; onBindViewHolder
        // reconfigures it on each bind.
        View view = inflater.inflate(R.layout.item_excellent_course_class_introduce, parent, false);
        return new ExcellentCourseClassIntroduceAdapter.MyViewHolder(view);
    }

    /**
     * 用于给控件进行绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) { // 第三步 在步骤2的方法里给view添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        }); // 第三步 在步骤2的方法里给view添加长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press, so no click follows it even when no
                // long-click listener is set.
                return true;
            }
        });
        ((MyViewHolder) holder).itemExcellentCourseClassIntroduceWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        ((MyViewHolder) holder).itemExcellentCourseClassIntroduceWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress acts. A row still loading, for example at 70, leaves
                // OtherUtil.pd alone, and the null check stops OtherUtil.stopPD() from being
                // called when OtherUtil.pd is null.
                if (newProgress == 100) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                }
            }
        });
        ((MyViewHolder) holder).itemExcellentCourseClassIntroduceWeb.loadData(TextUtil.getNewData(dataList.get(position)), "text/html; charset=UTF-8", null);
    }

    /**
     * 返回recycleView Item总个数
     */
    @Override
    public int getItemCount() {
        // Each string becomes one row, so a list of three HTML fragments gives three RichEditor
        // rows.
        return dataList.size();
    }

    //因为继承了RecyclerView的ViewHolder，所以这里必须重写一个ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used through WebView calls (getSettings, setWebChromeClient, loadData), so the view with
         * this id in the row layout must be a RichEditor.
         */
        private RichEditor itemExcellentCourseClassIntroduceWeb;

        MyViewHolder(View itemView) {
            super(itemView);
            itemExcellentCourseClassIntroduceWeb = itemView.findViewById(R.id.item_excellent_course_class_introduce_web);
        }
    }


    //第一步 定义点击监听的接口
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
