/*
 * Fills RecyclerView rows from a list of multiple-choice topic results: each row shows the title,
 * four lettered options, a yes or no mark beside each option, the right-answer text and the course
 * title. onCreateViewHolder inflates the row layout and MyViewHolder looks up its views once, then
 * onBindViewHolder fills them from the topic at that position. The four correct fields are shared
 * adapter state used only inside one bind call: set from the answer string, read to pick icons,
 * then cleared at the end. A click listener, if set before a row is bound, receives the row view
 * and its current layout position.
 */
package com.cymerex.customteam_yjs.main.bible.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.model.BibleStageResultInfo;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.Arrays;
import java.util.List;

public class BibleStageResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<BibleStageResultInfo.TopicsBean> listItems;
    private LayoutInflater layoutInflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Each holds its letter if that letter appears in the current topic's answer, otherwise "";
     * they must be "" when a bind starts, which the reset at the end of onBindViewHolder keeps.
     */
    private String correctA = "";
    private String correctB = "";
    private String correctC = "";
    private String correctD = "";

    public BibleStageResultAdapter(Context mContext, List<BibleStageResultInfo.TopicsBean> listItems) {
        this.listItems = listItems;
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = layoutInflater.inflate(R.layout.item_bible_stage_result_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BibleStageResultInfo.TopicsBean topicsBean = listItems.get(position);
        ((MyViewHolder) holder).title.setText(topicsBean.getTitle());
        ((MyViewHolder) holder).textOne.setText("A." + topicsBean.getOption_a());
        ((MyViewHolder) holder).textTwo.setText("B." + topicsBean.getOption_b());
        ((MyViewHolder) holder).textThree.setText("C." + topicsBean.getOption_c());
        ((MyViewHolder) holder).textFour.setText("D." + topicsBean.getOption_d());

        // The answer is a comma-separated list of letters, e.g. "A,C" splits to ["A","C"], setting
        // correctA and correctC so options A and C get the yes icon and B and D the no icon.
        // Matching is exact, so "a" or " B" with a space marks nothing.
        String[] arr = topicsBean.getAnswer().split(",");
        List<String> list = Arrays.asList(arr);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals("A")) {
                correctA = "A";
            } else if (list.get(i).equals("B")) {
                correctB = "B";
            } else if (list.get(i).equals("C")) {
                correctC = "C";
            } else if (list.get(i).equals("D")) {
                correctD = "D";
            }
        }

        // Each option gets an icon in both branches, so a recycled holder never keeps the marks of
        // the row it showed before.
        if (!TextUtils.isEmpty(correctA)) {
            ((MyViewHolder) holder).imageOne.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_yes_icon);
        } else {
            ((MyViewHolder) holder).imageOne.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_no_icon);
        }
        if (!TextUtils.isEmpty(correctB)) {
            ((MyViewHolder) holder).imageTwo.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_yes_icon);
        } else {
            ((MyViewHolder) holder).imageTwo.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_no_icon);
        }
        if (!TextUtils.isEmpty(correctC)) {
            ((MyViewHolder) holder).imageThree.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_yes_icon);
        } else {
            ((MyViewHolder) holder).imageThree.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_no_icon);
        }
        if (!TextUtils.isEmpty(correctD)) {
            ((MyViewHolder) holder).imageFour.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_yes_icon);
        } else {
            ((MyViewHolder) holder).imageFour.setBackgroundResource(R.drawable.bible_stage_summary_evaluation_list_no_icon);
        }

        ((MyViewHolder) holder).answer.setText("正确答案: " + TextUtil.stripBracketsAndQuotes(topicsBean.getRight_answer()));
        ((MyViewHolder) holder).className.setText(topicsBean.getCourse_title());

        // Clicks go to the first child of the root, so the row layout's root must be a
        // LinearLayout with at least one child or this cast or lookup fails. The listener is
        // attached only when one is set at bind time.
        View itemView = ((LinearLayout) holder.itemView).getChildAt(0);
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens rather than the bound one, so the
                    // index reflects any moves since binding.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

        // The fields are shared by all rows, so without this reset a letter marked correct in one
        // row would also show as correct in every row bound after it.
        correctA = "";
        correctB = "";
        correctC = "";
        correctD = "";
    }


    @Override
    public int getItemCount() {
        // listItems is the list passed to the constructor, not a copy, so caller changes appear
        // only after the adapter is notified.
        return listItems.size();
    }

    /**
     * Caches the row's views so each bind skips the findViewById lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView imageOne;
        private TextView textOne;
        private ImageView imageTwo;
        private TextView textTwo;
        private ImageView imageThree;
        private TextView textThree;
        private ImageView imageFour;
        private TextView textFour;
        private TextView answer;
        private TextView className;


        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_bible_stage_result_list_title);
            imageOne = itemView.findViewById(R.id.item_bible_stage_result_list_image_one);
            textOne = itemView.findViewById(R.id.item_bible_stage_result_list_text_one);
            imageTwo = itemView.findViewById(R.id.item_bible_stage_result_list_image_two);
            textTwo = itemView.findViewById(R.id.item_bible_stage_result_list_text_two);
            imageThree = itemView.findViewById(R.id.item_bible_stage_result_list_image_three);
            textThree = itemView.findViewById(R.id.item_bible_stage_result_list_text_three);
            imageFour = itemView.findViewById(R.id.item_bible_stage_result_list_image_four);
            textFour = itemView.findViewById(R.id.item_bible_stage_result_list_text_four);
            answer = itemView.findViewById(R.id.item_bible_stage_result_list_answer);
            className = itemView.findViewById(R.id.item_bible_stage_result_list_class);
        }
    }

    /**
     * data is the clicked row's layout position, i.e. its index into the list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int data);
    }
}
