/*
 * Drives a feed of activity items, writing title, content, date and an operation text into each
 * row. Items come from the constructor or from addList, which appends and redraws; clearData
 * empties them. Both methods act on the same list object. Rows reuse inflated views through a
 * ViewHolder in the tag.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DynamicEntity;
import com.beldarel.eyesapp.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表
 */
public class DynamicAdapter extends BaseAdapter {
    /**
     * Empty by default for the context-only constructor. The other constructor swaps in the
     * caller's list, which addList and clearData then mutate.
     */
    private List<DynamicEntity.Dynamic> list = new ArrayList<>();
    private LayoutInflater inflater ;
    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public DynamicAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public DynamicAdapter(Context mContext, List<DynamicEntity.Dynamic> list) {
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

    /**
     * Null input returns early with no redraw. Otherwise the new items go after the existing ones,
     * and a single notify covers the whole batch.
     */
    public void addList(List<DynamicEntity.Dynamic> list){
        if (list == null) {
            return;
        } else {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
    }
    /**
     * Clears and calls notifyDataSetChanged, so the list view never reads a count that changed
     * unseen.
     */
    public void clearData(){
        // With nothing to clear, no redraw is triggered.
        if(list == null || list.size() == 0){

        } else {
            list.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view;
        // On first use of a row slot, item_dynamic_2 is inflated without a parent and its child
        // views are cached in a holder set as the tag.
        if(convertView == null){
            holder = new ViewHolder();


            view = inflater.inflate(R.layout.item_dynamic_2, null);
            holder.face = (CircleImageView) view.findViewById(R.id.personal_face);
            holder.pic = (ImageView) view.findViewById(R.id.picurl);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.reply_context = (TextView) view.findViewById(R.id.reply_context);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.operation = (TextView) view.findViewById(R.id.operation);
            holder.replyLL = (LinearLayout) view.findViewById(R.id.reply);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Skips binding when the list is empty. Otherwise the four texts come from the entry at
        // this position, overwriting what a reused row showed.
        if(list.size() > 0) {

            holder.title.setText(list.get(position).getTitle());
            holder.reply_context.setText(list.get(position).getContent());
            holder.time.setText(list.get(position).getDate());
            holder.operation.setText(list.get(position).getOperation());

        }

        return view;
    }

    class ViewHolder {
        LinearLayout replyLL;
        CircleImageView face;
        ImageView pic;

        TextView name;
        TextView time;
        TextView operation;
        TextView title;
        TextView reply_context;

    }
}
