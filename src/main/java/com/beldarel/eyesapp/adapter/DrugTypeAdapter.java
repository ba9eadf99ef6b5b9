/*
 * Shows drug categories as single-line rows, each with the special name and a visible next arrow.
 * The list given to the constructor is used as is, so getCount and getView read it directly. Rows
 * are reused through a ViewHolder in the view tag.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DrugTypeEntity;

import java.util.List;

/**
 * 药物分类
 */
public class DrugTypeAdapter extends BaseAdapter {
    private List<DrugTypeEntity> list;
    private LayoutInflater inflater ;
    private Context mContext;

    public DrugTypeAdapter(List<DrugTypeEntity> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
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
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.fragment_items, null);
            holder.title = (TextView) view.findViewById(R.id.text);
            holder.next = (ImageView) view.findViewById(R.id.next_btn);

            // Set only when inflating, because reused rows already carry the visible arrow.
            holder.next.setVisibility(View.VISIBLE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Skips binding when the list is empty. Otherwise each row takes its title from the entry
        // at its position, overwriting what a reused row showed.
        if(list.size() > 0) {
            holder.title.setText(list.get(position).getSpecialname());
        }

        return view;
    }

    class ViewHolder {
        TextView title;
        ImageView next;
    }
}
