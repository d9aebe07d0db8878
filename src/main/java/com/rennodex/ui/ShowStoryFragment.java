/*
 * Plays one story on top of ShowVideoFragment: the story is also queued on each onStart, and
 * tapping or finishing the video closes it, with no further stories requested.
 */
package com.rennodex.ui;

import android.media.MediaPlayer;

/**
 * <pre>
 * 显示封面故事用的，与显示主页视频区别在于点击影藏视频，以及播放完毕后隐藏
 * </pre>
 * 
 */
public class ShowStoryFragment extends ShowVideoFragment {

	@Override
	public void onStart() {
		super.onStart();
		downloader.addStory(story);
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		dismissStory();
	}

	@Override
	public void onVideoClicked() {
		dismissStory();
	}
	
	@Override
	public void onRequestMore() {
		//do nothing , do not request more.
	}

}
