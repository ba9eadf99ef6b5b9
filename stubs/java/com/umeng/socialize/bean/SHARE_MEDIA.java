// Stand-in for Umeng social share's SHARE_MEDIA, which no registry serves: the share platforms
// the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, EMAIL
}
