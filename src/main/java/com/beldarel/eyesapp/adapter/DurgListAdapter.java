/*
 * Lists drug entries, each row showing full name, short name and company as text. The constructor
 * keeps the caller's list by reference, so the list view sees whatever that list holds at the next
 * refresh. Rows are inflated once and reused via a ViewHolder stored in the tag.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DrugListItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 药物信息
 */
public class DurgListAdapter extends BaseAdapter {
    private List<DrugListItemEntity> list = new ArrayList<>();
    private LayoutInflater inflater ;
    private Context mContext;

    /**
     * Replaces the empty default list with the caller's list. There is no add or clear method
     * here, so changes are made on that list and followed by notifyDataSetChanged.
     */
    public DurgListAdapter(Context mContext, List<DrugListItemEntity> list) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.list = list;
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

        final ViewHolder holder;
        View view;
        if(convertView == null){
            holder = new ViewHolder();


            view = inflater.inflate(R.layout.fragment_durg_item, null);

            holder.fullName = (TextView) view.findViewById(R.id.durg_full);
            holder.shortName = (TextView) view.findViewById(R.id.durg_short);
            holder.compony = (TextView) view.findViewById(R.id.durg_compony);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // All three texts are rewritten on each bind, so a recycled row never keeps a previous
        // entry's values.
        if(list.size() > 0) {
            holder.fullName.setText(list.get(position).getFull_name());

            holder.shortName.setText(list.get(position).getShort_name());

            holder.compony.setText(list.get(position).getCompany());
        }

        return view;
    }

    class ViewHolder {
        TextView fullName;
        TextView shortName;
        TextView compony;
    }
}
