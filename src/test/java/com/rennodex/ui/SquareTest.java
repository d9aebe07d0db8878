/*
 * Exercises the square page of MainActivity, pager index 2, against the stub server's channels,
 * votes and stories. Before each test, openSquare signs in and opens the page. It then waits until
 * three conditions hold: the channel list has its adapter, the stories list holds three items, and
 * the first pull-to-refresh has ended. Every test starts from that loaded state. RecyclerView only
 * creates holders for laid-out rows, so tapChannel and row first measure and lay out the list at a
 * fixed size, then ask for the holder at a position. Loading, downloads and playback are awaited
 * with waitFor or by advancing the clock.
 */
package com.rennodex.ui;

import static com.rennodex.Host.advance;
import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennodex.AppCase;
import com.rennodex.ui.adapter.ChannelListAdapter;
import com.rennodex.ui.adapter.MyStoryAdapter;
import com.rennodex.ui.holder.LocationHolder;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.ChannelList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The square's refresh, its channels and votes, and the user's stories. */
public class SquareTest extends AppCase {

    private MainActivity activity;
    private ChannelList channels;
    /**
     * Assigned as a side effect of storyAdapter, so row relies on storyAdapter having run first,
     * which the wait in openSquare guarantees.
     */
    private RecyclerView stories;

    @Before
    public void openSquare() throws Exception {
        signIn();
        activity = start(MainActivity.class, ActivityType.MAIN_ACTIVITY).get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The channel list is looked up once, after the pager has moved to the square page.
        channels = (ChannelList) activity.findViewById(R.id.fragment_layout_square_channel_list);
        PtrFrameLayout ptr = (PtrFrameLayout) activity.findViewById(R.id.layout_fragment_square_ptr_frame);
        // Three stories are the server's initial set; the delete and refresh tests count from this
        // starting number.
        waitFor(() -> channels.getAdapter() != null && storyAdapter() != null
                && storyAdapter().getItemCount() == 3 && !ptr.isRefreshing());
    }

    private MyStoryAdapter storyAdapter() {
        // Looks the RecyclerView up afresh on each call and returns null until it exists inside
        // the expandable view, so the wait in openSquare can poll it safely.
        stories = find(activity.findViewById(R.id.main_expandable_view), RecyclerView.class);
        return stories == null ? null : (MyStoryAdapter) stories.getAdapter();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main_center_content);
    }

    /** Taps a channel once its first video is ready, as only then it opens. */
    private void tapChannel(final int position) throws Exception {
        final ChannelListAdapter adapter = (ChannelListAdapter) channels.getAdapter();
        // Waiting first matters, because a tap before the channel's first video has downloaded
        // does not open it.
        waitFor(() -> adapter.isVideoReady(position));
        // A 480x300 layout makes the RecyclerView create holders for the visible channels; without
        // it findViewHolderForAdapterPosition has nothing to return.
        channels.measure(0, 0);
        channels.layout(0, 0, 480, 300);
        channels.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private View row(int position) {
        // A 2000-pixel-high layout leaves room for every story row, so a holder exists for any
        // position asked for.
        stories.measure(0, 0);
        stories.layout(0, 0, 480, 2000);
        return stories.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refreshLoadsChannelsAndStoriesAndDownloadsFirstVideos() throws Exception {
        final ChannelListAdapter adapter = (ChannelListAdapter) channels.getAdapter();
        // The refresh returns three channels.
        assertEquals(3, adapter.getItemCount());
        // Only the first two channels get their first video fetched up front; the third stays not
        // ready.
        waitFor(() -> adapter.isVideoReady(0) && adapter.isVideoReady(1));
        assertFalse(adapter.isVideoReady(2));
        // Those two first videos are cached as clip1 and clip3 under video_tmp in the app root.
        assertTrue(new File(Util.getAppRootDir(), "video_tmp/clip1.mp4").isFile());
        assertTrue(new File(Util.getAppRootDir(), "video_tmp/clip3.mp4").isFile());
        // Stories are listed in descending id order, so story 12 leads.
        assertEquals(12, storyAdapter().getStoryList().get(0).getStoryId());

        // The add-story button moves the pager to index 1, the camera page.
        activity.findViewById(R.id.layout_fragment_square_add_story).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void readyChannelPlaysItsStoriesThenCloses() throws Exception {
        tapChannel(0);
        // Advancing the clock lets the fragment transaction run before the centre content is
        // checked.
        advance(100);
        assertTrue(shown() instanceof ShowVideoFragment);

        // Playback fetches the channel's later clips as it goes: clip4 appears first, and by the
        // time the fragment closes itself at the end, clip2 is cached too.
        waitFor(() -> new File(Util.getAppRootDir(), "video_tmp/clip4.mp4").isFile());
        // shown() becomes null once the video fragment has removed itself after the last story.
        waitFor(() -> shown() == null);
        assertTrue(new File(Util.getAppRootDir(), "video_tmp/clip2.mp4").isFile());
    }

    @Test
    public void voteChannelCountsOneVotePerUser() throws Exception {
        tapChannel(1);
        advance(100);
        final View view = shown().getView();
        // The vote panel only becomes visible once the vote data has loaded; the first side starts
        // at 10 on the stub server.
        waitFor(() -> view.findViewById(R.id.votePanel).getVisibility() == View.VISIBLE);
        assertEquals("10", ((TextView) view.findViewById(R.id.firstPartyCount)).getText().toString());

        // One vote raises the count to 11 on screen and in the server's record, and disables both
        // sides.
        view.findViewById(R.id.firstParty).performClick();
        waitFor(() -> ((TextView) view.findViewById(R.id.firstPartyCount)).getText().toString().equals("11"));
        assertFalse(view.findViewById(R.id.firstParty).isClickable());
        assertFalse(view.findViewById(R.id.secondParty).isClickable());
        assertEquals(11, server.votes.get(0).getIntValue("firstPartyCount"));

        // Closes the channel and opens it again, to check the vote is remembered for this user and
        // not just for this screen.
        activity.getSupportFragmentManager().popBackStack();
        advance(100);
        tapChannel(1);
        advance(100);
        final View again = shown().getView();
        waitFor(() -> again.findViewById(R.id.votePanel).getVisibility() == View.VISIBLE);
        // After reopening, the second side stays disabled and the count is still 11, so a second
        // vote cannot be cast.
        assertFalse(again.findViewById(R.id.secondParty).isClickable());
        assertEquals("11", ((TextView) again.findViewById(R.id.firstPartyCount)).getText().toString());
    }

    @Test
    public void failedTaskClosesChannelWithToast() throws Exception {
        final ChannelListAdapter adapter = (ChannelListAdapter) channels.getAdapter();
        // Waits for channel 1's video before stopping the server, so the channel still opens and
        // the failure comes from the request it makes once open.
        waitFor(() -> adapter.isVideoReady(1));
        server.stop();
        tapChannel(1);
        // Runs the pending transaction at once, so the fragment is checked before the failed
        // request has closed it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof ShowVideoFragment);
        waitFor(() -> shown() == null);
        // The toast carries the app's network-error text.
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storyRowShowsDateCityViewsAndChannel() throws Exception {
        View row = row(0);
        // Formats the story's timestamp with the row's pattern in the JVM's default time zone, so
        // the expectation matches wherever the test runs.
        String date = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(1765991920000L));
        assertEquals(date, ((TextView) row.findViewById(R.id.story_item_title)).getText().toString());
        // The city field shows LocationHolder's current city, not a value taken from the story.
        assertEquals(LocationHolder.getInstance().getCity(), ((TextView) row.findViewById(R.id.story_item_count)).getText().toString());
        // The desc field holds the view count, 60 for this story.
        assertEquals("60", ((TextView) row.findViewById(R.id.story_item_desc)).getText().toString());
        // channelTag is a private field on the row view, read by reflection because it is not
        // shown as text.
        assertEquals("谁是歌王", ReflectionHelpers.getField(row, "channelTag"));
    }

    @Test
    public void tappedStoryPlaysAndClosesAtItsEnd() throws Exception {
        // The background wrapper is the tap target that plays the story.
        row(1).findViewById(R.id.story_item_background_wrapper).performClick();
        advance(100);
        assertTrue(shown() instanceof ShowStoryFragment);
        // The story fragment removes itself when the story ends.
        waitFor(() -> shown() == null);
    }

    @Test
    public void longPressSendsStoryToChosenChannel() throws Exception {
        // A long press opens the channel-choice dialog; confirming straight away leaves hotFocusId
        // 2 on the server's story at list index 11.
        row(0).findViewById(R.id.story_item_background_wrapper).performLongClick();
        advance(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the clock lets the send request reach the server before its record is read.
        advance(500);
        assertEquals(2, server.stories.get(11).getIntValue("hotFocusId"));

        row(0).findViewById(R.id.story_item_background_wrapper).performLongClick();
        advance(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lays out the dialog's list, because ListView only has children for positions it has laid
        // out.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.measure(0, 0);
        list.layout(0, 0, 480, 600);
        // a screen one channel high: pick the last channel, scroll back up and pick the first
        int rowHeight = list.getChildAt(0).getHeight();
        // A list one row high holds only the selected row as child 0, so each click passes child 0
        // together with the position it now stands for.
        scrollTo(list, 2, rowHeight);
        list.performItemClick(list.getChildAt(0), 2, 2);
        scrollTo(list, 0, rowHeight);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The last pick wins: the server ends with hotFocusId 1, the first channel's id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.stories.get(11).getIntValue("hotFocusId") == 1);
        // The row's own story object is updated as well as the server's copy.
        waitFor(() -> storyAdapter().getStoryList().get(0).getHotFocus().getHotFocusId() == 1);
    }

    private static void scrollTo(ListView list, int position, int height) {
        // setSelection alone does not move the children; the measure and layout at the given
        // height rebuild the list from that position.
        list.setSelection(position);
        list.measure(0, 0);
        list.layout(0, 0, 480, height);
    }

    @Test
    public void refreshShowsFewerStoriesAfterOthersWereDeleted() throws Exception {
        // Leaves only stories with ids up to 2 on the server, so the next refresh must drop rows
        // the list still shows.
        server.stories.removeIf(story -> story.getIntValue("storyId") > 2);
        // the three rows are on screen, and the first refresh has closed, when the user pulls again
        row(0);
        advance(1000);
        ((PtrFrameLayout) activity.findViewById(R.id.layout_fragment_square_ptr_frame)).autoRefresh(false);
        // autoRefresh(false) pulls without the header animation; the wait ends once the adapter
        // holds the two remaining stories.
        waitFor(() -> storyAdapter().getItemCount() == 2);
        row(1);
        // Counting children, after row has laid out the list, shows that no row from the
        // three-item list is left on screen.
        assertEquals(2, stories.getChildCount());
        // The second row is story 1, so descending id order still holds.
        assertEquals(1, storyAdapter().getStoryList().get(1).getStoryId());
    }

    @Test
    public void deleteAsksThenRemovesThatStory() throws Exception {
        // The transparent overlay on the row is the delete target, separate from the wrapper that
        // plays the story.
        row(1).findViewById(R.id.story_item_background_with_transparent).performClick();
        advance(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, row 1's story, id 11, is gone from the list, leaving 12 and 10 in
        // order.
        waitFor(() -> storyAdapter().getStoryList().size() == 2);
        assertEquals(12, storyAdapter().getStoryList().get(0).getStoryId());
        assertEquals(10, storyAdapter().getStoryList().get(1).getStoryId());
        // The story is gone from the server's list as well.
        assertNull(findStory(11));
    }

    private Object findStory(int id) {
        // Scans the server's stories linearly by storyId and returns null when none matches, which
        // is the expected result after a delete.
        for (com.alibaba.fastjson.JSONObject story : server.stories) {
            if (story.getIntValue("storyId") == id) {
                return story;
            }
        }
        return null;
    }
}
