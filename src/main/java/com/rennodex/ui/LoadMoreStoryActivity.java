/*
 * Shows the signed-in user's own stories in a lazily loaded list, fetched one page at a time from
 * the GET_MY_STORY task. The view's load-more callback starts each request, using the smallest
 * story id seen so far as the cursor. Each returned page is sorted newest first and appended. A
 * click opens the story in a fragment. A long click opens a dialog that republishes the story
 * under a hot-focus item through updateStoryAt. Deleting records the row position, shows a
 * confirmation dialog, and later sends a DELETE_STORY request for that row. All task results come
 * back to onSuccess or onError, which route them by task id.
 */
package com.rennodex.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennodex.ui.adapter.MyStoryAdapter;
import com.rennodex.ui.event.MyStoryUpdateEvent;
import com.rennodex.ui.event.RemoveConfireEvent;
import com.rennodex.ui.http.json.HotFocusItem;
import com.rennodex.ui.http.json.MyStoryJSONObject;
import com.rennodex.ui.http.json.StoryItem;
import com.rennodex.ui.http.json.StoryOprationJSONObject;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.task.TaskCallback;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.LazyLoadRecyclerView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadMoreStoryActivity extends AppCompatActivity implements StoryModifyInterface, MyStoryAdapter.OnStoryHandle, TaskCallback, LazyLoadRecyclerView.OnLoadMore {

    private MyStoryAdapter adapter;
    private LazyLoadRecyclerView recyclerView;
    /**
     * This is the paging cursor. -1 means no page has loaded yet, and only positive values are
     * sent, so the first request has no LOCALID.
     */
    private int lastStoryId = -1;
    private ImageView backButton;
    private User user;
    /**
     * Set by onStoryDeleteClick and read by both deleteStory and handleDeleteResult. -1 means no
     * row has been chosen.
     */
    private int pendingRemovePosition = -1;
    private List<HotFocusItem> hotList;

    protected User getCurrentUser() {
        return Util.getUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_more_story);
        recyclerView = (LazyLoadRecyclerView) findViewById(R.id.recycler_view);
        adapter = new MyStoryAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnStoryHandle(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        user = getCurrentUser();
        recyclerView.setOnLoadMore(this);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadMoreStoryActivity.this.finish();
            }
        });
        // This is an unchecked cast of the extra. If the extra is absent, the list is null and is
        // passed to the dialog as it is.
        hotList = (List<HotFocusItem>) getIntent().getSerializableExtra("hotList");
    }

    @Override
    public void onSuccess(TaskIdEnum taskId, Serializable result) {

        // Routing is by task id. Every id other than PUBLISH_MY_STORY and DELETE_STORY falls
        // through to the page-result branch.
        if (taskId == TaskIdEnum.PUBLISH_MY_STORY) {
            StoryOprationJSONObject object = (StoryOprationJSONObject) result;
            if (object.isSuccess()) {
                StoryItem item = object.getResult().getStory();
                adapter.updateStory(item);
                MyStoryUpdateEvent event = new MyStoryUpdateEvent();
                // The updated row is refreshed in place first, then broadcast on the event bus
                // with updated set to false.
                event.setUpdated(false);
                event.addStory(item);
                EventBus.getDefault().post(event);
            }
        } else if (taskId == TaskIdEnum.DELETE_STORY) {
            handleDeleteResult(result);
        } else {
            // The result is cast as a story page, so any other task routed to this callback must
            // return a MyStoryJSONObject.
            MyStoryJSONObject object = (MyStoryJSONObject) result;
            if (object.isSuccess()) {
                List<StoryItem> items = object.getResult().getStory().getStoryList();
                if (items != null && items.size() > 0) {

                    // newest story first
                    Collections.sort(items, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareStories((StoryItem) lhs, (StoryItem) rhs);
                        }

                        // Sorts ids in descending order using comparisons instead of subtraction,
                        // so large ids cannot overflow. For example, comparing ids 5 and 9 returns
                        // 1, which puts 9 before 5.
                        private int compareStories(StoryItem lstory, StoryItem rstory) {
                            return lstory.getStoryId() > rstory.getStoryId() ? -1
                                    : (lstory.getStoryId() < rstory.getStoryId() ? 1 : 0);
                        }
                    });

                    adapter.appendStories(items);
                    // After the sort, the last item holds the smallest id. For a page of ids 12, 9
                    // and 7, the cursor becomes 7, and the next onLoadMore sends LOCALID 7.
                    lastStoryId = items.get(items.size() - 1).getStoryId();
                    recyclerView.setLoadComplete(true);
                } else {
                    // An empty page and an unsuccessful answer both end loading through
                    // setLoadAllComplete rather than setLoadComplete.
                    recyclerView.setLoadAllComplete(true);
                }
            } else {
                recyclerView.setLoadAllComplete(true);
            }
        }

    }

    private void handleDeleteResult(Serializable result) {
        StoryOprationJSONObject object = (StoryOprationJSONObject) result;
        // A row is removed only if a position was recorded. The event carries the story from the
        // server answer, not the row that was removed.
        if (object.isSuccess() && pendingRemovePosition != -1) {
            adapter.removeStoryAt(pendingRemovePosition);
            RemoveConfireEvent event = new RemoveConfireEvent();
            event.setConfirmed(false);
            event.setStory(object.getResult().getStory());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onError(TaskIdEnum taskId, int code, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Only page-load errors end the loading state. Publish and delete errors just show the
        // toast.
        if (taskId == TaskIdEnum.GET_MY_STORY) {
            recyclerView.setLoadAllComplete(true);
        }
    }

    @Override
    public void onLoadMore() {
        Map<TaskParamKey, Object> params = new HashMap<TaskParamKey, Object>();
        // Uses the user captured in onCreate, while updateStoryAt and deleteStory read the current
        // user again from Util.
        params.put(TaskParamKey.USER_ID, user.getUserId());
        params.put(TaskParamKey.USER_TOKEN, user.getToken());
        if (lastStoryId > 0) {
            params.put(TaskParamKey.LOCALID, lastStoryId);
        }
        TaskFactory.createTask(TaskIdEnum.GET_MY_STORY, params, this).execute();
    }

    @Override
    public void onStoryItemClick(int position) {
        ShowStoryFragment fragment = new ShowStoryFragment();
        // The position indexes the adapter's list, so it must still match the rows on screen.
        fragment.setStory(adapter.getStoryList().get(position));
        getSupportFragmentManager().beginTransaction().addToBackStack("showStory")
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public void onStoryLongClick(int storyId) {
        SendToDialogFragment dialog = new SendToDialogFragment();
        dialog.setHotFocusItems(hotList);
        dialog.setStoryId(storyId);
        dialog.show(getSupportFragmentManager(), getString(R.string.modify_story));
    }

    @Override
    public void onStoryDeleteClick(int position) {
        // The position is only remembered here. The request is sent later by deleteStory.
        pendingRemovePosition = position;
        new RemoveOrNotDialog().show(getSupportFragmentManager(), "RemoveOrNot");
    }

    @Override
    public void updateStoryAt(int hotFocusId, int storyId) {
        User user = Util.getUser();
        int uid = user.getUserId();
        String token = user.getToken();
        Map<TaskParamKey, Object> params = new HashMap<TaskParamKey, Object>();
        params.put(TaskParamKey.HOTFOCUSID, hotFocusId);
        params.put(TaskParamKey.STORYID, storyId);
        params.put(TaskParamKey.USER_ID, uid);
        params.put(TaskParamKey.USER_TOKEN, token);
        TaskFactory.createTask(TaskIdEnum.PUBLISH_MY_STORY, params, this).execute();
    }


    @Override
    public void deleteStory() {
        Map<TaskParamKey, Object> params = new HashMap<TaskParamKey, Object>();
        User user = Util.getUser();
        params.put(TaskParamKey.USER_ID, user.getUserId());
        params.put(TaskParamKey.USER_TOKEN, user.getToken());
        // Precondition: pendingRemovePosition must index the adapter's list. If it is still -1,
        // get throws IndexOutOfBoundsException.
        params.put(TaskParamKey.STORYID, adapter.getStoryList().get(pendingRemovePosition).getStoryId());
        TaskFactory.createTask(TaskIdEnum.DELETE_STORY, params, this).execute();
    }
}
