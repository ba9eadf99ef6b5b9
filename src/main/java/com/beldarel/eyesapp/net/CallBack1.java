/*
 * Handles the string responses of xUtils requests. onSuccess parses the whole body into a
 * DataEntity to read its error code. On code 0 it turns the "data" object into the subclass's type
 * argument and calls both doSuccess overloads, then may cache the data string. init reads T from
 * the runtime subclass's generic superclass, so instances must be subclasses that bind T to a
 * concrete class, such as new CallBack1<Foo>() { ... }. The Context constructor adds a progress
 * dialog that onStart shows and that success or failure dismisses. Setting a cache key reads any
 * stored copy at once and hands it to doCache.
 */
package com.beldarel.eyesapp.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.utils.D;
import com.beldarel.eyesapp.utils.JsonUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;

import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

/** 网络请求的返回方法区别类 */
public abstract class CallBack1<T extends DataEntity> extends RequestCallBack<String> {
    /**
     * The resolved class of T. It stays null when the subclass leaves T unbound or binds it to a
     * type variable or another parameterized type; then onSuccess skips doSuccess(T).
     */
    private Class<?> class1;
    private String   responseText;
    /**
     * Set by setCacheKey and cleared after one write in saveCacheStr, so one key setting stores at
     * most one successful response.
     */
    private boolean  saveCache = false;
    private String   cacheKey;
    /**
     * Created only by the Context constructor with a non-null context; with any other constructor
     * it stays null and the show/dismiss calls do nothing.
     */
    private ProgressDialog mDialog;  //对话框

    public CallBack1() {
        init();
    }

    public CallBack1(Context context) {
        init();
        if (context != null) {
            mDialog = new ProgressDialog(context);
            mDialog.setMessage("加载中...");
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * init must run before setCacheKey, because setCacheKey reads the cache immediately and
     * getCache passes class1 to the parser.
     */
    public CallBack1(String cacheKey) {
        init();
        setCacheKey(cacheKey);
    }

    /**
     * The empty catch absorbs the ClassCastException thrown when the superclass is not
     * parameterized (a raw subclass) or its argument is not a plain Class, leaving class1 null.
     */
    private void init() {
        try {
            //获取当前new的对象的泛型的父类类型
            ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
            //获取第一个类型参数的真实类型
            class1 = (Class<?>) pt.getActualTypeArguments()[0];
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        dismissProgress();
        responseText = response.result;
        D.debug("onSuccess:" + responseText);
        DataEntity data = new DataEntity();
        JSONObject dataObj;
        String dataSrt;
        try {
            // The body must parse as a JSON object. Any parse or Gson error goes to doFailure with
            // an empty DataEntity and skips every success callback.
            JSONObject responseObj = new JSONObject(responseText); //能不能转为JSONObject
            data = new Gson().fromJson(responseObj.toString(), DataEntity.class);  //把json字符串变成对象
            dataObj = responseObj.optJSONObject("data");
            // Holds "" when "data" is missing or is not an object. An array there also yields "",
            // because optJSONObject returns null for it.
            dataSrt = dataObj == null ? "" : dataObj.toString();  //该字符串为data="{......}"之中的内容
        } catch (Exception e) {
            e.printStackTrace();
            D.debug(e.getMessage());
            doFailure(data);
            return;
        }
        //对象的错误信息code
        if (data.getError_code() == 0) {
            T entity = null;
            if (class1 != null) {  //这个是成功的回调
                try {
                    // Gson returns null for "" and entity stays null on a syntax error, so
                    // doSuccess(T) must accept null.
                    entity = (T) new Gson().fromJson(dataSrt, class1);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    D.debugE(e.getMessage());
                }
                doSuccess(entity);
            } else {
                D.debug("class1 is null,deal json data");
            }
            //因为dataObj可能被用下标取值，所以也得需要回调的
            doSuccess(dataObj);

            //保存缓存
            saveCacheStr(dataSrt);
        } else if (data.getError_code() == 200) {  //错误码code=200
            Log.e("networkError", data.getInfo());
        } else {
            doFailure(data);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (error != null) {
            D.debug("onFailure:" + error.getExceptionCode() + error.getMessage() + msg);
        } else {
            D.debug("onFailure:" + msg);
        }
        dismissProgress();
        DataEntity errorEntity = new DataEntity();
        // Transport failures carry only this fixed message; the error code stays at whatever
        // DataEntity's constructor sets.
        errorEntity.setInfo("服务器连接异常，请稍后重试");
        doFailure(errorEntity);
    }

    /**
     * 是否显示加载对话框
     * @return true 为显示
     */
    public boolean showLoading() {
        // Override to return false to keep the dialog hidden; dismissProgress is still called and
        // is harmless on a dialog that never showed.
        return true;
    }

    private void showProgress() {
        if (mDialog != null && showLoading()) mDialog.show();
    }

    private void dismissProgress() {
        if (mDialog != null) mDialog.dismiss();
    }

    /**成功后利用解析的数据回调
     * 需要详细解析的的时候去实现
     * @param data
     */
    public abstract void doSuccess(T data);

    public void doSuccess(JSONObject data) {  //子类没实现，不回调
    }

    /**失败后的回调
     * 错误码为200时不回调
     */
    public abstract void doFailure(DataEntity data);

    /**没有网络的时候回调
     */
    public void onNetError() {  //回调，道理上讲子类应该要实现
    }

    /** 根据键值setCache设置保存key
     * @param cache
     */
    public void setCacheKey(String cache) {
        this.cacheKey = cache;
        this.saveCache = true;
        // Loads and delivers any cached value right away, inside this call, so doCache can run
        // during construction when the String constructor is used.
        getCache();
    }

    /** 缓存标志位
     * @param b true 保存缓存
     */
    public void saveCache(boolean b) {
        this.saveCache = b;
    }

    /** 保存缓存数据
     * @param dataJsonStr 成功反应的json字符串
     */
    public void saveCacheStr(String dataJsonStr) {
        // Writes only while the flag is set and the key is non-blank; clearing the flag stops
        // later responses on this callback from overwriting the entry.
        if (saveCache && !Utils.isBlank(cacheKey)) {
            D.debug("do Cache");
            SharedPreUtils.putString(cacheKey, dataJsonStr);
            saveCache = false;
        }
    }

    /** 获取缓存的值，得到字符串，去进行回调
     */
    private void getCache() {
        if (!Utils.isBlank(cacheKey)) {
            String cached = SharedPreUtils.getString(cacheKey);
            D.debug("Cache:" + cached);
            if (!Utils.isBlank(cached)) {
                // A blank or missing entry produces no doCache call.
                doCache((T) JsonUtils.parseDataEntityFromJson(cached, class1));
            }
        }
    }

    /**得到缓存的数据之后，有时候会想刷新页面，再去回调
     * @param cache
     */
    public void doCache(T cache) {
    }
}
