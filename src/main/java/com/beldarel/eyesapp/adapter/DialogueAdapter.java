/*
 * Feeds a list view of entries, each row showing a picture, a title, a hit count, a time and, for
 * type "5" entries, a play icon. Entries arrive through the constructor or through addList, which
 * appends and refreshes; clearData empties the same list. Rows reuse inflated views through a
 * ViewHolder in the view tag, and the label view is always hidden.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.XWSDEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家会话列表Adapter
 */
public class DialogueAdapter extends BaseAdapter{
    /**
     * Starts empty for the context-only constructor. The two-argument constructor replaces it with
     * the caller's list, which addList and clearData then change in place.
     */
    private List<XWSDEntity> list = new ArrayList<>();
    private LayoutInflater inflater ;
    private Context mContext;

    public DialogueAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public DialogueAdapter(List<XWSDEntity> list, Context mContext) {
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

    /**
     * A null argument is ignored without a refresh. Otherwise the entries are appended at the end
     * and the view is told to redraw.
     */
    public void addList(List<XWSDEntity> list){
        if (list == null) {
            return;
        } else {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and tells the list view at once, so it never reads a count that changed
     * unseen.
     */
    public void clearData(){
        // A null or empty list needs no refresh, so nothing happens.
        if(list == null || list.size() == 0){

        } else {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.meetinglv_item, null);
            holder.img = (ImageView) view.findViewById(R.id.meetinglv_im);
            holder.title = (TextView) view.findViewById(R.id.meetinglv_title);
            holder.city = (Button) view.findViewById(R.id.meetinglv_city);
            holder.date = (Button) view.findViewById(R.id.meetinglv_date);
            holder.label = (TextView) view.findViewById(R.id.meetinglv_label);
            holder.play = (ImageView) view.findViewById(R.id.vidio_black);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // A new BitmapUtils is built for each bind and loads the picture URL into the image view.
        BitmapUtils bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.display(holder.img,list.get(position).getPicurl());

        holder.title.setText(list.get(position).getTitle());
        holder.city.setText(list.get(position).getHits());
        holder.date.setText(list.get(position).getTime());

        // The else branch clears the icon, so a reused row that last showed a type "5" entry loses
        // it.
        if(list.get(position).getType().equals("5")) {
            holder.play.setImageResource(R.drawable.shipintubiao);
        }else{
            holder.play.setImageDrawable(null);
        }
        //隐藏标记
        holder.label.setVisibility(View.GONE);

        return view;
    }

    class ViewHolder {
        ImageView img;//配图
        ImageView play;//视频标识
        TextView title;//标题

        Button city;//浏览数
        Button date;//日期
        TextView label;//标记
    }
}
