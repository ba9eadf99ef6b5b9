package com.beldarel.eyesapp;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 此activity用于微博分享后的回调，即重写WBShareCallBackActivity
 */

public class WBShareActivity extends WBShareCallBackActivity {

}
