/*
 * Shows the square screen: a horizontal channel list of hot-focus items, and an expandable section
 * with the user's own stories and a load-more footer. A pull-to-refresh, also started
 * automatically after setup, fires two background tasks whose results come back through onSuccess
 * and onError. Each result updates that load's state field, and the refresh indicator closes only
 * when neither load is still in progress. Stories from hot-focus items go to a VideoDownLoader,
 * whose callbacks mark channel entries playable. EventBus events drive reloads, in-place edits and
 * the confirm-then-delete flow keyed by pendingDeletePosition.
 */
package com.rennodex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennodex.ui.adapter.ChannelListAdapter;
import com.rennodex.ui.adapter.MyStoryAdapter;
import com.rennodex.ui.adapter.MyStoryAdapter.OnStoryHandle;
import com.rennodex.ui.event.HotFocusUpdateEvent;
import com.rennodex.ui.event.MyStoryUpdateEvent;
import com.rennodex.ui.event.RemoveConfireEvent;
import com.rennodex.ui.http.json.HotFocusItem;
import com.rennodex.ui.http.json.HotFocusJSONObject;
import com.rennodex.ui.http.json.JSONObject;
import com.rennodex.ui.http.json.MyStoryJSONObject;
import com.rennodex.ui.http.json.StoryItem;
import com.rennodex.ui.http.json.StoryList;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.task.TaskCallback;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.util.VideoDownLoader;
import com.rennodex.ui.util.VideoDownLoader.VideoDownloadCallback;
import com.rennodex.ui.view.ChannelList;
import com.rennodex.ui.view.ChannelList.ChannelItemClick;
import com.rennodex.ui.view.ExpandableView;
import com.rennodex.ui.view.RentalsSunHeaderView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This single instance receives clicks, story-list actions, task results, download callbacks and
 * channel taps, so all the state below is read and written from these callbacks.
 */
public class SquareFragment extends Fragment implements View.OnClickListener,MyStoryAdapter.OnStoryHandle,TaskCallback,VideoDownLoader.VideoDownloadCallback, ChannelList.ChannelItemClick {
	private View rootView;
	private ExpandableView expandableView;
	private RecyclerView storyRecyclerView;
	private ChannelList channelList;
	
	private ChannelListAdapter channelListAdapter;
	private MyStoryAdapter storyAdapter; 
	private ImageView addStoryButton;	
	/**
	 * Captured in onRefreshBegin and closed by refreshLoadingState, so it is only set once a
	 * refresh has begun.
	 */
	PtrFrameLayout ptrFrameLayout;
	private boolean initialLoad = true;
	/**
	 * Created anew on each successful hot-focus load that has at least one story; stays null until
	 * then.
	 */
	private VideoDownLoader videoDownLoader;
	private View loadMoreView;
	
	// Load states: 1 = loading, 2 = loaded, 3 = failed
	private int hotFocusState = 1;
	private int myStoryState = 1;
	/**
	 * Null until the first hot-focus load succeeds; its indexes match the channel list positions.
	 */
	private List<HotFocusItem> hotFocusItems;
	/**
	 * Story-list position waiting for delete confirmation; -1 means none is pending.
	 */
	private int pendingDeletePosition = -1;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.layout_square, null);
		expandableView = (ExpandableView) rootView.findViewById(R.id.main_expandable_view);
		initStoryList(inflater);
		initHeader(rootView);
		initChannelList(rootView);
		// Registered here and unregistered in onDestroyView, so events are handled only while the
		// view exists.
		EventBus.getDefault().register(this);
		return rootView;
	}
	final void loadHotFocusList(){
		TaskFactory.createTask(TaskIdEnum.GET_HOTFOCUSLIST, this).execute();
		// Marks this load as pending, so refreshLoadingState keeps the indicator open until a
		// result or error arrives.
		hotFocusState = 1;
	}
	
	final void loadMyStory(){
		User user = Util.loadUser(getActivity());
		Map<TaskParamKey,Object> params = new HashMap<TaskParamKey,Object>();
		params.put(TaskParamKey.USER_ID, user.getUserId());
		params.put(TaskParamKey.USER_TOKEN, user.getToken());
		TaskFactory.createTask(TaskIdEnum.GET_MY_STORY, params, this).execute();
		myStoryState = 1;
	}
	
	private void initHeader(View view){
		final RentalsSunHeaderView header = new RentalsSunHeaderView(getActivity());
		final PtrFrameLayout ptrFrame = (PtrFrameLayout)view.findViewById(R.id.layout_fragment_square_ptr_frame);
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1,-2));
		header.setPadding(0, 15, 0, 15);
		header.setUp(ptrFrame);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setDurationToClose(300);
		ptrFrame.setDurationToCloseHeader(600);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		
		// Starting a refresh 100 ms after setup runs onRefreshBegin, which performs the first data
		// load for the screen.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
			}
		}, 100);
		
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is accepted whatever the content's scroll position.
				return true;
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Keeps the frame so refreshLoadingState can close it once both loads have
				// finished.
				ptrFrameLayout = frame;
				loadHotFocusList();
				loadMyStory();
			}
		});
	}


	private void initChannelList(View view){
		channelList = (ChannelList) view.findViewById(R.id.fragment_layout_square_channel_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		channelList.setLayoutManager(layoutManager);
		addStoryButton = (ImageView) view.findViewById(R.id.layout_fragment_square_add_story);
		addStoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMainTab(1);
			}
		});
	}
	
	final void switchMainTab(int index){
		((MainActivity)getActivity()).setCurrentPageSafely(index);
	}
	
	private void initStoryList(LayoutInflater inflater){
		expandableView.setupHeader(R.drawable.my_story_backgound, R.string.my_story, true);
		expandableView.setAvatar(Util.getUser().getPicture());
		storyRecyclerView = (RecyclerView) inflater.inflate(R.layout.layout_my_story_content, null);
		storyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		storyAdapter = new MyStoryAdapter(getActivity());
		storyAdapter.setStoryHandle(this);
		storyAdapter.setEditMode(false);
		storyRecyclerView.setAdapter(storyAdapter);
		setStoryListParams();
		expandableView.addContentView(storyRecyclerView);
		// The footer is added after the story list in the expandable content.
		initLoadMoreFooter();
	}
	
	private void setStoryListParams(){
		// The story list gets a fixed height of 219 dp converted to pixels, whatever the number of
		// stories.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Util.dipToPx(getActivity(),219f));
		storyRecyclerView.setLayoutParams(params);
	}

	private void initLoadMoreFooter(){
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreView.findViewById(R.id.layout_load_more_clilckable_area).setOnClickListener(this);
		expandableView.addContentView(loadMoreView);
	}

	@Override
	public void onStoryItemClick(int position) {
		ShowStoryFragment showStoryFragment = new ShowStoryFragment();
		// The position indexes the adapter's current story list.
		showStoryFragment.setStory(storyAdapter.getStoryList().get(position));
		getFragmentManager().beginTransaction().addToBackStack("showStory").replace(R.id.layout_main_center_content, showStoryFragment).commit();
	}

	@Override
	public void onStoryLongClick(int storyId) {
		SendToDialogFragment dialogFragment = new SendToDialogFragment();
		// Null if no hot-focus load has succeeded yet.
		dialogFragment.setHotFocusItems(hotFocusItems);
		dialogFragment.setStoryId(storyId);
		dialogFragment.show(getFragmentManager(), getString(R.string.send_to));
	}

	@Override
	public void onStoryDeleteClick(int position) {
		// Only the position is stored; the delete itself waits for the dialog's
		// RemoveConfireEvent.
		pendingDeletePosition = position;
		new RemoveOrNotDialog().show(getFragmentManager(), "RemoveOrNot");
	}
	
	public void deleteStory(){
		Map<TaskParamKey,Object> params = new HashMap<TaskParamKey,Object>();
		User user = Util.getUser();
		params.put(TaskParamKey.USER_ID, user.getUserId());
		params.put(TaskParamKey.USER_TOKEN, user.getToken());
		// Expects pendingDeletePosition to still index the story chosen in onStoryDeleteClick.
		params.put(TaskParamKey.STORYID, storyAdapter.getStoryList().get(pendingDeletePosition).getStoryId());
		TaskFactory.createTask(TaskIdEnum.DELETE_STORY, params, this).execute();
	}

	@Override
	public void onItemClick(int position) {
		showVideo(position);
	}

	private void showVideo(int position){
		// Taps are ignored until onVideoReady has marked this item's video as ready.
		if(channelListAdapter.isVideoReady(position)){
			ShowVideoFragment showVideoFragment = new ShowVideoFragment();
			// Only the item's first story is attached; items without stories open with just the
			// hot focus.
			if(hasStory(position)){
				showVideoFragment.setStory(hotFocusItems.get(position).getStory().getStoryList().get(0));
			}
			showVideoFragment.setHotFocus(hotFocusItems.get(position));
			getFragmentManager().beginTransaction().addToBackStack("video").replace(R.id.layout_main_center_content, showVideoFragment).commit();
		}
	}
	
	private List<StoryItem> collectStoryList(){
		// Returns null before any hot-focus load. Otherwise it takes the first story of each item
		// that has one: items A (2 stories), B (none) and C (1 story) yield [A's first, C's only].
		List<StoryItem> stories = null;
		if(hotFocusItems == null) return null;
		stories = new ArrayList<StoryItem>();
		for(int i = 0;i < hotFocusItems.size();i++){
			if(hasStory(i)){
				stories.add(hotFocusItems.get(i).getStory().getStoryList().get(0));
			}
		}
		return stories;
	}
	
	private boolean hasStory(int position){
		// True only when the item has a story object whose list is non-null and non-empty.
		if(hotFocusItems.get(position).getStory() == null){
			return false;
		}else{
			return hotFocusItems.get(position).getStory().getStoryList() != null
					&& hotFocusItems.get(position).getStory().getStoryList().size() > 0;
		}
	}

	@Override
	public void onSuccess(TaskIdEnum taskId, Serializable result) {
		if(taskId == TaskIdEnum.GET_HOTFOCUSLIST){
			hotFocusState = 2;
			hotFocusItems = ((HotFocusJSONObject)result).getResult().getHotFocus().getHotFocusList();
			// A new adapter is built from each successful result and attached, along with the
			// click handler.
			channelListAdapter = new ChannelListAdapter(hotFocusItems,getActivity());
			channelList.setAdapter(channelListAdapter);
			channelList.getAdapter().notifyDataSetChanged();
			channelList.setChannelItemClick(this);
			List<StoryItem> storyList = collectStoryList();
			// The downloader is started only when at least one item has a story.
			if(storyList != null && storyList.size() > 0){
				videoDownLoader = new VideoDownLoader();
				videoDownLoader.setCallback(this);			
				videoDownLoader.addStories(storyList);
				videoDownLoader.start();
			}
		}else if(taskId == TaskIdEnum.GET_MY_STORY){
			// Marked loaded even when the server reports failure, so the refresh can still close.
			myStoryState = 2;
			MyStoryJSONObject myStoryObject = (MyStoryJSONObject) result;
			if(myStoryObject.isSuccess()){
				StoryList myStoryList = myStoryObject.getResult().getStory();
				if(myStoryList != null && myStoryList.getStoryList() != null && myStoryList.getStoryList().size() > 0){
					storyAdapter.setStoryList(myStoryList.getStoryList());
				}else{
					// An empty or missing story list is passed to the adapter as null.
					storyAdapter.setStoryList(null);
				}
			}else{
				storyAdapter.setStoryList(null);
				Toast.makeText(getActivity(), myStoryObject.getResultMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(taskId == TaskIdEnum.DELETE_STORY){
			handleDeleteResult(result);
		}
		// Runs after every task, including deletes, so a refresh waiting on the other load can
		// close.
		refreshLoadingState();
	}
	
	private void handleDeleteResult(Serializable data){
		JSONObject result = (JSONObject) data;
		if(result.isSuccess()){
			if(pendingDeletePosition != -1){
				// The story is removed locally only after the server reports success;
				// pendingDeletePosition keeps its value afterwards.
				storyAdapter.removeStoryAt(pendingDeletePosition);
			}
		}
	}

	@Override
	public void onError(TaskIdEnum taskId, int code, String message) {
		// Failures set state 3, which refreshLoadingState counts as finished. A failed delete
		// changes nothing here.
		if(taskId == TaskIdEnum.GET_HOTFOCUSLIST){
			hotFocusState = 3;
		}
		if(taskId == TaskIdEnum.GET_MY_STORY){
			myStoryState = 3;
		}
		refreshLoadingState();
	}
	// Ends the pull-to-refresh once both loads are no longer in progress (state 2 or 3)
	private void refreshLoadingState(){
		// Bit 2 is set in 2 (binary 10) and 3 (11) but not in 1 (01). States 2 and 3 give 2&3&2 =
		// 2 and the indicator closes; states 1 and 2 give 0 and it stays open.
		if(( myStoryState & hotFocusState & 2) == 2){
			ptrFrameLayout.refreshComplete();
		}
	}
	
	public void onEventMainThread(MyStoryUpdateEvent event){
		if(event.isUpdated()){
			// Marks the hot-focus side finished, so the refresh closes as soon as this single
			// reload returns.
			hotFocusState = 2;
			loadMyStory();
			if(!expandableView.isExpanded()){
				expandableView.expand();
			}
		}else{
			// Not a reload: each story carried by the event is updated in place in the adapter.
			for(StoryItem story : event.getStoryList().getStoryList()){
				storyAdapter.updateStory(story);
			}
		}
	}
	
	public void onEventMainThread(RemoveConfireEvent event){
		if(event.isConfirmed()){
			// Confirmed: the server delete uses the position saved in onStoryDeleteClick.
			deleteStory();
		}else{
			// Not confirmed: the event's story is removed from the adapter without a server call.
			storyAdapter.removeStory(event.getStory());
		}
	}
	
	public void onEventMainThread(HotFocusUpdateEvent event){
		if(event.isUpdated()){
			// Marks the my-story side finished, so only this hot-focus reload decides when the
			// refresh closes.
			myStoryState = 2;
			loadHotFocusList();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layout_load_more_clilckable_area){
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoadMoreStoryActivity.class);
			// The list is cast to Serializable for the extra, so its implementation must be
			// serializable; it is null before the first hot-focus load.
			intent.putExtra("hotList", (Serializable)hotFocusItems);
			startActivity(intent);
		}
	}
	@Override
	public void onRequestMore() {
		// Forwarded to the downloader, which exists only after a hot-focus load that had stories.
		videoDownLoader.setWaitForStop();
	}
	
	@Override
	public void onVideoReady(StoryItem story) {
		videoDownLoader.pollVideoFile();
		int position;
		// Linear search for the item whose first story has this id. With ids [7, none, 9], story 9
		// stops at position 2. An unknown id leaves position equal to the size, and nothing is
		// marked.
		for(position = 0;position < hotFocusItems.size();position++){
			if(hasStory(position) && story.getStoryId() == hotFocusItems.get(position).getStory().getStoryList().get(0).getStoryId()){
				break;
			}
		}
		if(position < hotFocusItems.size()){
			channelListAdapter.setVideoReady(position);
		}
	}
	
	
}
