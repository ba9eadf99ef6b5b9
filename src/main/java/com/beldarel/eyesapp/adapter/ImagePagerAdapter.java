/*
 * Supplies the views for a banner strip, one full-size ImageView per banner, filled by ImageLoader
 * with the banner drawable as stub, empty and failure image. In infinite-loop mode getCount
 * reports Integer.MAX_VALUE and getPosition wraps each position back into the list, so the strip
 * can scroll on indefinitely. A tap is routed by the banner's type. Type "2" opens the conference
 * page with the banner's id and title, and type "3" opens the user's meetings. Type "4" needs a
 * logged-in user whose auth status, fetched from the server, allows the link. Any other type opens
 * the banner URL in a detail page.
 */
package com.beldarel.eyesapp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.http.RequestParams;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.BannerEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.meeting.InternationalConferenceFragment;
import com.beldarel.eyesapp.fragment.mine.MyMeetingFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ImagePagerAdapter extends BaseAdapter {

    private List<BannerEntity> bannerList;
    /**
     * Off by default; setInfiniteLoop turns it on and returns the adapter so calls can be chained.
     */
    private boolean isInfiniteLoop;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Activity context;
    private BaseFragment fragment;

    public ImagePagerAdapter(BaseFragment fragment ,Activity context, List<BannerEntity> bannerList) {

        this.context = context;
        this.fragment = fragment;
        this.bannerList = bannerList;

        isInfiniteLoop = false;
        imageLoader = ImageLoader.getInstance();
        // Each construction initialises the shared ImageLoader singleton with a default
        // configuration built from the activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.banner)
                // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.banner)
                // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)
                // 设置下载的图片是否缓存在SD卡中
                .build();
    }
    @Override
    public int getCount() {
        // Infinite loop; an empty list has no positions at all
        return isInfiniteLoop && bannerList.size() > 0 ? Integer.MAX_VALUE : bannerList.size();
    }

    /**
     * Maps a reported position to a list index; for example, with 3 banners, position 7 gives 7 %
     * 3 = 1. An empty list reports a count of 0, so no position reaches the modulo.
     */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % bannerList.size() : position;
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the banner at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new ImageView(context);
            holder.imageView = (ImageView) convertView;
            // FIT_XY stretches the image to fill the view.
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind reloads the image for the wrapped position into the view, which may be
        // recycled.
        imageLoader.displayImage(bannerList.get(getPosition(position)).getPic(), holder.imageView, options);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is looked up again at tap time. Its URL serves both the type "4" path
                // and the plain-link path.
                String breakUrl = bannerList.get(getPosition(position)).getUrl();
                if(bannerList.get(getPosition(position)).getType() != null &&
                        bannerList.get(getPosition(position)).getType().equals("2")){//国际会议
                    Bundle bundle = new Bundle();
                    bundle.putString("className", InternationalConferenceFragment.class.getName());
                    bundle.putString("id" , bannerList.get(getPosition(position)).getSpecialId());
                    bundle.putString("name" , bannerList.get(getPosition(position)).getTitle());
                    SubPageActivity.launch(context, bundle);
                }else if(bannerList.get(getPosition(position)).getType() != null &&
                        bannerList.get(getPosition(position)).getType().equals("3")){//我的会议
                    Bundle bundle = new Bundle();
                    bundle.putString("className", MyMeetingFragment.class.getName());
                    SubPageActivity.launch(context, bundle);
                }else if(bannerList.get(getPosition(position)).getType() != null &&
                        bannerList.get(getPosition(position)).getType().equals("4")){//需登录并认证的链接
                    // A user who is not logged in is sent to the login page, and the link is not
                    // followed.
                    if (!fragment.isLogin()) {
                        SubPageActivity.launch(context, LoginFragment.class.getName());
                        return;
                    }
                    getAuthData(breakUrl , SharedPreUtils.getString("userId"));
                }else{//普通链接
                    breakDetails(breakUrl);
                }
            }
        });
        return convertView;
    }

    private void breakDetails(String url){
        Bundle bundle = new Bundle();
        bundle.putString("className", DrugDetailsFragment.class.getName());
        bundle.putString("url", url);
        // A null or blank url opens nothing.
        if(url != null && url.trim().length()>0)
            SubPageActivity.launch(context, bundle);
    }

    /**
     * Posts the user id to User/getUserInfo and stores the returned auth value under "user_auth".
     * An auth of "0" or "1" follows the link; any other value opens the authentication page. On
     * failure, the server's info text is shown as a toast.
     */
    private void getAuthData(final String breakUrl , String userId) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userid", userId);

        Network.doPost("User/getUserInfo", params,
                new CallBack1<PersonalDataEntity>() {
                    @Override
                    public void doSuccess(PersonalDataEntity response) {
                        SharedPreUtils.putString("user_auth", response.getAuth());
                        if(response.getAuth().equals("0") || response.getAuth().equals("1")){
                            breakDetails(breakUrl);
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putString("className", AuthenticateFragment.class.getName());
                            SubPageActivity.launch(context, bundle);
                        }
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        WinToast.toast(context, entity.getInfo());
                    }
                });
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}
