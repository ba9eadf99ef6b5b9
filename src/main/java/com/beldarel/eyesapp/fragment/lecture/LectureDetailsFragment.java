/*
 * Plays a lecture video above its web page and offers collect and share actions. onCreate reads
 * id, networkUrl, img and title from the launching intent, then posts id and the stored user id to
 * networkUrl. The response supplies the page URL, cover image, video URL, collect state, type and
 * share URL, which the click handlers use later. The collect request sends type from that
 * response, so it needs a successful load first. The full-screen button switches the requested
 * orientation, and the bars are hidden in landscape.
 */
package com.beldarel.eyesapp.fragment.lecture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.entity.XWSDDetailEntity;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.SharePopView;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.video.MediaController;
import com.beldarel.eyesapp.widgets.video.VideoView;
import com.umeng.socialize.UMShareAPI;

public class LectureDetailsFragment extends Activity implements
		View.OnClickListener, MediaController.onClickIsFullScreenListener, MediaPlayer.OnPreparedListener {
	private VideoView viv;
	private ImageView playImg;
	private ImageView LoadingImg;
	private ProgressBar progressBar;
	private ImageView back;
	private ImageView collection;
	private ImageView share;
	private RelativeLayout actionBar;
	private WebView webView;
    private RelativeLayout rlDD;
    private RelativeLayout rlTop;
	private MediaController mController;
	private String id;
	/**
	 * Endpoint path passed in by the caller; the detail request is posted to it as given.
	 */
	private String networkUrl;
	private String type;
	/**
	 * Starts as the intent extra and is replaced by the server's title on a successful load; the
	 * share popup uses whichever value is current.
	 */
	private String title;
	private String shareUrl;
	private String url_str;
	/**
	 * Taken only from the intent and passed to the share popup.
	 */
	private String img;
    private String className;
	/**
	 * Mirrors the server's collect state after the load, and decides the icon and toast in
	 * doCollectNetWork.
	 */
	private boolean isCollect;
private boolean fullscreen=false;    //判断是否全屏
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_lecture_details);

        // Views are bound before the extras are read and the request is sent, because the callback
        // writes into them.
        initView();
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		networkUrl=intent.getStringExtra("networkUrl");
		img=intent.getStringExtra("img");
		title=intent.getStringExtra("title");

		Log.e("url","url+"+id);
		Log.e("networkUrl","networkUrl+"+networkUrl);

		doNetWork(id,networkUrl);
	}

	private Handler handler = new Handler();
	private void initView() {
		viv = (VideoView) findViewById(R.id.videoView);
		rlDD = (RelativeLayout) findViewById(R.id.rl_dd);
		LoadingImg = (ImageView) findViewById(R.id.lecture_loading_img);
		playImg = (ImageView) findViewById(R.id.lecture_play);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		actionBar = (RelativeLayout) findViewById(R.id.lecture_actionBar);
		back = (ImageView) findViewById(R.id.lecture_back);
		collection = (ImageView) findViewById(R.id.lecture_bar_collection);
		share = (ImageView) findViewById(R.id.lecture_bar_share);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		mController = new MediaController(this);
		mController.setClickIsFullScreenListener(this);
		viv.setMediaController(mController);
		// The spinner shows from start-up until onPrepared hides it once the video is ready.
		progressBar.setVisibility(View.VISIBLE);

		viv.setOnPreparedListener(this);

		 back.setOnClickListener(this);
		  collection.setOnClickListener(this);
   		  share.setOnClickListener(this);
        LoadingImg.setOnClickListener(this);
        playImg.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	/**
	 * 点击全屏的回调
	 */
	public void setOnClickIsFullScreen() {
        // Toggles by the current orientation: portrait requests landscape, and anything else
        // requests portrait. The layout change for the new orientation is made in
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}
    @Override
	/**
	 * 每当屏幕发生变化的时候进行调用
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape rlDD and the action bar are hidden, leaving the video; any other
		// orientation shows them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("info", "横屏");
			rlDD.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
		} else {
			Log.e("info", "竖屏");
            rlDD.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
		viv.refreshDrawableState();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 视频加载完毕
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called when the video set in doNetWork is ready. Only the progress bar changes; playback
		// waits for a tap.
		progressBar.setVisibility(View.GONE);
            }

	private void doNetWork(String id, String networkUrl) {

		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("userid", SharedPreUtils.getString("userId"));	
		params.addBodyParameter("id", id);

		Network.doPost(networkUrl, params, new CallBack1<XWSDDetailEntity>(){
                    @Override
                    public void doSuccess(XWSDDetailEntity entity) {
                        title=entity.getTitle();
                        // The page URL also goes into url_str, which the WebViewClient below
                        // updates on each followed link.
                        webView.loadUrl(entity.getUrl());
                        url_str=entity.getUrl();
                        type = entity.getType();
                        shareUrl=entity.getShareurl();
                        // The cover image is shown in LoadingImg, which also acts as a play button
                        // in onClick.
                        BitmapUtils bitmapUtils = new BitmapUtils(LectureDetailsFragment.this);
                        bitmapUtils.display(LoadingImg, entity.getPiclurl());
                        // A collect value of "0" means not collected and any other value counts as
                        // collected; both the flag and the icon are set to match.
                        if (entity.getCollection().equals("0"))
                        {
                            isCollect = false;
                            collection.setImageResource(R.drawable.lecture_collection);
                        } else {
                            isCollect = true;
                            collection.setImageResource(R.drawable.lecture_collection_yellow);
                        }
                        // The video source is set only for a non-empty URL; the web page loads
                        // either way.
                        if(!entity.getVideourl().equals("")){
                        viv.setVideoURI(Uri.parse(entity.getVideourl()));
                    }
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							url_str=view.getUrl();
							view.loadUrl(url);
							return true;
						}
					});
				}

                    @Override
                    public void doFailure(DataEntity entity) {
					WinToast.toast(LectureDetailsFragment.this, entity.getInfo());

				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lecture_back:
			finish();
			break;
		case R.id.lecture_bar_collection:
			// Collect and share both do nothing unless authLoginForToast returns true.
			if(!EYESApplication.getInstance().authLoginForToast(this)){
				return;
			}
			// The flag is flipped first, so the success callback can pick the icon and message
			// from the new state.
			isCollect = !isCollect;
			doCollectNetWork();
			break;
		case R.id.lecture_bar_share:
			if(!EYESApplication.getInstance().authLoginForToast(this)){
				return;
			}
			// Shares shareUrl from the response, the current title and the intent's img.
			SharePopView shareBottomWindow = new SharePopView(LectureDetailsFragment.this,shareUrl, title,img);
			shareBottomWindow.ShowSharePop(findViewById(R.id.lecture_layout));
			break;
		// The cover image and the play button act alike: both overlays are hidden and playback
		// starts.
		case R.id.lecture_loading_img:
			  playImg.setVisibility(View.GONE);
			LoadingImg.setVisibility(View.GONE);
			viv.requestFocus();
		    viv.start();
		    break;
		case R.id.lecture_play:
			LoadingImg.setVisibility(View.GONE);
			 playImg.setVisibility(View.GONE);
			 viv.requestFocus();
			 viv.start();
			break;
		}
	}
	/**
	 * 收藏网络请求
	 */
	private void doCollectNetWork() {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("pastid", id);
		params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
		// type comes only from the detail response, so it is still null until that response
		// arrives.
		params.addBodyParameter("type", type);
		Network.doPost("Collection/doCollection", params, new CallBack1<UserInfoEntity>(){
                    @Override
                    public void doSuccess(UserInfoEntity entity) {
                        if (isCollect) {
                            collection
                                    .setImageResource(R.drawable.lecture_collection_yellow);
                            WinToast.toast(LectureDetailsFragment.this, "收藏成功！");
                        } else {
                            collection
                                    .setImageResource(R.drawable.lecture_collection);
                            WinToast.toast(LectureDetailsFragment.this, "取消收藏成功！");
                        }
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
					WinToast.toast(LectureDetailsFragment.this, entity.getInfo());
					// Nothing changed on the server, so the flag flipped before the request goes back.
					isCollect = !isCollect;
				}
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on to UMShareAPI, which needs the results of activities started by
		// a share.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}
}
