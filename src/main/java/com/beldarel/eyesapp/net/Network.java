/*
 * Static helpers for the app's HTTP API. Every request URL is DEFAULT_HOST followed directly by a
 * relative method path. getRequestUrl adds the common client fields to a parameter map, signs them
 * with an MD5 digest and encodes them into a query string. The send methods post through xUtils
 * HttpUtils in three forms: multipart fields and files, a raw JSON body, or caller-built
 * RequestParams. Each send method first checks Wi-Fi and mobile connectivity and returns without
 * sending when neither is up. Of these, only doPost tells a CallBack1 through onNetError; the
 * others show a toast and never touch the callback.
 */
package com.beldarel.eyesapp.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.utils.D;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.SystemInfo;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

public class Network {

    /**
     * Method paths are appended straight after this host, so it has to end with '/'. The system
     * property "eyesapp.host" points it at another server, such as the stub server on this machine.
     */
    public static final String DEFAULT_HOST = System.getProperty("eyesapp.host", "https://app.example/");
    /**
     * In milliseconds. It is used only as the HTTP cache expiry in doPost.
     */
    public static final int TIME_OUT = 10000;//10秒
    public static final int RESOUT_OK = 200;


    /**
     * Wrapped around both ends of the concatenated key/value text before hashing in
     * getApiSignCode, so client and server must share the same value for digests to match.
     */
    private final static String  APP_SECRET  = "YOUR_APP_SECRET";
    /**
     * Sent to the server as the "apiVersion" field on every signed request.
     */
    private final static String  API_VERSION = "1.0.0";


    public static final int PAGE_RANGE     = 10;
    public static final int PAGE_RANGE_MAX = 200;

    /*********************
     * 检查网络情况
     * @param context 上下文
     * */
    public static boolean isNetConnected(Context context) {
        // Only the Wi-Fi and mobile types are checked, so a device connected solely through
        // another transport is treated here as offline.
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo internetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //没有对应网络类型的设备上返回null
        return (networkInfo != null && networkInfo.isConnected())
                || (internetInfo != null && internetInfo.isConnected());//检查是否已经连接到因特网。
    }


    /*********************
     * 根据参数获取签名
     * */
    public static String getApiSignCode(Map<String, String> params) {
        // Mutates the caller's map: the common client fields are written into it before hashing.
        // getRequestUrl depends on this so those fields also appear in the query string. A null
        // map adds nothing and yields null.
        if (params != null) {
            params.put("clientVersion", Utils.getVersionName());
            params.put("clientSource", "android");
            params.put("apiVersion", API_VERSION);
            params.put("token", SystemInfo.getDeviceId(EYESApplication.getInstance()));//设备标识
            // A millisecond timestamp, so two signatures over otherwise equal parameters differ.
            // It also overwrites any "t" the caller supplied.
            params.put("t", System.currentTimeMillis() + "");
            // Falls back to the literal "???" when no city has been stored.
            params.put("cityName", SharedPreUtils.getString("city_name","???"));

            // sid, accessToken and userId are added only when a non-blank value is stored. A
            // signed-out device therefore omits them instead of sending empty strings.
            String id = SharedPreUtils.getString("sid");
            if (Utils.isNotBlank(id)) {
                params.put("sid", id);
            }
            id = SharedPreUtils.getString("accessToken");
            if (Utils.isNotBlank(id)) {
                params.put("accessToken", id);
            }
            id = SharedPreUtils.getString("userId");
            if (Utils.isNotBlank(id)) {
                params.put("userId", id);
            }
            // Builds SECRET + key1 + value1 + key2 + value2 ... + SECRET in the map's iteration
            // order. For example, a LinkedHashMap holding a=1 then b=2 (before the common fields)
            // starts "SECRETa1b2". A HashMap gives no fixed order, so the server must rebuild the
            // string in the same order the query carries.
            StringBuilder accum = new StringBuilder();
            Set<Map.Entry<String, String>> pairs = params.entrySet();
            accum.append(APP_SECRET);
            for (Map.Entry<String, String> pair : pairs) {
                accum.append(pair.getKey());
                accum.append(pair.getValue());
            }
            accum.append(APP_SECRET);
            return MD5Util.getMD5String(accum.toString());  //计算MD5摘要
        }
        return null;
    }

    /*********************
     * 得到请求的url
     * */
    public static String getRequestUrl(String method, Map<String, String> params) {
        StringBuilder url = new StringBuilder();
        url.append(DEFAULT_HOST).append(method);
        if (params != null) {
            // Must run before the query loop. It inserts the common fields that the loop then
            // encodes, and it fixes the order that the digest and the query share.
            String digest = getApiSignCode(params);
            StringBuilder apiParams = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            try {
                // A non-null map always gets at least the common fields from getApiSignCode, so
                // the query after "?" is never empty.
                url.append("?");
                while (iterator.hasNext()) {
                    Map.Entry<String, String> pair = iterator.next();
                    // Keys and values are form-encoded as UTF-8, so a space becomes '+' and '&'
                    // becomes %26. The digest, by contrast, was computed over the raw unencoded
                    // values.
                    apiParams.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=');
                    apiParams.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    if (iterator.hasNext()) {
                        apiParams.append('&');
                    }
                }
                url.append(apiParams.toString());
                // The digest is not in the map. It is appended last as "digest=<hex>" and is not
                // itself part of the signed text.
                if (Utils.isNotBlank(digest)) {
                    url.append('&').append("digest").append('=').append(digest);
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available on Java platforms, so this branch would only leave a
                // partial query behind.
                e.printStackTrace();
            }
        }
        D.debug("URL:" + url.toString());
        return url.toString();
    }


    /************************
     * 一个图的post请求
     * @param method  最后的方法
     * @param text  正文
     * @param file  多个文件
     * @param back  回调
     * */
    public static void uploadImg(String method, Map<String, String> text, Map<String, String> file, final RequestCallBack<String> back) {
        // When offline the callback gets no call at all, so a CallBack1 passed here never sees
        // onStart, onNetError or doFailure.
        if (!isNetConnected(EYESApplication.getInstance())) {
            /** 这里不能调用back的方法 */
            Toast.makeText(EYESApplication.getInstance(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike getRequestUrl, no digest or common client fields are added; only the caller's
        // text and file entries are sent.
        final RequestParams params = new RequestParams("UTF-8");
        if (text != null) {
            Iterator<Map.Entry<String, String>> iteratorText = text.entrySet().iterator();
            while (iteratorText.hasNext()) {
                Map.Entry<String, String> entry = iteratorText.next();
                params.addBodyParameter(entry.getKey(), entry.getValue());
                D.debug("" + entry.getKey() + ": " + entry.getValue());
            }
        }
        if (file != null) {
            Iterator<Map.Entry<String, String>> iteratorImg = file.entrySet().iterator();
            while (iteratorImg.hasNext()) {
                Map.Entry<String, String> entry = iteratorImg.next();
                // Each value in the file map is a local file path. It becomes a File body part
                // under its key, with no check that the file exists.
                params.addBodyParameter(entry.getKey(), new File(entry.getValue()));
                D.debug("" + entry.getKey() + ": " + entry.getValue());
            }
        }
        HttpUtils httpUtils = new HttpUtils();
        // 1000 * 60 * 5 = 300000 ms, so both the connect and the socket timeout are five minutes.
        httpUtils.configTimeout(1000 * 60 * 5);
        //设置请求超时时间
        httpUtils.configSoTimeout(1000 * 60 * 5);
        String url = DEFAULT_HOST + method;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, back);
    }


    /** post请求，去除工具类中多余的指定属性的代码
     * @param context  视图上下文
     * @param method   请求方法名,配置好的服务端的方法名，相对路径
     * @param jsonObject  json的参数对象
     * @param back     回调
     */
    public static void postNetwork(Context context, String method, JsonObject jsonObject, RequestCallBack<String> back) {
        // jsonObject must be non-null; its toString() output becomes the request body unchanged.
        postNetwork(context, method, jsonObject.toString(), back);
    }


    /** post请求，去除工具类中多余的指定属性的代码
     * @param context  视图上下文
     * @param method   请求方法名,配置好的服务端的方法名，相对路径
     * @param jsonStr  json的字符串
     * @param back     回调
     */
    public static void postNetwork(Context context, String method, String jsonStr, RequestCallBack<String> back) {
        // The check uses the passed context rather than the application instance, and offline it
        // only shows a toast.
        if (!isNetConnected(context)) {
            /** 这里不能调用back的方法 */
            Toast.makeText(context, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("paramter2", "");

        Log.e("post_jsonStr:",jsonStr);
        try {
            // The JSON string is sent as the whole UTF-8 request body with content type
            // application/json. Nothing here signs it or adds the common client fields.
            params.setBodyEntity(new StringEntity(jsonStr,"UTF-8"));
            params.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            D.debug("post_params:UnsupportedEncodingException");
            // On an encoding failure nothing is sent and the callback is never called.
            return;
        }
        String url = DEFAULT_HOST + method;  //服务端方法名拼接到主机地址后得到完整URL
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, back);
    }

    /** 最原始的
     *  最底层的方法
     * @param url_suffix
     * @param params  通过params存放约定的参数信息
     * @param back rquestback 用于捕获成功和失败的接口
     */
    public static void doPost(String url_suffix, RequestParams params, RequestCallBack<String> back) {
        // Here the offline path does notify the callback, but only when it is a CallBack1; other
        // RequestCallBack types just get the toast.
        if (!isNetConnected(EYESApplication.getInstance())) {
            WinToast.toast(EYESApplication.getInstance(), "网络未连接，请检查网络");
            if (back instanceof CallBack1) ((CallBack1) back).onNetError();
            return;
        }
        //设置StrictMode
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        // Replaces the process-wide VM policy on every call. penaltyDeath ends the process when a
        // leaked SQLite object is detected, not just this request.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
        HttpUtils httpUtils = new HttpUtils();
        // TIME_OUT (10000 ms) sets how long this HttpUtils keeps cached responses. It is separate
        // from the five-minute connect and socket timeouts set next.
        httpUtils.configCurrentHttpCacheExpiry(TIME_OUT);
        //设置请求超时时间
        httpUtils.configTimeout(1000 * 60 * 5);
        httpUtils.configSoTimeout(1000 * 60 * 5);
        // The caller's RequestParams are sent as given; doPost adds no signature or common fields.
        String url = DEFAULT_HOST + url_suffix;  //服务端方法名拼接到主机地址后得到完整URL
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, back);
    }

    /************************
     * 登录注册部分
     */
    public static final String USER_LOGIN =     "User/login";         //登录
    /**
     * These endpoint constants are relative paths. Every send method and getRequestUrl appends
     * them to DEFAULT_HOST exactly as written, with no separator added or removed.
     */
    public static final String USER_REGISTER =  "User/register";      //注册
    public static final String FIND_PASSWORD =  "User/findPassword";  //重置密码第一步 输入手机
    public static final String FIND_CHECKPASS = "User/checkPass";     //重置密码第二步 验证SMS
    public static final String FIND_UPDATEPASS ="User/updatePass";    //重置密码第三步 输入密码
    public static final String USER_GETCODE =   "User/getCode";       //发送验证码

    /************************
     * 其它部分
     */
    public static final String OTHER_STARTPAGE =         "Other/startPage" ;        //闪屏页
    public static final String OTHER_SHARESCORE =        "Other/shareScore";        //分享成功加分接口
    public static final String OTHER_MONTHLIST =         "Other/monthList";         //月会议列表
    public static final String OTHER_DAYLYLIST =         "Other/dailyList";         //日会议
    /** 提醒闹钟接口 */
    public static final String OTHER_SETREMIND   =       "Other/setRemind";         //设置当天的提醒
    public static final String OTHER_SAVEREMINDINFO =    "Other/saveRemindInfo";    //保存提醒的内容
    public static final String OTHER_GETREMINDINFO  =    "Other/getRemindInfo";     //获取提醒的内容详情


    /************************
     * 文章接口
     */
    public static final String ARTICLE_SLIDEDETAIL = "Article/slideDetail";  //文章页轮播图
    public static final String ARTICLE_SHORTLIST =    "Article/shortList";    //slide下分页列表接口
    public static final String ARTICLE_ARTICLELIST =  "Article/articleList";  //分页列表接口
    public static final String ARTICLE_INDEX =        "Article/index";        //文章首页
    public static final String ARTICLE_DETAIL =       "Article/articleDetail";//文章内容页

    /************************
     * 评论接口
     */
    public static final String COMMENT_ADDCOMMENT =   "Comment/addComment";   //添加评论
    public static final String COMMENT_COMMENTLIST =  "Comment/commentList";  //评论列表

    /************************
     * 用户部分
     */
    public static final String USER_UNREADED =      "User/unReaded";        //消息总数接口
    public static final String USER_UPDATEUSERINFO= "User/updateUserInfo";  //修改个人简介，头像
    public static final String USER_UPLOADUSERIMAGE="User/uploadUserImage"; //上传用户头像
    public static final String USER_UPLOADZSIMAGE = "User/uploadZsImage";
    public static final String USER_GETUSERINFO =   "User/getUserInfo";     //获取个人信息接口
    /**
     * This path and the others that start with '/' are concatenated as they stand after
     * DEFAULT_HOST, which already ends in '/'.
     */
    public static final String USER_RECOMMEND=      "/User/myRecommend";    //推荐的专家
    public static final String USER_MYFANS    =     "/User/myFans";         //我的粉丝
    public static final String USER_MYFOCUS   =     "/User/myFocus";        //我的关注
    public static final String USER_MYINTRO   =     "/User/myIntro";        //专家介绍
    public static final String USER_DOFOCUS   =     "/User/doFocus";        //加关注
    public static final String USER_HOMEPAGE  =     "/User/homePage";
    public static final String USER_MYDYNAMIC =     "/User/myDynamic";

    /************************
     * 会议部分
     */
     public static final String MEETING_FIELDSLIST =   "Meeting/fieldsList";  //专业领域列表
     public static final String MEETING_INDEX =        "Meeting/index";  //会议首页
     public static final String MEETING_MEETINGLIST =  "Meeting/meetingList"; //会议列表
     public static final String MEETING_CASEGROUP =    "Meeting/caseGroup";   //会议病例讨论
     public static final String MEETING_BLTLLIST =     "Meeting/bltlList";    //多学科解读列表
     public static final String MEETING_NEWHOSPITAL =  "Meeting/newHospital"; //标准化医院
     public static final String MEETING_HOSPITALLIST = "Meeting/hospitalList";//医院列表
     public static final String MEETING_CITYLIST =     "Meeting/cityList";    //城市列表
     public static final String MEETING_PROVICELIST =  "Meeting/proviceList"; //省份列表
     public static final String MEETING_DUTYLIST =     "Meeting/dutyList";    //职称列表
     public static final String MEETING_SPECIALLIST =  "Meeting/specialList"; //专业领域列表

    /************************
     * 反馈接口
     */
    public static final String FEEDBACK_UPDATE =     "Feedback/update";  // 更新接口
    public static final String FEEDBACK_ADD    =     "Feedback/add";     // 添加反馈
    public static final String FEEDBACK_ABOUTUS =    "Feedback/aboutUs"; // 关于我们
    public static final String FEEDBACK_DEAL =       "/Feedback/deal";   // 处理反馈列表
    /************************
     * 消息接口
     */
    public static final String MESSAGE_MESSAGELIST = "Message/messageList" ;  // 通知列表接口

    /************************
     * 收藏接口
     */
    public static final String COLLECTION_DOCOLLECTION=     "Collection/doCollection";     // 收藏
    public static final String COLLECTION_DELETECOLLECTION= "Collection/deleteCollection"; // 删除病例、文章
    public static final String COLLECTION_COLLECTIONLIST     ="Collection/collectionList"; // 病例收藏列表
    /************************
     * 搜索部分
     */
    public static final String SEARCH_SEARCH = "Search/search"; // 搜索
    /************************
     * 手术部分
     */
    public static final String OPERATION_OPERATIONLIST =  "Operation/operationList" ; // 外科详细列表
    public static final String OPERATION_DETAIL =         "Operation/detail";         // 外科详细信息
    public static final String OPERATION_OPERATIONGROUP =  "Operation/operationGroup";// 外科讨论

    /************************
     * 讲座部分
     */
    public static final String LECTURE_LECTURELIST =  "Lecture/lectureList";// 讲座列表
    public static final String LECTURE_INNERLIST =  "Lecture/innerList";    // 讲座内页列表
    public static final String LECTURE_DETAIL =  "Lecture/detail";          // 讲座详情
    /************************
     * 药物部分
     */
    public static final String TOOLS_DRUGLIST =  "Tools/drugList";          // 药物列表
    public static final String TOOLS_DRUGTYPELIST =  "Tools/drugTypeList";  // 药物类型
    public static final String TOOLS_DRUGDETAIL =  "Tools/drugDetail";      // 药物详情
    /************************
     * 病例部分
     */
    public static final String CASE_MYCASE =  "Case/myCase";               // 我的病例
    public static final String CASE_DETAIL =  "Case/detail";               // 病历详情
    public static final String CASE_CASELIST =  "Case/caseList";           // 病例列表
    public static final String CASE_GETPICTURE =  "Case/getPicture";       // 根据病例查询照片
    public static final String CASE_GETADDINFO =  "Case/getAddInfo";       // 根据病例查询附加信息
    public static final String CASE_SEARCH =  "Case/search";               // 病例搜索
    public static final String CASE_DELETE =  "Case/delete";               // 删除病例
    public static final String CASE_MYINVITE =  "Case/myInvite";           // 我的讨论邀请
    public static final String CASE_RECOMMEND =  "Case/recommend";         // 讨论邀请下 介绍的机构
    public static final String CASE_NEWCASE =  "Case/newCase";             // 创建新病例
    public static final String CASE_GETBASEINFO =  "Case/getBaseInfo";     // 获取病例相关信息
    public static final String CASE_SAVEINFO =  "/Case/saveInfo";            // 保存 病例相关信息
    public static final String CASE_SAVEIMG =  "/Case/saveImg";              // 保存图片
    public static final String CASE_UPLOADIMAGE =  "Case/uploadImage";      // 上传图片接口
    /************************
     * 图片部分
     */
    public static final String PHOTO_SHOOTLIST =  "/Photo/shootList";       // 获取出照片列表
    public static final String PHOTO_SHOOTDETAIL =  "/Photo/shootDetail";       // 照片详情

    /************************
     * 商城部分 shop/shopList/uid/$uid
     */
    public static final String SHOP_SHOPLIST_UID =  "shop/shopList/uid/";  // shop/shopList/uid/$uid
    /**
     * The user id is appended after the trailing slash by the caller. For example,
     * SHOP_MYSCORE_UID + "7" gives "Shop/myScore/uid/7", and the send method then prefixes
     * DEFAULT_HOST.
     */
    public static final String SHOP_MYSCORE_UID =  "Shop/myScore/uid/";    // Shop/myScore/uid/$uid  子接口


    /************************
     * 调用首页部分
     */
    public static final String LIST_CAR_URL =  "index/index";        // 首页的数据

}
