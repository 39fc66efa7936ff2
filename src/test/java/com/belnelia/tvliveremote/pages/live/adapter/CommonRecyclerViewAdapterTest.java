/*
 * Tests LiveIepgGroupAdapter in a plain Activity with a vertical RecyclerView. It sets two groups,
 * then appends a third. After the main looper idles, it reads back each laid-out row's title in
 * child order and checks getItem on the appended item.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list adapters bind each item of their list to its row, and rows appended later show too.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRecyclerViewAdapterTest {

    private static VideoTypeTwo group(String name) {
        VideoTypeTwo group = new VideoTypeTwo();
        group.setVideoTypeName(name);
        return group;
    }

    @Test
    public void bindsTheItemsAndTheAppendedOnes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        LiveIepgGroupAdapter adapter = new LiveIepgGroupAdapter(activity);
        list.setAdapter(adapter);

        // A resizable ArrayList is passed to setDatas, because Arrays.asList gives a fixed-size
        // list.
        adapter.setDatas(new ArrayList<>(Arrays.asList(group("央视"), group("卫视"))));
        adapter.appendDatas(Arrays.asList(group("地方")));
        // Runs the pending layout pass, so the rows exist and are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> titles = new ArrayList<>();
        // Only laid-out children are counted, so the assertion also checks that all three rows
        // were laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("央视", "卫视", "地方"), titles);
        // Index 2 is the appended group, so getItem sees appended data too.
        assertEquals("地方", adapter.getItem(2).getVideoTypeName());
    }
}
