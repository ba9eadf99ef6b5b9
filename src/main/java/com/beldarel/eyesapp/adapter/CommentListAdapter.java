/*
 * Binds a list of comment entities to list rows, each showing a name, content, time and a round
 * avatar. The list passed to the constructor is kept by reference, so its size drives getCount and
 * getView reads entries by position. Rows are inflated once and reused through a ViewHolder kept
 * in the view tag. Avatars come from the shared ImageLoader singleton, which the constructor
 * initializes. Rows with an empty face URL, or whose load starts or fails, show the personal
 * drawable instead.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.CommentEntity;
import com.beldarel.eyesapp.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表Adapter
 */
public class CommentListAdapter extends BaseAdapter {
    private List<CommentEntity> list = new ArrayList<>();
    private LayoutInflater inflater ;
    private Context mContext;
    /**
     * Shared singleton from the image library, so every adapter instance points at the same
     * loader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CommentListAdapter(List<CommentEntity> list, Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.list = list;
        //以下初始化一次即可
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(mContext);
        // Runs on each construction, using the library's default configuration built from the
        // given context.
        imageLoader.init(configuration);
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
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view;
        // With no reusable row, a new one is inflated and its child views are cached in a holder
        // stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.comment_list_item, null);
            holder.img = (CircleImageView) view.findViewById(R.id.comment_icon);
            holder.name = (TextView) view.findViewById(R.id.comment_name);
            holder.content = (TextView) view.findViewById(R.id.comment_content);
            holder.time = (TextView) view.findViewById(R.id.comment_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        if(list.size() > 0) {
            holder.name.setText(list.get(position).getRealname());
            holder.content.setText(list.get(position).getContent());
            holder.time.setText(list.get(position).getDatetime());
            final CircleImageView avatar = holder.img;
            // The placeholder is fetched anew on every bind and captured by the listener below.
            final Drawable drawable = mContext.getResources().getDrawable(R.drawable.personal);
            if(!list.get(position).getUserfaceurl().equals("")){
                imageLoader.displayImage(list.get(position).getUserfaceurl(), holder.img, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Shows the placeholder while the download runs, so a recycled row does
                        // not keep showing the previous comment's avatar.
                        avatar.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        avatar.setImageDrawable(drawable);
                    }

                    // Left empty because on success the loader places the bitmap into the view
                    // itself.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }else{
                avatar.setImageDrawable(drawable);
            }
        }

        return view;
    }

    class ViewHolder {
        CircleImageView img;
        TextView name;
        TextView content;
        TextView time;
    }
}
