/*
 * Hosts a full-screen ViewPager in which page 1 is the camera page. Selecting page 1 hides the
 * status bar and, after 200 ms, starts and locks the adapter's camera. Leaving it stops and
 * unlocks the camera and schedules the system UI to come back. Notification intents open page 2,
 * both at launch and when one reaches a running instance; the second case also posts a
 * HotFocusUpdateEvent. A recorded video returned with request code 1 is handed to a QINIU_UPLOAD
 * task, and the dialogs reach the activity through StoryModifyInterface to publish a story to a
 * hot focus or to request deletion. Task results arrive through TaskCallback and become EventBus
 * events or toasts.
 */
package com.rennodex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rennodex.ui.adapter.VfocusMeViewPageAdapter;
import com.rennodex.ui.event.HotFocusUpdateEvent;
import com.rennodex.ui.event.MyStoryUpdateEvent;
import com.rennodex.ui.event.RemoveConfireEvent;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.task.TaskCallback;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.SystemUiHider;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.VfocusMeViewPager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen activity that shows and hides the system UI (i.e. status bar and
 * navigation/system bar).
 *
 * @see SystemUiHider
 */
public class MainActivity extends AppCompatActivity implements StoryModifyInterface, TaskCallback{

    private VfocusMeViewPager viewPager;
    SystemUiHider systemUiHider;
    VfocusMeViewPageAdapter pagerAdapter;
    /**
     * Runs the 200 ms camera start and stop steps posted on page changes; delayHandler runs the
     * one-second system UI hide and show steps.
     */
    Handler handler = new Handler();
    Handler delayHandler = new Handler();

    /**
     * Posted by scheduleHide: lays the content out full screen and hides the status bar in
     * low-profile mode.
     */
    Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        }
    };

    /**
     * Posted by scheduleShow; brings the system UI back through the SystemUiHider made at the end
     * of onCreate.
     */
    Runnable showUiRunnable = new Runnable() {
        @Override
        public void run() {
            systemUiHider.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A notification launch with no saved user is sent to the notification loading activity,
        // and this activity is finished.
        if(isNotificationIntent(getIntent())){
            if(Util.loadUser(this) == null){
                ActivityLauncher.launch(this,ActivityType.NOTIFICATION_LOADING_ACTIVITY);
                finish();
            }
        }
        viewPager = (VfocusMeViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new VfocusMeViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page but the camera page clears all UI flags at once, schedules
                // showUiRunnable for one second later and releases the camera after 200 ms. Page 1
                // hides the status bar and takes the camera after the same delay.
                if(position != 1){
                    getWindow().getDecorView().setSystemUiVisibility(0);
                    scheduleShow();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.stopCameraPreview();
                            pagerAdapter.unlockCamera();

                        }
                    },200);

                }else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.startCameraPreview();
                            pagerAdapter.lockCamera();
                        }
                    },200);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // showUiRunnable calls this hider, so it has to be set before any scheduled show runs.
        systemUiHider = SystemUiHider.create(this, viewPager, 6);
        systemUiHider.setup();

    }

    /**
     * Restarts the one-second countdown: a pending hide is removed first, so several quick calls
     * hide only once, one second after the last call.
     */
    public void scheduleHide(){
        delayHandler.removeCallbacks(hideUiRunnable);
        delayHandler.postDelayed(hideUiRunnable, 1000);
    }

    /**
     * Removes any pending hide before posting the show, so moving off the camera page cancels a
     * hide scheduled just before it.
     */
    public void scheduleShow(){
        delayHandler.removeCallbacks(hideUiRunnable);
        delayHandler.postDelayed(showUiRunnable, 1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Notification launches open on page 2. Everything else opens on the camera page. The
        // system UI is then hidden after one second.
        if(isNotificationIntent(getIntent())){
            viewPager.setCurrentItem(2);
        }else {
            viewPager.setCurrentItem(1);
        }


        scheduleHide();
    }
    
    /**
     * Calling equals on the constant action means an intent with a null action gives false, not an
     * exception.
     */
    private boolean isNotificationIntent(Intent intent){
    	return ActivityType.NOTIFICATION_MAIN_ACTIVITY.action.equals(intent.getAction());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries a recorded video: "path" is its file and
        // "selectedPage" is the page to return to. A missing page reads as -1, and then nothing is
        // uploaded.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                if(data == null){
                    return;
                }

                String filePath = data.getStringExtra("path");
                int pageIndex = data.getIntExtra("selectedPage",-1);

                if(pageIndex != -1){
                    // Goes back to the chosen page without animation and frees the camera before
                    // the upload starts; the page only changes if the index passes the child-count
                    // check.
                    setCurrentPageSmooth(pageIndex,false);
                    pagerAdapter.unlockCamera();
                    
                    //开始视频上传过程
                    User user = Util.loadUser(this);

                    // The upload gets the saved user's id, the file path and a fixed text as
                    // context; its outcome returns to onSuccess or onError as QINIU_UPLOAD.
                    Map<TaskParamKey,Object> params = new HashMap<>();
                    params.put(TaskParamKey.USER_ID,user.getUserId());
                    params.put(TaskParamKey.QINIU_VIDEO_PATH,filePath);
                    params.put(TaskParamKey.QINIU_CONTEXT,"北岭有燕，羽若雪兮");

                    TaskFactory.createTask(TaskIdEnum.QINIU_UPLOAD,params,this).execute();
                }
            }
        }
    }

    /**
     * Moves only when index is below the pager's child view count, which is not the adapter's page
     * count. For example, with 3 attached children, index 3 is ignored.
     */
    public void setCurrentPageSafely(int index){
        if(viewPager.getChildCount() > index){
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Same child-count check as setCurrentPageSafely; smoothScroll chooses whether the move is
     * animated.
     */
    public void setCurrentPageSmooth(int index,boolean smoothScroll){
        if(viewPager.getChildCount() > index){
            viewPager.setCurrentItem(index,smoothScroll);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first back press (repeat count 0) pops the framework FragmentManager's back stack
	    // when it has entries and consumes the key. The support manager given to the pager adapter
	    // is not checked here.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
	    	if(getFragmentManager().getBackStackEntryCount() > 0){
	    		getFragmentManager().popBackStack();
	    		return true;
	    	}
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onSuccess(TaskIdEnum taskId, Serializable result) {
        // A finished upload and a published story both post a MyStoryUpdateEvent marked updated on
        // the default EventBus; other task ids are ignored.
        if(taskId == TaskIdEnum.QINIU_UPLOAD){
            //视频七牛上传成功
            MyStoryUpdateEvent event = new MyStoryUpdateEvent();
            event.setUpdated(true);
            EventBus.getDefault().post(event);
            //发布成功
        }else if(taskId == TaskIdEnum.PUBLISH_MY_STORY){
            MyStoryUpdateEvent event = new MyStoryUpdateEvent();
            event.setUpdated(true);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onError(TaskIdEnum taskId, int errorCode, String errorMsg) {
        // An upload failure shows a fixed string resource, while a publish failure shows the
        // task's own message; other tasks show nothing.
        if(taskId == TaskIdEnum.QINIU_UPLOAD){
            //视频传到七牛失败提示
            Toast.makeText(this,R.string.qiniu_error,Toast.LENGTH_LONG).show();

        }else if(taskId == TaskIdEnum.PUBLISH_MY_STORY){
            Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void updateStoryAt(int hotFocusId, int storyId) {
        User user = Util.getUser();
        int userId = user.getUserId();
        String token = user.getToken();

        Map<TaskParamKey,Object> params = new HashMap<TaskParamKey, Object>();
        params.put(TaskParamKey.HOTFOCUSID,hotFocusId);
        params.put(TaskParamKey.STORYID,storyId);
        params.put(TaskParamKey.USER_ID,userId);
        params.put(TaskParamKey.USER_TOKEN,token);

        //创建PUBLISH_MY_STORY execute 任务
        TaskFactory.createTask(TaskIdEnum.PUBLISH_MY_STORY,params,this).execute();
    }

    @Override
    public void deleteStory() {
        //触发删除事件
        RemoveConfireEvent event = new RemoveConfireEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * A notification intent arriving at a running instance jumps to page 2 and asks hot focus views
     * to refresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(isNotificationIntent(intent)){
            viewPager.setCurrentItem(2);
            HotFocusUpdateEvent event = new HotFocusUpdateEvent();
            event.setUpdated(true);
            EventBus.getDefault().post(event);
        }
    }
}
