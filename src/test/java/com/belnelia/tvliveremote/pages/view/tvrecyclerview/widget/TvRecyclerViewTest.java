/*
 * Robolectric tests, run in a landscape television configuration, that drive a TvRecyclerView
 * through key presses and layout passes. Each test builds a fresh activity whose only content is a
 * 720 by 1000 px list. It then sets a layout manager, an adapter and an item listener, and records
 * callbacks in the shared events log or reads item positions after the main looper idles. The
 * press helper stands in for the system's key routing, so key handling by the list and plain focus
 * search both take part.
 */
package com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewHolder;
import com.belnelia.tvliveremote.pages.launcher.adapter.HotVideoAdapter;
import com.belnelia.tvliveremote.pages.portal.model.HotProgramInfo;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher grids: D-pad focus, selection and clicks on a TvRecyclerView, and the metro grid
 * placing the items by their spans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvRecyclerViewTest {

    private Activity activity;
    private TvRecyclerView list;
    /**
     * Callback log compared whole as a string; JUnit makes a new test instance per method, so each
     * test starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setupActivity takes the activity through create, start and resume, so the window exists
        // and views can take focus.
        activity = Robolectric.setupActivity(Activity.class);
        list = new TvRecyclerView(activity);
        FrameLayout root = new FrameLayout(activity);
        // The metro test relies on this 720 px width to get 10 px per lane over 72 lanes.
        root.addView(list, new FrameLayout.LayoutParams(720, 1000));
        activity.setContentView(root);
    }

    private void idle() {
        // Runs posted layout, focus and callback work now, so assertions see its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a key as the system does: to the window, then a focus move if nobody took it. */
    private void press(int keyCode, int direction) {
        // findFocus below needs a focused view in this window, so callers must first select an
        // item.
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        // OR-ing keeps the key counted as handled if either the down or the up event was taken.
        handled |= root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        // Direction 0 (the center key) never triggers a focus search.
        if (!handled && direction != 0) {
            View next = root.findFocus().focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        // Idling after every key makes each key's callbacks land in the log before the next key.
        idle();
    }

    @Test
    public void dpadMovesTheSelectionAndEnterClicksIt() {
        List<HotProgramInfo> programs = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Gson fills only the name, leaving the other fields of each program at their
            // defaults.
            programs.add(new Gson().fromJson("{\"name\":\"hot" + i + "\"}", HotProgramInfo.class));
        }
        HotVideoAdapter adapter = new HotVideoAdapter(activity);
        adapter.setDatas(programs);
        // In the 3-column grid, right from 0 reaches 1 and down from 1 reaches 1 + 3 = 4, as the
        // expected log shows.
        list.setLayoutManager(new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 3));
        list.setAdapter(adapter);
        list.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                events.add("selected " + position);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                events.add("click " + position);
            }
        });
        list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                events.add("list focus " + hasFocus);
            }
        });
        list.setSelection(0);
        idle();

        press(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);

        // Selecting 0 is logged before the list gains focus. The click comes from the list itself,
        // since the center key makes press do no focus move.
        assertEquals("[selected 0, list focus true, selected 1, selected 4, click 4]", events.toString());
        assertTrue(list.findViewHolderForAdapterPosition(4).itemView.hasFocus());
        // Position 0 remains the first visible one, so these moves did not scroll the grid.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void gridKeepsAnItemFocusedWhenDownReachesRowsNotYetShown() {
        // The library page's grid: six 260dp tiles a row, under two rows on screen; the screen
        // shows the selected tile's border.
        List<String> videos = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            videos.add("video" + i);
        }
        // Set before the first layout pass, so the grid is measured at 944 px.
        list.getLayoutParams().height = 944;
        list.setLayoutManager(new GridLayoutManager(activity, 6));
        list.setAdapter(new CommonRecyclerViewAdapter<String>(activity, videos) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_user_more_library;
            }

            @Override
            public void onBindItemHolder(CommonRecyclerViewHolder helper, String item, int position) {
            }
        });
        list.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The item layout must contain focus_border, or this line throws when an item is
                // selected.
                itemView.findViewById(R.id.focus_border).setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                events.add("click " + position);
            }
        });
        list.setSelection(0);
        idle();

        // Six downs with six tiles a row go 0, 6, 12, 18, 24, 30, 36; row 6 holds positions 36 to
        // 39 of the 40.
        for (int row = 1; row < 7; row++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);

        // Only clicks are logged here, so one click on 36 shows that focus stayed on a tile
        // through rows that were not laid out at first.
        assertEquals("[click 36]", events.toString());
    }

    @Test
    public void metroGridPlacesEachItemWhereItsTopIsHighest() {
        // The channel tab's spans (lanes, rows) on its 72-lane grid: 720 px wide, so 10 px a lane.
        final int[][] spans = {{18, 15}, {18, 5}, {18, 25}, {18, 25}, {18, 5}, {18, 5},
                {18, 10}, {18, 10}, {18, 10}, {18, 10}, {18, 10}, {18, 10}};
        List<int[]> items = new ArrayList<>();
        for (int[] span : spans) {
            items.add(span);
        }
        list.setLayoutManager(new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 72));
        list.setAdapter(new CommonRecyclerViewAdapter<int[]>(activity, items) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_tv_mores;
            }

            @Override
            public void onBindItemHolder(CommonRecyclerViewHolder helper, int[] item, int position) {
                MetroGridLayoutManager.LayoutParams lp =
                        (MetroGridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
                // Spans are set on the layout params at bind time, before the layout manager
                // measures and places the view.
                lp.colSpan = item[0];
                lp.rowSpan = item[1];
            }
        });
        idle();

        StringBuilder places = new StringBuilder();
        for (int position = 0; position < spans.length; position++) {
            View item = list.findViewHolderForAdapterPosition(position).itemView;
            // Dividing by 10 turns pixels into lanes and rows.
            places.append(item.getLeft() / 10).append(',').append(item.getTop() / 10).append(' ');
        }
        // Items 0 to 3 fill the top at lanes 0, 18, 36 and 54 and end at rows 15, 5, 25 and 25.
        // Item 4 goes to lane 18 (row 5, the smallest), item 5 to lane 18 again (row 10). Item 6
        // ties lanes 0 and 18 at row 15 and takes the leftmost. Item 7 takes lane 18 at 15. Items
        // 8 to 11 then all start at row 25, left to right.
        assertEquals("0,0 18,0 36,0 54,0 18,5 18,10 0,15 18,15 0,25 18,25 36,25 54,25 ",
                places.toString());
        View last = list.findViewHolderForAdapterPosition(11).itemView;
        // 18 lanes times 10 px gives 180 px wide, and 10 rows at the same 10 px unit give 100 px
        // high.
        assertEquals(180, last.getWidth());
        assertEquals(100, last.getHeight());
    }
}
