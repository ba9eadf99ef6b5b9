/*
 * Lists recommended people with avatar, name, duty and unit, plus a follow icon that toggles a
 * follow over the network. Rows come from the list given to the constructor or, with the
 * two-argument constructor, from an empty list filled through addList and emptied through
 * clearData. Clicking the follow icon opens the login page when the fragment reports no login;
 * otherwise doNetWork posts the request and, on success, stores the returned status in the row's
 * entity and swaps the icon, so later rebinds draw the same state.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<PersonalDataEntity> list;
	private ImageLoader imageLoader;
	private BaseFragment fragment;
	class ViewHolder{
		CircleImageView img;
		ImageView follow;
		TextView name,title,hospital;
	}
	public RecommendListAdapter(Context context, BaseFragment fragment) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		// Unlike the other constructor, this one does not call init on the loader.
		imageLoader = ImageLoader.getInstance();
		list = new ArrayList<PersonalDataEntity>();
		this.fragment=fragment;
	}
	public RecommendListAdapter(List<PersonalDataEntity> list, Context context, BaseFragment fragment) {
        this.fragment=fragment;
		this.list = list;
		this.context = context;
		inflater=LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Calls init with a default configuration each time this constructor runs.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	/**
	 * Null input is ignored; otherwise rows are appended to the existing ones and the list
	 * redraws.
	 */
	public void addList(List<PersonalDataEntity>list){
		if(list==null){
			return;
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * 清除数据
	 */
	public void clearData(){
		// Also tolerates a null list, and skips the redraw when there is nothing to clear.
		if(list==null||list.size()==0){
			return;
		}
		list.clear();
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_maybe_know, null);
			
			vh.img=(CircleImageView) convertView.findViewById(R.id.pic);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.title=(TextView) convertView.findViewById(R.id.title);
			vh.hospital=(TextView) convertView.findViewById(R.id.hospital);
			vh.follow=(ImageView) convertView.findViewById(R.id.follow);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		final CircleImageView img=vh.img;
		// The placeholder is shown for a missing or blank URL, when loading starts and when it
		// fails, so a recycled row's previous avatar is replaced before the new one arrives.
		final Drawable drawable = context.getResources().getDrawable(R.drawable.personal);
		// Blank is tested after trim, so a URL made only of spaces also gets the placeholder.
		if(list.get(position).getUserfaceurl()!=null&&!list.get(position).getUserfaceurl().trim().equals("")){
    		imageLoader.displayImage(list.get(position).getUserfaceurl(), vh.img, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					img.setImageDrawable(drawable);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					img.setImageDrawable(drawable);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
				}
			});
    		
		}else{
			img.setImageDrawable(drawable);
        }
		vh.name.setText(list.get(position).getRealname());
		vh.title.setText(list.get(position).getDuty());
		vh.hospital.setText(list.get(position).getUnit());
		
		// The current user's own row hides the follow icon; the row's uid must be non-null for
		// equals.
		if(list.get(position).getUid().equals(SharedPreUtils.getString("userId"))){
			vh.follow.setVisibility(View.GONE);
		}else{
			vh.follow.setVisibility(View.VISIBLE);
			// Status must be non-null; "1" shows the followed drawable, while "0" and any other
			// value show the follow drawable.
			if(list.get(position).getStatus().equals("0")){
				vh.follow.setImageResource(R.drawable.jiaguanzhu);
			}else if(list.get(position).getStatus().equals("1")){
				vh.follow.setImageResource(R.drawable.yiguanzhu);
			}else{
				vh.follow.setImageResource(R.drawable.jiaguanzhu);
			}
		}
		// A fresh listener per bind captures the current position, so a recycled icon acts on the
		// row it now shows.
		vh.follow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if(!fragment.isLogin()){
					SubPageActivity.launch(fragment, LoginFragment.class.getName());
				}else{
					doNetWork(v,position);
				}
			}
		});
		return convertView;
	}

	/**
	 * v is the clicked follow icon, updated in place instead of redrawing the list. Posts the
	 * stored user id as uid and the row's uid as object_id; success saves the returned status in
	 * the entity so the next getView draws the same icon, and failure shows the server's info text
	 * as a toast.
	 */
	private void doNetWork(final View v,final int position) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
		params.addBodyParameter("object_id", list.get(position).getUid());
		Network.doPost("/User/doFocus",params , new CallBack1<PersonalDataEntity>() {

			@Override
			public void doSuccess(PersonalDataEntity data) {
				list.get(position).setStatus(data.getStatus());
				if(data.getStatus().equals("1")){
					((ImageView)v).setImageResource(R.drawable.yiguanzhu);
				}else{
					((ImageView)v).setImageResource(R.drawable.jiaguanzhu);
				}
			}

			@Override
			public void doFailure(DataEntity data) {
				WinToast.toast(context, data.getInfo());
			}
		});
	
	}

}
