// Stand-in for Umeng social share's WBShareCallBackActivity (Weibo share callback), which no
// registry serves: a plain Activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
