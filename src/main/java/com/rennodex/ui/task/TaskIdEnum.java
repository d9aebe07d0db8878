package com.rennodex.ui.task;

/**
 * AsyncTask uses code as Message.what, so each code must be unique and never -1 (ERROR). taskClass
 * is resolved in this package, and jsonClass in the package of com.rennodex.ui.http.json.JSONObject;
 * both must match class names exactly.
 */
public enum  TaskIdEnum {

	USER_LOGIN(10001, "SimpleHttpTask", "LoginJSONObject", "user/login"),

	USER_REGIST(10002, "SimpleHttpTask", "RegistJSONObject", "user/regist"),

	DELETE_STORY(10003, "SimpleHttpTask", "StoryOprationJSONObject", "/deleteMyStory"),

	GET_HOTFOCUSLIST(10004, "SimpleHttpTask", "HotFocusJSONObject", "/getHotFocusList"),

    GET_STORYSBYHOTFOCUS(10005, "SimpleHttpTask", "StorysByHotFocusJSONObeject", "/getStorysByHotFocus"),

    CHECK_UPDATE(10006, "SimpleHttpTask", "CheckUpdateJsonObject", "/checkUpdate"),

    GET_MY_STORY(10007, "SimpleHttpTask", "MyStoryJSONObject", "/user/getMyStory"),

    SEND_FEEDBACK(10008, "SimpleHttpTask", "JSONObject", "/user/feedback"),

    PUBLISH_MY_STORY(10009, "SimpleHttpTask", "StoryOprationJSONObject", "/updateMyStory"),

    VOTE(10010, "SimpleHttpTask", "JSONObject", "/vote"),

    GET_VOTE_INFO(10011, "SimpleHttpTask", "VoteInfoJSONObject", "/refreshVote"),

    /**
     * "null" is the literal string, not a null reference.
     */
    QINIU_UPLOAD(11001, "QiniuUploadTask", "StoryOprationJSONObject", "null"),

    GET_WECHAT_USER(12001, "WXTask", "WXUser", "null");

	public int code;

	public String taskClass;

	public String jsonClass;

    public String nameSpace;

	TaskIdEnum(int code, String taskClass, String jsonClass, String nameSpace) {
		this.code = code;
		this.taskClass = taskClass;
		this.jsonClass = jsonClass;
        this.nameSpace = nameSpace;
	}
}
