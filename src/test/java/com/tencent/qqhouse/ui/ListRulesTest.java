/*
 * Checks two rules under NewProcessRunner: that HeaderFooterAdapter2 wrapped around a
 * ListRecyclerAdapter adds one row above and one below the data, and that a tap reports the row's
 * current data index; and how LiveLinkInfo picks its shown id and availability from its fourth and
 * last two arguments.
 */
package com.tencent.qqhouse.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.live.model.info.LiveLinkInfo;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.HeaderFooterAdapter2;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the lists and the live room rest on. */
@RunWith(NewProcessRunner.class)
public class ListRulesTest {

    @Test
    public void headerAndFooterRowsShiftTheItemPositions() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The anonymous adapter inflates the platform's one-line text row, so bindItem and the
        // assertions can cast itemView to TextView.
        ListRecyclerAdapter<String> items = new ListRecyclerAdapter<String>(recyclerView) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, String item, int position, int viewType) {
                ((TextView) holder.itemView).setText(item);
            }
        };
        items.setDataList(Arrays.asList("a", "b", "c"));
        HeaderFooterAdapter2 wrapped = new HeaderFooterAdapter2(items);
        wrapped.setHeader(new View(RuntimeEnvironment.getApplication()));
        wrapped.setFooter(new View(RuntimeEnvironment.getApplication()));

        // One header, three data rows and one footer give 1 + 3 + 1 = 5.
        assertEquals(5, wrapped.getItemCount());
        // Header and footer get negative view types that differ from each other, while data rows
        // keep type 0, so the wrapper can tell the three kinds apart.
        assertTrue(wrapped.getItemViewType(0) < 0 && wrapped.getItemViewType(4) < 0);
        assertTrue(wrapped.getItemViewType(0) != wrapped.getItemViewType(4));
        assertEquals(0, wrapped.getItemViewType(1));
        // With a single header, data index 0 sits at wrapped position 1.
        assertEquals(1, items.getPositionWithHeader(0));

        // Wrapped position 2 is data index 1, so binding it through the wrapper must show "b".
        BaseViewHolder holder = (BaseViewHolder) wrapped.onCreateViewHolder(recyclerView, wrapped.getItemViewType(2));
        wrapped.onBindViewHolder(holder, 2);
        assertEquals("b", ((TextView) holder.itemView).getText().toString());

        // A tap gives the row's place now: an item put in above it moves it without a new bind.
        final int[] tapped = {-1};
        items.setItemClickListener((view, item, position, viewType) -> tapped[0] = position);
        recyclerView.setAdapter(wrapped);
        // RecyclerView creates view holders only during a layout, so
        // findViewHolderForAdapterPosition would find nothing without this pass.
        layOut(recyclerView);
        View rowB = recyclerView.findViewHolderForAdapterPosition(items.getPositionWithHeader(1)).itemView;
        items.getDataList().add(0, "z");
        // The insert is announced at the header-shifted position 1, which pushes "b" from data
        // index 1 to 2. The listener must report 2, read at click time, not the 1 the row was
        // bound with.
        items.notifyItemInserted(items.getPositionWithHeader(0));
        layOut(recyclerView);
        rowB.performClick();
        assertEquals(2, tapped[0]);
    }

    private static void layOut(View view) {
        // EXACTLY specs of 480×800 give the list a fixed size, so it lays out rows regardless of
        // its own wrap rules.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void aReplayPlaysItsReplayIdAndALiveRoomItsStream() {
        // With "5" as the fourth argument, the link is not in text mode and shows the replay id.
        LiveLinkInfo replay = new LiveLinkInfo("room", "title", "icon", "5", "live-vid", "replay-vid");
        assertFalse(replay.isTextMode());
        assertEquals("replay-vid", replay.getDisplayText());
        assertTrue(replay.isAvailable());

        // With "1", the same ids give text mode and the live id.
        LiveLinkInfo live = new LiveLinkInfo("room", "title", "icon", "1", "live-vid", "replay-vid");
        assertTrue(live.isTextMode());
        assertEquals("live-vid", live.getDisplayText());
        // Switching to "5" with an empty replay id leaves nothing to play, so the link reports
        // itself unavailable.
        live.update("room", "title", "icon", "5", "live-vid", "");
        assertFalse("a replay without its id is not available", live.isAvailable());
    }
}
