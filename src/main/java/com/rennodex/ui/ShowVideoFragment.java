/*
 * Plays a queue of downloaded story videos full screen on a TextureView and offers a vote panel
 * for the hot focus. A VideoDownLoader made in onCreateView supplies the files. onVideoReady
 * starts the first playback, playVideo pulls the next file after each completion or player error,
 * and onRequestMore asks a GET_STORYSBYHOTFOCUS task for more stories, which are queued back into
 * the downloader. When no file is ready, playback waits for the next onVideoReady, and the
 * fragment pops itself once the downloader has stopped. GET_VOTE_INFO and VOTE tasks fill and
 * update the vote buttons and counters.
 */
package com.rennodex.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodex.ui.http.json.HotFocusItem;
import com.rennodex.ui.http.json.JSONObject;
import com.rennodex.ui.http.json.StoryItem;
import com.rennodex.ui.http.json.StorysByHotFocusJSONObeject;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.http.json.VoteInfoJSONObject;
import com.rennodex.ui.http.json.VoteItem;
import com.rennodex.ui.task.TaskCallback;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.ScreenUtils;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.util.VideoDownLoader;
import com.rennodex.ui.util.VideoDownLoader.VideoDownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 渲染和播放视频
 * </pre>
 * 
 */
public class ShowVideoFragment extends Fragment implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,
		TextureView.SurfaceTextureListener, View.OnClickListener, TaskCallback, VideoDownloadCallback {

	private static final String TAG = "ShowVideoFragment";
	
	// view
	private TextureView videoTexture;
	/**
	 * One player per fragment instance: it is created in onCreateView only when null, and released
	 * and set to null in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private ProgressBar progressBar;
	private FragmentManager fragmentManager;
	private Button firstPartyButton;
	private Button secondPartyButton;
	private TextView firstPartyCountView;
	private TextView secondPartyCountView;
	/**
	 * Hidden until GET_VOTE_INFO succeeds; the cancel button hides it again.
	 */
	private View votePanel;

	// data
	private HotFocusItem hotFocus;
	/**
	 * Set from the activity in onCreateView; used for the screen width and for toasts.
	 */
	private Context context;
	/**
	 * Null until a successful GET_VOTE_INFO returns a vote item; vote() does nothing before then.
	 */
	private VoteItem voteItem;
	/**
	 * Holds -1 until vote() is called, then CHOSE_FIRST or CHOSE_SECOND. onSuccess uses it to
	 * pick which counter to bump.
	 */
	private int chosenVote = -1;
	
	// downloader
	protected VideoDownLoader downloader;
	/**
	 * The starting story at first, then the last story of each fetched batch, whose id the next
	 * fetch sends as LOCALID.
	 */
	protected StoryItem story;
	/**
	 * True while the player waits for a file. onVideoReady plays only while it is set, and
	 * playVideo sets it again when no file is ready.
	 */
	private boolean firstPlayPending = true;
	
	/**
	 * Set only when onPause paused the player, so onResume restarts only a player that it paused.
	 */
	private boolean paused = false;

	public void setHotFocus(HotFocusItem hotFocus) {
		this.hotFocus = hotFocus;
	}

	public void setStory(StoryItem story) {
		this.story = story;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		View view = inflater.inflate(R.layout.fullscreen_video, null);
		
		// A new downloader is made for each view creation, and the one of an earlier view is
		// stopped. Its callback and first story are set before start() below.
		if (downloader != null && !downloader.isStopped()) {
			downloader.setStopState();
		}
		downloader = new VideoDownLoader();
		downloader.setCallback(this);
		if (story != null)
			downloader.addStory(story);

		// The player outlives view recreation for as long as the fragment exists, so its listeners
		// are set once. It is muted when Util.isAutoPlay() returns false.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			if(!Util.isAutoPlay()){
				mediaPlayer.setVolume(0, 0);
			}
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
		}

		videoTexture = (TextureView) view.findViewById(R.id.videoTexture);
		videoTexture.setSurfaceTextureListener(this);
		videoTexture.setOnClickListener(this);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		fragmentManager = getFragmentManager();

		View votePlaceholder = view.findViewById(R.id.votePlaceholder);
		firstPartyButton = (Button) view.findViewById(R.id.firstParty);
		secondPartyButton = (Button) view.findViewById(R.id.secondParty);
		firstPartyCountView = (TextView) view.findViewById(R.id.firstPartyCount);
		secondPartyCountView = (TextView) view.findViewById(R.id.secondPartyCount);
		View cancelButton = view.findViewById(R.id.cancel);
		votePanel = view.findViewById(R.id.votePanel);
		
		// play scale animation
		Animation anim = AnimationUtils.loadAnimation(this.getActivity(),R.anim.see_tips_animation);
		votePlaceholder.startAnimation(anim);
		
		// add click listener
		votePlaceholder.setOnClickListener(this);
		firstPartyButton.setOnClickListener(this);
		secondPartyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Vote info loads up front only for a vote hot focus. Otherwise it loads when the
		// placeholder is tapped.
		if(hotFocus != null && hotFocus.getHotFocusType() == HotFocusItem.HOT_FOCUS_VOTE){
			loadVoteInfo();
		}
		
		// Started last, after its callback and first story are set and the views it calls back
		// into exist.
		downloader.start();
		return view;
	}
	
	/**
	 * Tapping the video skips to the next downloaded file; ShowStoryFragment overrides this to
	 * close instead.
	 */
	public void onVideoClicked(){
		playVideo();
	}
	
	/**
	 * hotFocus must be set. LOCALID is omitted when there is no current story; results arrive in
	 * onSuccess.
	 */
	private void fetchStories(){
		Map<TaskParamKey,Object> params = new HashMap<TaskParamKey, Object>();
		params.put(TaskParamKey.HOTFOCUSID, hotFocus.getHotFocusId());
		if(story != null)
			params.put(TaskParamKey.LOCALID, story.getStoryId());
		TaskFactory.createTask(TaskIdEnum.GET_STORYSBYHOTFOCUS, params, this).execute();
	}
	
	/**
	 * With an empty back stack nothing happens, so the fragment stays on screen.
	 */
	public void dismissStory(){
		if(fragmentManager.getBackStackEntryCount() > 0){
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Each newly available texture gets a new Surface, which becomes the player's output.
		Surface s = new Surface(surface);
		mediaPlayer.setSurface(s);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Runs after prepareAsync in playVideo: sizes the view to the video, hides the spinner and
		// starts playback.
		int width = mp.getVideoWidth();
		int height = mp.getVideoHeight();
		resizeVideo(width, height);
		progressBar.setVisibility(View.GONE);
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Moves on to the next queued file instead of repeating the one that ended.
		playVideo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mediaPlayer != null && paused){
			mediaPlayer.start();
			paused = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mediaPlayer != null && !paused){
			mediaPlayer.pause();
			paused = true;
		}
	}

	/**
	 * Takes the next file from the downloader and prepares it asynchronously; onPrepared starts
	 * it, and the spinner shows until then. On an IOException it logs and calls itself to try the
	 * following file.
	 */
	public void playVideo(){
		File videoFile = downloader.pollVideoFile();
		if (mediaPlayer != null) {
			progressBar.setVisibility(View.VISIBLE);
			if(videoFile == null){
				// 没有文件，等下一个视频就绪后再播放
				firstPlayPending = true;
				if (downloader.isStopped()) {
					dismissStory();
				}				
			} else {
				try {
					// reset returns the player to idle so a new data source can follow an earlier
					// one.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(videoFile.getAbsolutePath());
					mediaPlayer.prepareAsync();
				} catch (IOException e) {
					Log.e(TAG, "MediaPlayer error!", e);
					playVideo();
				}
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	private void resizeVideo(int width, int height) {
		// A zero size means the video's dimensions are not known yet, so the current layout is
		// kept.
		if (height == 0 || width == 0) {
			return;
		}
		int w = ScreenUtils.getScreenWidth(context);
		// Fits the video to the screen width and keeps its aspect ratio. For example, a 1080 px
		// screen with 640x480 video gives 1080*480/640 = 810.
		int h = w * height / width;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoTexture.getLayoutParams();
		lp.width = w;
		lp.height = h;
		videoTexture.setLayoutParams(lp);
	}

	/**
	 * Only a playing player is stopped; playVideo resets it before it is used again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
	}

	@Override
	public void onDestroy() {
		// Frees the player and stops the downloader if it is still running.
		super.onDestroy();
		if (mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (!downloader.isStopped()) {
			downloader.setStopState();
		}
	}

	@Override
	public void onSuccess(TaskIdEnum taskId, Serializable result) {
		if(taskId == TaskIdEnum.GET_STORYSBYHOTFOCUS){
			List<StoryItem> stories = ((StorysByHotFocusJSONObeject)result).getResult().getStory()
					.getStoryList();
			
			// A non-empty list is queued. A null or empty list tells the downloader to stop once its
			// queue runs out.
			if (stories != null && stories.size() > 0) {
				// 抓到新的数据，通知downloader
				downloader.addStories(stories);

				// Keeps the batch's last story so the next fetch continues from it through
				// LOCALID.
				story = stories.get(stories.size() - 1);
			} else {
				downloader.setWaitForStop();
			}
		}
		if(taskId == TaskIdEnum.GET_VOTE_INFO){
			VoteInfoJSONObject jObj = (VoteInfoJSONObject) result;
			// On success the panel appears even when no vote item came back. With a vote item, the
			// buttons take the party names and are disabled if the user has already voted, and
			// both counts are shown.
			if(jObj.isSuccess()){
				votePanel.setVisibility(View.VISIBLE);
				VoteItem voteItem = jObj.getResult().getVoteName();
				if(voteItem != null){
					this.voteItem = voteItem;
					firstPartyButton.setText(this.voteItem.getFirstParty());
					secondPartyButton.setText(this.voteItem.getSecondParty());
					if(voteItem.isVote()){
						disableVoting();
					}
					firstPartyCountView.setText(String.valueOf(this.voteItem.getFirstPartyCount()));
					secondPartyCountView.setText(String.valueOf(this.voteItem.getSecondPartyCount()));
				}
			}
		}
		// A successful vote adds one to the side held in chosenVote and disables both buttons; the
		// count is raised on screen, not reloaded.
		if(taskId == TaskIdEnum.VOTE){
			JSONObject jObj = (JSONObject)result;
			if(jObj.isSuccess()){
				if(chosenVote == VoteItem.CHOSE_FIRST){
					incrementCount(firstPartyCountView);
					disableVoting();
				}else if(chosenVote == VoteItem.CHOSE_SECOND){
					incrementCount(secondPartyCountView);
					disableVoting();
				}
			}
		}
	}
	
	/**
	 * Parses the counter text and writes back one more; for example, "41" becomes "42". The text
	 * must be a plain integer, as set from the vote counts.
	 */
	private void incrementCount(TextView view){
		view.setText(String.valueOf(
				Integer.valueOf(view.getText().toString()) + 1
				));
	}
	
	/**
	 * Makes both buttons unclickable and marks them selected so they show a voted state.
	 */
	private void disableVoting(){
		firstPartyButton.setClickable(false);
		secondPartyButton.setClickable(false);
		firstPartyButton.setSelected(true);
		secondPartyButton.setSelected(true);
	}

	/**
	 * Any failed task, whether stories, vote info or vote, closes the story and toasts the task's
	 * message.
	 */
	@Override
	public void onError(TaskIdEnum taskId, int errorCode, String errorMsg) {
		dismissStory();
		Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
				.show();
	}

	// 播放失败时，播放下一个
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true keeps MediaPlayer from also calling onCompletion, which would call
		// playVideo again.
		playVideo();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id; tapping the placeholder loads the vote info again.
		switch (v.getId()) {
		case R.id.videoTexture:
			onVideoClicked();
			break;
		case R.id.votePlaceholder:
			loadVoteInfo();
			break;
		case R.id.cancel:
			votePanel.setVisibility(View.GONE);
			break;
		case R.id.firstParty:
			vote(VoteItem.CHOSE_FIRST);
			break;
		case R.id.secondParty:
			vote(VoteItem.CHOSE_SECOND);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs a user from Util.getUser and a set hotFocus; the result arrives in onSuccess as
	 * GET_VOTE_INFO.
	 */
	public void loadVoteInfo(){
		User user = Util.getUser();
		Map<TaskParamKey,Object> params = new HashMap<TaskParamKey, Object>();
		params.put(TaskParamKey.USER_TOKEN, user.getToken());
		params.put(TaskParamKey.HOTFOCUSID, hotFocus.getHotFocusId());
		TaskFactory.createTask(TaskIdEnum.GET_VOTE_INFO, params, this).execute();
	}
	
	public void vote(int choice){
		// Nothing to vote on when the vote info came back without a vote item.
		if (voteItem == null) {
			return;
		}
		// Saved before sending, because the VOTE result in onSuccess does not say which side was
		// chosen.
		chosenVote = choice;
		User user = Util.getUser();
		Map<TaskParamKey,Object> params = new HashMap<TaskParamKey, Object>();
		params.put(TaskParamKey.USER_TOKEN, user.getToken());
		params.put(TaskParamKey.VOTE_NAME_ID, voteItem.getVoteNameId());
		params.put(TaskParamKey.CHOSE, choice);
		TaskFactory.createTask(TaskIdEnum.VOTE, params, this).execute();
	}

	@Override
	public void onRequestMore() {
		fetchStories();
	}

	@Override
	public void onVideoReady(StoryItem story) {
		if(firstPlayPending){
			playVideo();
			firstPlayPending = false;
		}
	}

}
