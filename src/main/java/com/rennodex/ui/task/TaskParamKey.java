/*
 * Keys for a task's parameter map, each carrying a value string. The constants themselves, not
 * their values, are the map keys.
 */
package com.rennodex.ui.task;

public enum TaskParamKey {

    WECHAT_ID("weixinid"),

    WECHAT_TOKEN("wxtoken"),

    WECHAT_NICKNAME("nickName"),

    USER_ID("userId"),

    LOCALID("localId"),

    USER_PAGENUM("pageNum"),

    USER_TOKEN("token"),

    /**
     * Shares the value "nickName" with WECHAT_NICKNAME; the two stay distinct as map keys.
     */
    USER_NICKNAME("nickName"),

    USER_SIGN("sign"),

    USER_BIRTHDAY("birthday"),

    USER_GENDER("gender"),

    USER_AREA("area"),

    STORYID("storyId"),

    LONGITUDE("longitude"),

    LATITUDE("latitude"),

    RADIUS("radius"),

    WECHAT_PICTURE("picture"),

    HOTFOCUSID("hotFocusId"),

    TYPE("type"),

    CONTENT("content"),

    VOTE_NAME_ID("voteNameId"),

    CHOSE("chose"),

    QINIU_VIDEO_PATH("videoPath"),

    /**
     * Its value, "Content", differs from CONTENT's only in case. QiniuUploadTask reads it as the
     * upload's context.
     */
    QINIU_CONTEXT("Content"),

    /**
     * Read by WXTask as the authorization code.
     */
    WECHAT_CODE("code");


    public String value;

    TaskParamKey(String value) {
        this.value = value;
    }

}
