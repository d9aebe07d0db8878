/*
 * Signs in, opens MainActivity on pager page 2, waits for its three stories, taps the load-more
 * area and starts the activity it launches. The test then scrolls that list until its mAllLoaded
 * flag is set. The tests read both lists through MyStoryAdapter: one checks the paged order, and
 * one checks that changing a story's hot focus and deleting a story show on page 2's list and on
 * the server.
 */
package com.rennodex.ui;

import static com.rennodex.Host.advance;
import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.rennodex.AppCase;
import com.rennodex.ui.adapter.MyStoryAdapter;
import com.rennodex.ui.http.json.StoryItem;
import com.rennodex.ui.view.LazyLoadRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user's stories page by page, and what it changes reaching the square. */
public class LoadMoreStoryTest extends AppCase {

    private MainActivity main;
    private LoadMoreStoryActivity loadMore;
    private LazyLoadRecyclerView list;

    @Before
    public void openFromSquare() throws Exception {
        signIn();
        main = start(MainActivity.class, ActivityType.MAIN_ACTIVITY).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The load-more area is tapped only after page 2's first stories have arrived.
        waitFor(() -> squareStories().size() == 3);
        main.findViewById(R.id.layout_load_more_clilckable_area).performClick();
        Intent intent = nextActivity();
        loadMore = start(LoadMoreStoryActivity.class, intent).get();
        list = (LazyLoadRecyclerView) loadMore.findViewById(R.id.recycler_view);
        // the user scrolls down for as long as more comes
        for (int i = 0; i < 10 && !allLoaded(); i++) {
            // The count is taken before each scroll, so the wait ends when the list grows or the
            // flag is set; there are at most 10 rounds.
            final int count = stories().size();
            // A 5000 px scroll goes past the end of the loaded rows, which asks for the next page.
            list.scrollBy(0, 5000);
            waitFor(() -> stories().size() > count || allLoaded());
        }
    }

    private boolean allLoaded() {
        // The flag is read from the private field mAllLoaded.
        return ReflectionHelpers.getField(list, "mAllLoaded");
    }

    private List<StoryItem> stories() {
        return ((MyStoryAdapter) list.getAdapter()).getStoryList();
    }

    private List<StoryItem> squareStories() {
        // Page 2's list is the first RecyclerView found inside main_expandable_view.
        RecyclerView stories = find(main.findViewById(R.id.main_expandable_view), RecyclerView.class);
        return ((MyStoryAdapter) stories.getAdapter()).getStoryList();
    }

    private static List<Integer> ids(List<StoryItem> stories) {
        List<Integer> ids = new ArrayList<>();
        for (StoryItem story : stories) {
            ids.add(story.getStoryId());
        }
        return ids;
    }

    private View row(int position) {
        // Measuring and laying out at 480x2000 gives rows their view holders;
        // findViewHolderForAdapterPosition finds holders only for laid-out positions.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesNewestFirstUntilServerHasNoMore() {
        assertTrue(allLoaded());
        // The twelve stories arrive newest first across the pages, ids 12 down to 1.
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), ids(stories()));
    }

    @Test
    public void publishAndDeleteReachTheSquare() throws Exception {
        // Long-pressing the first row (story 12) opens the modify dialog; advance lets it show.
        row(0).findViewById(R.id.story_item_background_wrapper).performLongClick();
        advance(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is read from the listView field of the fragment tagged with the
        // modify_story string, and is laid out so child 2 exists before it is picked and
        // confirmed.
        ListView channels = (ListView) ReflectionHelpers.getField(
                loadMore.getSupportFragmentManager().findFragmentByTag(loadMore.getString(R.string.modify_story)), "listView");
        channels.measure(0, 0);
        channels.layout(0, 0, 480, 600);
        channels.performItemClick(channels.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both lists should then show hot focus 3 on story 12.
        waitFor(() -> squareStories().get(0).getHotFocus().getHotFocusId() == 3);
        assertEquals(3, stories().get(0).getHotFocus().getHotFocusId());

        // Confirming the dialog from the second row (story 11) deletes it, so page 2 shows 12 and
        // 10 while the loaded list and the server each keep 11.
        row(1).findViewById(R.id.story_item_background_with_transparent).performClick();
        advance(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ids(squareStories()).equals(Arrays.asList(12, 10)));
        assertEquals(11, stories().size());
        assertEquals(11, server.stories.size());
    }
}
