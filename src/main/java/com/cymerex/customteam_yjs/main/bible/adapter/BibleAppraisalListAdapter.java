/*
 * Feeds a ListView with answer options, one row per SubjectItem, each showing its ids, name and
 * subject title, plus a checkbox for multi-choice items or a radio button otherwise. The checked
 * state of every option lives in subjectItemMap, keyed by item id and seeded false in the
 * constructor. getView only reads that map to set the box; callers reach and change it through
 * getSubjectItemMap and then refresh the list. Row views are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.cymerex.customteam_yjs.main.bible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.model.SubjectItem;

import java.util.HashMap;
import java.util.List;

public class BibleAppraisalListAdapter extends BaseAdapter {
    private List<SubjectItem> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds one entry per distinct item id, so items that share an id share one checked state.
     */
    private HashMap<String, Boolean> subjectItemMap;

    public BibleAppraisalListAdapter(Context context, List<SubjectItem> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        subjectItemMap = new HashMap<String, Boolean>();
        // Seeds every item as unchecked. An item added to the list after construction has no
        // entry, so binding it would throw when the missing value is unboxed.
        for (int i = 0; i < list.size(); i++) {
            subjectItemMap.put(list.get(i).getItemId(),false);
        }
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not the SubjectItem's own item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubjectItem subjectItem = list.get(position);
        ViewHolder viewHolder;
        // Reuses a row only when the recycled view's id matches; a null view or any other view
        // leads to a fresh inflate.
        if (convertView == null || convertView.getId() != R.id.bible_appraisal_list) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.item_bible_appraisal_list, null);
            viewHolder.itemBibleAppraisalListSubjectId = convertView.findViewById(R.id.item_bible_appraisal_list_subject_id);
            viewHolder.itemBibleAppraisalListTitle = convertView.findViewById(R.id.item_bible_appraisal_list_title);
            viewHolder.itemBibleAppraisalListSubjectItemName = convertView.findViewById(R.id.item_bible_appraisal_list_subject_item_name);
            viewHolder.itemBibleAppraisalListSubjectItemId = convertView.findViewById(R.id.item_bible_appraisal_list_subject_item_id);
            viewHolder.itemBibleAppraisalListSubjectIsMultiChoice = convertView.findViewById(R.id.item_bible_appraisal_list_is_multi_choice);
            viewHolder.itemBibleAppraisalListMultiple = convertView.findViewById(R.id.item_bible_appraisal_list_multiple);
            viewHolder.itemBibleAppraisalListRadio = convertView.findViewById(R.id.item_bible_appraisal_list_radio);
        } else {
            // The holder was stored by setTag during an earlier call for this view.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.itemBibleAppraisalListSubjectId.setText(subjectItem.getSubjectId());
        viewHolder.itemBibleAppraisalListSubjectItemName.setText(subjectItem.getItemName());
        viewHolder.itemBibleAppraisalListSubjectItemId.setText(subjectItem.getItemId());
        viewHolder.itemBibleAppraisalListSubjectIsMultiChoice.setText(subjectItem.getIsMultiChoice().toString());
        //多选题有复选框
        if (subjectItem.getIsMultiChoice().toString().equals("true")) {
            //题目名称空置不显示
            if (subjectItem.getSubjectName().equals("")) {
                viewHolder.itemBibleAppraisalListTitle.setVisibility(View.GONE);
            } else {
                viewHolder.itemBibleAppraisalListTitle.setText(subjectItem.getSubjectName());
            }
            viewHolder.itemBibleAppraisalListMultiple.setVisibility(View.VISIBLE);
            viewHolder.itemBibleAppraisalListRadio.setVisibility(View.GONE);
            // Only the visible control is set from the map; the hidden one keeps whatever state it
            // had.
            viewHolder.itemBibleAppraisalListMultiple.setChecked(subjectItemMap.get(subjectItem.getItemId()).booleanValue());
        }
        //单选题有单选框
        else {
            //题目名称空置不显示
            if (subjectItem.getSubjectName().equals("")) {
                viewHolder.itemBibleAppraisalListTitle.setVisibility(View.GONE);
            } else {
                viewHolder.itemBibleAppraisalListTitle.setText(subjectItem.getSubjectName());
            }
            viewHolder.itemBibleAppraisalListMultiple.setVisibility(View.GONE);
            viewHolder.itemBibleAppraisalListRadio.setVisibility(View.VISIBLE);
            viewHolder.itemBibleAppraisalListRadio.setChecked(subjectItemMap.get(subjectItem.getItemId()).booleanValue());
        }

        // Set on both paths so that a freshly built holder is found when this view is reused.
        convertView.setTag(viewHolder);

        return convertView;
    }

    public class ViewHolder {
        public TextView itemBibleAppraisalListSubjectId;
        public TextView itemBibleAppraisalListSubjectItemId;
        public TextView itemBibleAppraisalListSubjectItemName;
        public TextView itemBibleAppraisalListTitle;
        public TextView itemBibleAppraisalListSubjectIsMultiChoice;
        public CheckBox itemBibleAppraisalListMultiple;
        public RadioButton itemBibleAppraisalListRadio;
    }

    /**
     * Returns the adapter's own map, so the caller's writes change what getView shows once the
     * list is refreshed.
     */
    public HashMap<String, Boolean> getSubjectItemMap() {
        return subjectItemMap;
    }
}
