/*
 * Fills a list of rows, one name and one check box each, from a SpecialEntity list, and reuses row
 * views through a holder kept in each view's tag. The box is set from the shared map on every
 * bind, so a change to the map shows once the rows are bound again.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.SpecialEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 专业选择: one row per field with a check box. The check state lives in the static map
 * isSelected, keyed by SpecialEntity id; the row click (in the fragment) toggles the box.
 */
public class SpecialSelectAdapter extends BaseAdapter {

    /**
     * Static, so one map is shared by every instance and outlives any one adapter; an id that is
     * not in the map shows as unchecked.
     */
    private static HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

    private List<SpecialEntity> list;
    private LayoutInflater inflater;

    public SpecialSelectAdapter(List<SpecialEntity> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public static HashMap<String, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the whole map; every instance reads the new one from its next bind.
     */
    public static void setIsSelected(HashMap<String, Boolean> isSelected) {
        SpecialSelectAdapter.isSelected = isSelected;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when none is handed back for reuse; a reused view already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_special_select, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.special_select_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.special_select_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SpecialEntity entity = list.get(position);
        holder.name.setText(entity.getName());
        // A missing id and a null value both give false here, so the box shows unchecked.
        holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(entity.getId())));
        return convertView;
    }

    public class ViewHolder {
        public TextView name;
        public CheckBox cb;
    }
}
