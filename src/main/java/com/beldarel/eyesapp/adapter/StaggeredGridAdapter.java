/*
 * Feeds a RecyclerView with photography cards whose picture keeps the image's aspect ratio at half
 * of the screen width less 20 pixels. onCreateViewHolder inflates each card and registers the
 * adapter as its click listener; onBindViewHolder stores the position as the card's tag, and
 * onClick reads that tag and passes it to the listener set through setOnItemClickListener, doing
 * nothing when none is set. The data list is kept by reference.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.PhotographyListEntity;
import com.beldarel.eyesapp.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridHolder> implements View.OnClickListener {


    /**
     * The list passed to this instance's constructor.
     */
    public List<PhotographyListEntity.PhotographyEntity> mDatas;
    public interface OnItemClickListener {

        public void onItemClick(View view, int postion);
    }
    private LayoutInflater mInflater;
    private Context context;
    private List<Integer> heights;

    private View view;
    ImageLoader imageLoader ;
    /**
     * Calls init on the shared ImageLoader with a default configuration each time an adapter is
     * built.
     */
    public StaggeredGridAdapter(Context context, List<PhotographyListEntity.PhotographyEntity> mDatas) {
        this.mDatas = mDatas;
        this.context = context;
       mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private OnItemClickListener mOnItemClickListener = null;

    @Override
    public StaggeredGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The adapter itself handles every card's clicks, so one listener serves all cards; the
        // last inflated card is kept in view.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_sg_item, null);
        view.setOnClickListener(this);
        return new StaggeredGridHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // 注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }
    @Override
    public void onBindViewHolder(final StaggeredGridHolder holder, int position) {
        // The tag is refreshed on each bind so a recycled card reports its current position when
        // clicked.
        holder.itemView.setTag(position);
        // The cast requires the picture's parent in the card layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
        // Example: a 1080-pixel screen gives 1060, so the picture is 530 wide; an image of 1000 by
        // 1500 gives a ratio of 0.53 and a height of 795.
        int width = ScreenUtils.getScreenWidth(context) - 20;
        params.width = width / 2;
        float ratio = (float) params.width / mDatas.get(position).getWidth();
        params.height = (int) (ratio * mDatas.get(position).getHeight());
        holder.pic.setLayoutParams(params);
        BitmapUtils bu = new BitmapUtils(context);
        bu.display(holder.pic, mDatas.get(position).getPicurl());
        holder.content.setText(mDatas.get(position).getTitle());
        holder.name.setText(mDatas.get(position).getRealname());
        final Drawable drawable = context.getResources().getDrawable(R.drawable.personal);
        // The avatar URL must be non-null; an empty one shows the placeholder, which also covers
        // loading and failure so a recycled card's old face is replaced.
        if(!mDatas.get(position).getUserfaceurl().equals("")){
            imageLoader.displayImage(mDatas.get(position).getUserfaceurl(), holder.face, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.face.setImageDrawable(drawable);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.face.setImageDrawable(drawable);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }else {

            holder.face.setImageDrawable(drawable);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

}
