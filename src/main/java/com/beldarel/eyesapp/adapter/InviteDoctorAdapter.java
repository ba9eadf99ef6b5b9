/*
 * Lists invited doctors, showing each one's name, unit, duty and a circular avatar. The list
 * starts empty or is the one passed to the constructor. addList appends entries and clearData
 * empties the list, each refreshing the view when something changes. Avatars load through the
 * shared ImageLoader, with a default drawable shown when there is no URL, while loading, and after
 * a failed load.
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
import com.beldarel.eyesapp.entity.InvitedDoctorEntity;
import com.beldarel.eyesapp.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class InviteDoctorAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Starts as an empty list. The two-argument constructor replaces it with the caller's own
     * list, which addList and clearData then change in place.
     */
    private List<InvitedDoctorEntity.DoctorEntity> list = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;

    public InviteDoctorAdapter(Context context){
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // Each construction initialises the shared ImageLoader singleton with a default
        // configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public InviteDoctorAdapter(Context context, List<InvitedDoctorEntity.DoctorEntity> list){
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
     * A null argument is ignored; otherwise the entries are appended and the view refreshed.
     */
    public void addList(List<InvitedDoctorEntity.DoctorEntity> list){
        if(list == null)
            return;
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData(){
        // Returns early for a null or empty list, so no refresh is triggered.
        if(list == null || list.size() == 0)
            return;
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_invitedoctor , null);
            viewHolder.img = (CircleImageView) convertView.findViewById(R.id.invite_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.invite_name);
            viewHolder.hospital = (TextView) convertView.findViewById(R.id.invite_hospital);
            viewHolder.title = (TextView) convertView.findViewById(R.id.invite_title);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(list.size()>0){
            viewHolder.name.setText(list.get(position).getRealname());
            viewHolder.hospital.setText(list.get(position).getUnit());
            viewHolder.title.setText(list.get(position).getDuty());

            // The final copy of the view is what the loading callbacks below use to set the
            // default avatar.
            final CircleImageView avatar = viewHolder.img;
            imageLoader.displayImage(list.get(position).getUserfaceurl() , viewHolder.img);
            final Drawable drawable = mContext.getResources().getDrawable(R.drawable.personal);
            // With a URL, the listener puts in the default avatar when loading starts and when it
            // fails, so a recycled row does not show another doctor's face in the meantime. With
            // no URL, the default is set directly.
            if(list.get(position).getUserfaceurl() != null){
                imageLoader.displayImage(list.get(position).getUserfaceurl(), viewHolder.img, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        avatar.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        avatar.setImageDrawable(drawable);
                    }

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
        return convertView;
    }

    class ViewHolder{
        CircleImageView img;
        TextView name ;
        TextView hospital ;
        TextView title ;

    }
}
