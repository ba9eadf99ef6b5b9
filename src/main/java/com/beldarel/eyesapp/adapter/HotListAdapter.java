/*
 * Serves one list view from either of two sources: hot items (XWSDEntity) or collected items
 * (CollectionEntity). getCount and getItem use the hot list when it is non-empty, and the
 * collection list otherwise. Each source has its own add and clear method, which appends to or
 * empties it and then redraws. getView fills title, hit count, time and picture from the hot
 * entry. Then, if the collection list has entries, it overwrites title, time and picture from the
 * collection entry and hides the hit views.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.CollectionEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点Adapter
 */
public class HotListAdapter extends BaseAdapter {
    private List<XWSDEntity> list = new ArrayList<>();
    /**
     * Second source. Each constructor fills at most one of the two lists, leaving the other empty.
     */
    private List<CollectionEntity> collectionList = new ArrayList<>();
    private LayoutInflater inflater ;
    private Context mContext;

    public HotListAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public HotListAdapter(Context mContext, List<XWSDEntity> list) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    public HotListAdapter(List<CollectionEntity> collectionList, Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.collectionList = collectionList;
    }

    @Override
    public int getCount() {
        // Example: with 3 hot items and 5 collected items the count is 3. With no hot items and 5
        // collected items it is 5, and with both lists empty the last branch returns 0.
        if(list.size() > 0){
            return list.size();
        } else if(collectionList.size() > 0){
            return collectionList.size();
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Uses the same choice of source as getCount, so the item matches the row count.
        if(list.size() > 0){
            return list.get(position);
        } else if(collectionList.size() > 0){
            return collectionList.get(position);
        } else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addList(List<XWSDEntity> list){
        if (list == null) {
            return;
        } else {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the collection list only; a null argument is ignored with no redraw.
     */
    public void addCollectionList(List<CollectionEntity> list){
        if (list == null) {
            return;
        } else {
            this.collectionList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears and calls notifyDataSetChanged.
     */
    public void clearData(){
        // An empty hot list skips the redraw.
        if(list == null || list.size() == 0){

        } else {
            list.clear();
            notifyDataSetChanged();

        }
    }

    /**
     * Clears and calls notifyDataSetChanged.
     */
    public void clearCollectionData(){
        if(collectionList == null || collectionList.size() == 0){

        } else {
            collectionList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.hotlv_item, null);
            holder.img = (ImageView) view.findViewById(R.id.home_hot_img);
            holder.browseIcon = (ImageView) view.findViewById(R.id.eyes_icon);
            holder.title = (TextView) view.findViewById(R.id.hot_item_title);
            holder.browse = (TextView) view.findViewById(R.id.browse_time);
            holder.time = (TextView) view.findViewById(R.id.home_hot_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if(list.size() > 0) {

            holder.title.setText(list.get(position).getTitle());

            // A null hit count hides the text. Otherwise the text is shown again, undoing a hide
            // left on a reused row.
            if(list.get(position).getHits() == null){
                holder.browse.setVisibility(View.GONE);
            } else {
                holder.browse.setVisibility(View.VISIBLE);
                holder.browse.setText(list.get(position).getHits());
            }
            // Uses the same show-or-hide pattern for the time, keyed on an empty string.
            if(list.get(position).getTime().equals("")){
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(list.get(position).getTime());
            }

            BitmapUtils bitmapUtils = new BitmapUtils(mContext);
            bitmapUtils.display(holder.img,list.get(position).getPicurl());
        }
        // Runs after the hot-list block, so when both lists hold entries the collection values
        // replace the hot ones in this row.
        if(collectionList.size() > 0) {
            holder.title.setText(collectionList.get(position).getTitle());

            // Collected items show no hit count, so both the text and its eye icon are hidden.
            holder.browse.setVisibility(View.GONE);
            holder.time.setText(collectionList.get(position).getTime());
            holder.browseIcon.setVisibility(View.GONE);

            BitmapUtils collectionBitmapUtils = new BitmapUtils(mContext);
            collectionBitmapUtils.display(holder.img,collectionList.get(position).getPicurl());
        }

        return view;
    }


    class ViewHolder {
        ImageView img;
        ImageView browseIcon;
        TextView title;
        TextView browse;
        TextView time;
    }
}
