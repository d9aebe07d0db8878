/*
 * Runs a download pipeline: queued stories are taken one at a time, each video is reused from the
 * video_tmp cache or fetched over HTTP, and the file is queued for pollVideoFile. Callbacks go
 * through a Handler, so they run on the thread that built the downloader. The worker pauses when
 * out of stories or holding more than three files, and resumes when stories are added or the
 * consumer drains files.
 */
package com.rennodex.ui.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rennodex.ui.http.json.StoryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoDownLoader extends SimpleStateThread {
	
	private List<StoryItem> storyList = new ArrayList<StoryItem>();
	/**
	 * A Vector because the worker adds to it while callers of pollVideoFile remove from it.
	 */
	private Vector<File> videoFileQueue = new Vector<>();
	
	private final int minQueueSize = 1;
	private final int maxQueueSize = 3;
	/**
	 * Limits onRequestMore to once per added batch: cleared when the request is sent, set again by
	 * addStory and addStories.
	 */
	private boolean fetchPending = true;
	
	private Handler handler;
	VideoDownloadCallback callback;
	
	public VideoDownLoader() {
		// Message 100 asks for more stories, 101 announces a ready video.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100 && callback != null) {
					callback.onRequestMore();
				} 
				if (msg.what == 101 && callback != null) {
					StoryItem story = (StoryItem)msg.obj;
					callback.onVideoReady(story);
				} 
			}
		};
		
		String dirPath = Environment.getExternalStorageDirectory() + "/com.rennodex/video_tmp";
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public void setCallback(VideoDownloadCallback callback) 
	{
		this.callback = callback;
	}
	
	/**
	 * Also wakes a paused worker so the new stories get processed.
	 */
	public synchronized void addStories(List<StoryItem> storyList) {
		this.storyList.addAll(storyList);
		fetchPending = true;
		if (isPaused()) {
			Log.i("VideoDownloader", "state pause -> run");
			setRunning();
		}
	}
	
	public synchronized void addStory(StoryItem story) {
		this.storyList.add(story);
		fetchPending = true;
		if (isPaused()) {
			Log.i("VideoDownloader", "state pause -> run");
			setRunning();
		}
	}
	
	private synchronized StoryItem pollStory() 
	{
		StoryItem story = null;
		if (storyList.size() > 0) {
			story = storyList.get(0);
			storyList.remove(0);
		}
		return story;
	}
	
	private void processNextStory() 
	{
		// With minQueueSize 1 this fires only once the story list is empty.
		if (storyList.size() < minQueueSize && isRunning() && fetchPending) {
			fetchPending = false;
			handler.sendEmptyMessage(100);
		}
		
		// Checking emptiness and pausing under the same lock as addStory means a concurrent add is
		// either seen here or lands after the pause and resumes the worker.
		synchronized (this) {
			if (storyList.size() <= 0) {
				if (isRunning()) {
					Log.i("VideoDownloader", "State run -> pause");
					pause();
				} else if (isWaitingForStop()) {
					Log.i("VideoDownloader", "State waitforstop -> stop");
					setStopState();
				}
				return;
			} 
		}
		
		StoryItem story = pollStory();
		if (story != null) {
			String videoUrl = story.getUrl();
			File videoFile = getCacheFile(videoUrl);
			if (videoFile.exists()) {
				videoFileQueue.add(videoFile);
				notifyVideoReady(story);
			} else {
				// On failure the story is dropped: it was already removed and no callback is sent.
				File video = downloadVideo(videoUrl);
				if (video != null) {
					videoFileQueue.add(video);
					notifyVideoReady(story);
				}
			}
			
			// With maxQueueSize 3 the worker pauses once a fourth file is queued.
			if (videoFileQueue.size() > maxQueueSize &&	isRunning()) {
				Log.i("VideoDownloader", "State run -> pause");
				pause();
			}
		}
	}
	
	private void notifyVideoReady(StoryItem story) {
		Message message = new Message();
		message.what = 101;
		message.obj = story;
		handler.sendMessage(message);
	}
	
	public File pollVideoFile() {
		File file = null;
		if (videoFileQueue.size() > 0) {
			file = videoFileQueue.get(0);
			videoFileQueue.remove(0);
		}
		// After a pause at four files, one poll leaves three and stays paused; the next leaves two
		// and resumes.
		if (videoFileQueue.size() < maxQueueSize && isPaused()) {
			Log.i("VideoDownloader", "State pause -> run");
			setRunning();
		}
		return file;
	}
	
	private File getCacheFile(String path) {
		String dirPath = Environment.getExternalStorageDirectory() + "/com.rennodex/video_tmp";
		String fileName = getFileName(path);
		String filePath = dirPath + File.separator + fileName;
		File file = new File(filePath);
		return file;
	}
	
	private File downloadVideo(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			conn.connect();

			// Any other status writes nothing and returns null.
			if (200 == conn.getResponseCode()) {
				in = conn.getInputStream();
				
				File file = getCacheFile(url);

				out = new FileOutputStream(file);

				int length = 0;
				// available() may be 0, so keep the buffer non-empty
				byte[] buffer = new byte[Math.max(in.available(), 8192)];
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				return file;
			}
		} catch (IOException e) {
			Log.e("VideoDownloader", "download video failed!", e);
			// A partial file would later be taken as cached.
			getCacheFile(url).delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public String getFileName(String pathandname){  
	       
	    // With no slash, lastIndexOf gives -1 and the whole string is returned.
	    int start=pathandname.lastIndexOf("/");  
	       
	    return pathandname.substring(start + 1);  
	}


	@Override
	protected void onRunning() {
		processNextStory();
	}


	@Override
	protected void onPaused() {
	}


	/**
	 * Stories still pending are downloaded before processNextStory switches to the stopped state.
	 */
	@Override
	protected void onWaitingForStop() {
		processNextStory();
	}


	@Override
	protected void doStop() {
		
	}
	
	/**
	 * onVideoReady follows each queued file; onRequestMore asks the owner to supply stories
	 * through addStory or addStories.
	 */
	public interface VideoDownloadCallback {
		public void onVideoReady(StoryItem story);
		public void onRequestMore();
	}
	
}
