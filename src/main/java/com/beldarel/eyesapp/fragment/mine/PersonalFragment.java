/*
 * Shows the signed-in user's profile hub and handles changing the avatar. Header text comes from
 * values stored through SharedPreUtils, and a User/unReaded post then fills the fan, follow and
 * score counts, the auth badge and the mention dot. Both initData and onResume run updataData, so
 * this read and refresh repeat each time the fragment resumes. Tapping the avatar opens a popup
 * that starts the camera or the gallery; onActivityResult sends either image through crop, saves
 * the cropped bitmap to a file and passes its path to upload. Other click handlers open sub-pages
 * through SubPageActivity, some with a bundle that carries a class name plus a user id or page
 * URL.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.ImageEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.FileUtil;
import com.beldarel.eyesapp.utils.PictureUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class PersonalFragment extends BaseFragment {

	/**
	 * Request codes given to startActivityForResult. onActivityResult compares requestCode against
	 * these to tell camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 剪切
	/**
	 * The file name under the external storage root is used twice: camera() tells the camera to
	 * write there, and the camera branch of onActivityResult reopens the same file for cropping,
	 * so both must name the same file.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	@ViewInject(R.id.person_mFace)
	private CircleImageView mFace;
	@ViewInject(R.id.person_title)
	private TextView title;
	@ViewInject(R.id.person_name)
	private TextView name;
	@ViewInject(R.id.my_meeting_new)
	private ImageView meeting_new;
	@ViewInject(R.id.atme_tishi)
	private ImageView atme_point;
	@ViewInject(R.id.privacy_personal)
	private TextView privacy_personal;
	@ViewInject(R.id.person_authenticate)
	private ImageView auth;
	@ViewInject(R.id.my_message)
	private LinearLayout message_ll;
	@ViewInject(R.id.personal_fans)
	private TextView fans;
	@ViewInject(R.id.personal_follow)
	private TextView follow;
	@ViewInject(R.id.my_score)
	private TextView score;
	private PopupWindow photoPop;
	/**
	 * Set in initData to the most recently initialised instance; SettingsFragment reaches this
	 * fragment through it on logout.
	 */
	public static PersonalFragment instance;
	/**
	 * Holds the cropped avatar from the crop result, and upload's success callback draws it, so it
	 * must be assigned before upload runs.
	 */
	private Bitmap bitmap;
	/**
	 * Assigned only in the camera branch of onActivityResult, so it stays null when the image came
	 * only from the gallery.
	 */
	private File tempFile;
	private ImageLoader imageLoader;
	/**
	 * Read by onClickPerson. It is first loaded from storage in updataData and is later replaced
	 * by the auth value in the User/unReaded response.
	 */
	private String authStr;
	/**
	 * Holds the last image URI returned by the gallery pick, which is the one handed to crop.
	 */
	Uri uri;

	@Override
	protected void initData() {
		super.initData();
		instance = this;
		// The loader must be fetched before updataData, because updataData uses it to display the
		// stored face URL.
		imageLoader = ImageLoader.getInstance();
		
		updataData();

	}
	/**
	 * Fills the header from stored values, then starts the network refresh, so the stored values
	 * show at once and the server values replace them when the reply arrives.
	 */
	private void updataData(){

		String faceUrl = SharedPreUtils.getString("user_face_url");
		String userTitle = SharedPreUtils.getString("user_title");
		String hospital = SharedPreUtils.getString("user_hospital");
		String userName = SharedPreUtils.getString("user_name");
		String meetingNew = SharedPreUtils.getString("meeting_new");
		authStr = SharedPreUtils.getString("user_auth");
		// Errors while loading the avatar are swallowed, so a bad stored URL leaves the face view
		// as it was.
		if (Utils.isNotBlank(faceUrl)) {
			try {
				 imageLoader.displayImage(faceUrl, mFace);
			} catch (Exception e) {
			}
		
		}
		// The placeholder text appears only when both title and hospital are blank; if just one is
		// set, the tab-joined text is still built from both values.
		if (Utils.isBlank(userTitle) && Utils.isBlank(hospital)) {
			title.setText("请完善个人资料");
		} else {
			title.setText(userTitle + "\t" + hospital);
		}
		name.setText(Utils.isBlank(userName) ? "姓名" : userName);
		// This method only ever shows the meeting dot, and only while the stored meeting_new is
		// blank; onClickMeeting stores "false" there, so the dot stays hidden on later refreshes.
		if (Utils.isBlank(meetingNew)) {
			meeting_new.setVisibility(View.VISIBLE);
		}
		doPostNetwork();
	}
	/**
	 * Opens an HTTP GET with a 5000 ms connect timeout and decodes the response body into a
	 * bitmap. Any status other than 200 returns null, and connection errors are thrown as
	 * IOException. The network I/O runs on the calling thread.
	 */
	public static Bitmap getBitmap(String url) throws IOException {

			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				return BitmapFactory.decodeStream(inputStream);
			}
			return null;
		}
  



	@Override
	public void onResume() {
		super.onResume();
		// Rerunning the refresh picks up stored values written while another page was showing and
		// sends the unread request again.
		updataData();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("个人中心");
	}

	@OnClick(R.id.person_mFace)
	private void onClickFace(View v) {
		showPhotoPop();
	}

	@OnClick(R.id.person_more)
	private void onClickPerson(View v) {
		// authStr is the stored user_auth until the User/unReaded success callback sets it. "0" or
		// "1" opens the profile data page; any other value opens the authentication page.
		if ((authStr.equals("0") || authStr.equals("1"))) {

			SubPageActivity.launch(mActivity,
					PersonalDataFragment.class.getName());
		} else{
          SubPageActivity.launch(mActivity,AuthenticateFragment.class.getName());
		}
	}

	@OnClick(R.id.my_message)
	private void onClickMessage(View v) {
		SubPageActivity.launch(mActivity, MyMessageFragment.class.getName());
	}

	@OnClick(R.id.my_settings)
	private void onClickSetting(View v) {
		SubPageActivity.launch(mActivity, SettingsFragment.class.getName());
	}

	@OnClick(R.id.my_opinion)
	private void onClickOpinion(View v) {
		SubPageActivity.launch(mActivity, OpinionFragment.class.getName());
	}

	@OnClick(R.id.my_collection)
	private void onClickCollection(View v) {
		SubPageActivity.launch(mActivity, MyCollectionFragment.class.getName());
	}

	@OnClick(R.id.my_release)
	private void onClickRelease(View v) {
		SubPageActivity.launch(mActivity, MyReleaseFragment.class.getName());
	}

	@OnClick(R.id.my_meeting_me)
	private void onClickInvitation(View v) {
		// The mention dot is hidden here only on screen; the next User/unReaded reply sets it
		// again from getAtme.
		atme_point.setVisibility(View.GONE);
		SubPageActivity.launch(mActivity, InviteMeFragment.class.getName());
	}

	@OnClick(R.id.my_meeting)
	private void onClickMeeting(View v) {
		// Storing a non-blank value keeps updataData from showing the meeting dot again.
		SharedPreUtils.putString("meeting_new", "false");
		meeting_new.setVisibility(View.GONE);
		SubPageActivity.launch(mActivity, MyMeetingFragment.class.getName());
	}

	@OnClick(R.id.my_fans_ll)
	private void onClickFollow(View v) {
		// Passes the target class name together with the stored userId as object_id in one bundle,
		// the same shape used by the fans handler below.
		Bundle bundle = new Bundle();
		bundle.putString("className", FollowFragment.class.getName());
		bundle.putString("object_id", SharedPreUtils.getString("userId"));
		SubPageActivity.launch(mActivity, bundle);
	}

	@OnClick(R.id.my_follow_ll)
	private void onClickFans(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("className", MyFansFragment.class.getName());
		bundle.putString("object_id", SharedPreUtils.getString("userId"));
		SubPageActivity.launch(mActivity, bundle);
	}

	@OnClick(R.id.my_shop)
	private void onClickShop(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("className", DrugDetailsFragment.class.getName());
		// The stored user id forms the last path segment of the page URL that DrugDetailsFragment
		// is given.
		bundle.putString("url", "http://app.service-one.example/shop/shopList/uid/"
						+ SharedPreUtils.getString("userId")
						);
		SubPageActivity.launch(mActivity, bundle);
	}

	@OnClick(R.id.my_score_ll)
	private void onClickScore(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("className", DrugDetailsFragment.class.getName());
		bundle.putString("url", "http://app.service-one.example/Shop/myScore/uid/"
				+ SharedPreUtils.getString("userId")
				);
		SubPageActivity.launch(mActivity, bundle);
	}

	@OnClick(R.id.my_share)
	private void onClickAbout(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("className", DrugDetailsFragment.class.getName());
		bundle.putString("url", "http://app.service-one.example/Feedback/aboutUs");
		SubPageActivity.launch(mActivity, bundle);
	}
	@OnClick(R.id.service_personal)
	private void onClickService(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("className", DrugDetailsFragment.class.getName());
		bundle.putString("url", "http://app.service-two.example/eye_yszc");
		SubPageActivity.launch(mActivity, bundle);
	}
	@OnClick(R.id.privacy_personal)
	private void onClickPrivacy(View v) {
		   Bundle bundle = new Bundle();
		   bundle.putString("className", DrugDetailsFragment.class.getName());
		   bundle.putString("url", "http://app.service-two.example/eye_ysqx");
		   SubPageActivity.launch(mActivity, bundle);
	}

	private void showPhotoPop() {
		// A new popup is built only when none is showing. closePopupWindow nulls the field after
		// dismissing, so each opening inflates a fresh layout.
		if (photoPop == null || !photoPop.isShowing()) {
			LayoutInflater mLayoutInfalAder = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInfalAder.inflate(R.layout.photo_pop_layout,
					null);
			View photo = view.findViewById(R.id.photo);
			View gallery = view.findViewById(R.id.gallery_choose);
			View cancelBtn = view.findViewById(R.id.cancel);
			photoPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			// The popup is shown at the bottom of the fragment's root view before the listeners
			// are attached; this works because clicks can only arrive after this method returns.
			photoPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each choice starts its activity first and then dismisses the popup; cancel
					// only dismisses it.
					camera();
					closePopupWindow();
				}
			});
			gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gallery();
					closePopupWindow();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopupWindow();
				}
			});
		}
	}

	private void closePopupWindow() {
		if (photoPop != null && photoPop.isShowing()) {
			photoPop.dismiss();
			photoPop = null;
		}
	}

	/** 从相册中选择 **/
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/** 照相获取图片 **/
	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// The output file is requested only when storage is mounted. The camera branch of
			// onActivityResult checks storage again before it reads that file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Asks a cropping activity for a 1:1 crop scaled to 250 by 250 in JPEG format.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// With return-data set, the cropped image comes back inside the result intent as the
		// "data" extra, and that is where the PHOTO_REQUEST_CUT branch reads it.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/** 判断sdcard是否被挂载 **/
	private boolean hasSdcard() {
		// Only the fully mounted state counts; a read-only mount has a different state value and
		// returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the saved file path under the "url" key and the user id as a form field to
	 * User/uploadUserImage.
	 */
	private void upload(String imgpath) {
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("userid", SharedPreUtils.getString("userId"));
		Map<String, String> uploadMap = new TreeMap<String, String>();
		uploadMap.put("url", imgpath);
		Network.uploadImg("User/uploadUserImage", paramsMap, uploadMap,
				new CallBack1<ImageEntity>() {

					@Override
					public void doSuccess(ImageEntity entity) {
						// Storing the server's image address means the next updataData loads the
						// new face from the network.
						SharedPreUtils.putString("user_face_url",
								entity.getImg());
						WinToast.toast(mActivity, "上传成功！");
						// The local bitmap field, not the server image, is drawn in a circle right
						// away.
						mFace.setImageBitmap(PictureUtils.getCircleBitmap(bitmap));
					}

					@Override
					public void doFailure(DataEntity entity) {
						WinToast.toast(mActivity, entity.getInfo());
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch tests data rather than resultCode; a cancelled pick brings no intent, so
		// crop is skipped.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// The file is rebuilt from PHOTO_FILE_NAME, the same path camera() asked the camera to
			// write to.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
			try {
				// The bitmap is stored in the field before upload, because upload's success
				// callback draws it.
				bitmap = data.getParcelableExtra("data");
				String path = FileUtil.saveFile(mActivity, "temphead.png",
						bitmap);
				upload(path);
				// The delete runs after upload(path) has started. A gallery pick has no camera file.
				// Any exception in this branch is printed and told to the user.
				boolean b = tempFile != null && tempFile.delete();
				System.out.println("delete = " + b);
			} catch (Exception e) {
				e.printStackTrace();
				WinToast.toast(mActivity, "上传失败！");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_personal;
	}

	private void doPostNetwork() {
		// Posts the stored user id to User/unReaded.
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid",
				SharedPreUtils.getString("userId"));
		Network.doPost("User/unReaded", params,
				new CallBack1<PersonalDataEntity>() {

					@Override
					public void doSuccess(PersonalDataEntity entity) {
						fans.setText("粉丝  " + entity.getFans());
						follow.setText("关注  " + entity.getFocus());
						// The score is set as returned, without the label prefix the fan and
						// follow counts get.
						score.setText(entity.getScore());
						SharedPreUtils.putString("user_auth",
								entity.getAuth());
						authStr = entity.getAuth();
						// Auth "0" shows the renzheng drawable and any other value shows
						// renzhenghui. onClickPerson treats "0" and "1" alike, so "1" opens the
						// profile data page but shows the second badge.
						if(authStr.equals("0")){
							auth.setImageResource(R.drawable.renzheng);
						}else{
							auth.setImageResource(R.drawable.renzhenghui);
						}
						// The mention dot shows only for atme "1" and is hidden for every other
						// value.
						if (entity.getAtme().equals("1")) {
							atme_point.setVisibility(View.VISIBLE);
						} else {
							atme_point.setVisibility(View.GONE);
						}
					}

					@Override
					public void doFailure(DataEntity entity) {
						WinToast.toast(mActivity, entity.getInfo());
					}

				});
	}

}
