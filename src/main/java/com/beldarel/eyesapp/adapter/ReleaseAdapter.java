/*
 * Lists release items with thumbnail, title, date and a secondary label whose content depends on
 * the item. Rows come from the list given to the constructor or, with the one-argument
 * constructor, from an empty list filled through addList and emptied through clearData. The label
 * shows the review status when the item has one, otherwise the inviting user, otherwise it is made
 * invisible; the eye icon is hidden on every bound row.
 */
package com.beldarel.eyesapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.ReleaseListEntity;

import java.util.ArrayList;
import java.util.List;

public class ReleaseAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    class ViewHolder {
        ImageView img,browseIcon;

        TextView title, time, browse;
    }

    List<ReleaseListEntity.ReleaseEntity> list;

    public ReleaseAdapter(Context c,List<ReleaseListEntity.ReleaseEntity> list) {
        this.mContext = c;
        inflater = LayoutInflater.from(c);
        this.list = list;
    }
    public ReleaseAdapter(Context c) {
        this.mContext = c;
        inflater = LayoutInflater.from(c);
        list = new ArrayList<ReleaseListEntity.ReleaseEntity>();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    /**
     * Null is ignored; otherwise items are appended and the list redraws.
     */
    public void addList(List<ReleaseListEntity.ReleaseEntity>release){
        if(release==null){
            return;
        }
        list.addAll(release);
        notifyDataSetChanged();
    }
    /**
     * 清除数据
     */
    public void clearData(){
        // Tolerates a null list and redraws only when something was removed.
        if(list==null||list.size()==0){
            return;
        }
        list.clear();
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.hotlv_item, null);

            vh.img = (ImageView) convertView.findViewById(R.id.home_hot_img);
            vh.browseIcon=(ImageView)convertView.findViewById(R.id.eyes_icon);
            vh.title = (TextView) convertView.findViewById(R.id.hot_item_title);
            vh.browse = (TextView) convertView.findViewById(R.id.browse_time);

            vh.time = (TextView) convertView.findViewById(R.id.home_hot_time);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (list.size() > 0) {
            vh.title.setText(list.get(position).getTitle());
            // A status wins over the inviting user. The grey reset below matters because a
            // recycled row may still be red from a "-1" item.
            if(list.get(position).getStatus()!=null){
                vh.browseIcon.setVisibility(View.GONE);
                vh.browse.setVisibility(View.VISIBLE);
                // "-1" is drawn red. "1", "2" and "3" keep the layout's grey and set their label
                // text.
                vh.browse.setTextColor(Color.parseColor("#999999"));
                switch(list.get(position).getStatus()){
                case "-1":
                    vh.browse.setTextColor(Color.RED);
                    vh.browse.setText("未通过审核");
                    break;
                case "1":
                    vh.browse.setText("审核通过");
                    break;
                case "2":
                    vh.browse.setText("草稿");
                    break;
                case "3":
                    vh.browse.setText("待审核");
                    break;
                }
            }else if(list.get(position).getUser()!=null){
                // Reached only when the status is null; the label then shows the inviting user
                // after the fixed prefix.
                vh.browseIcon.setVisibility(View.GONE);
                vh.browse.setVisibility(View.VISIBLE);
                vh.browse.setText("邀请人："+list.get(position).getUser());
            }else{
                // INVISIBLE, not GONE, keeps the label's space so the row height matches rows that
                // show a label.
                vh.browse.setVisibility(View.INVISIBLE);
                vh.browseIcon.setVisibility(View.GONE);
            }

            // The date must be non-null; an empty one removes the time view, and the else branch
            // restores it on recycled views that had hidden it.
            if(list.get(position).getDate().equals("")){
                vh.time.setVisibility(View.GONE);
            }else{
                vh.time.setVisibility(View.VISIBLE);
                vh.time.setText(list.get(position).getDate());
            }

            // A new BitmapUtils is created on each bind to load the thumbnail from picurl into the
            // image view.
            BitmapUtils bu = new BitmapUtils(mContext);
            bu.display(vh.img, list.get(position).getPicurl());
        }

        return convertView;
    }

}
