/*
 * Checks one row of the recommended broadcasts list, used outside a RecyclerView. The adapter
 * creates and binds a holder for a single VideoOwner, and the row is added to a FrameLayout that
 * is the activity's content. The presenter records each onOwnerClicked as the owner's name
 * followed by the byTimer flag. A click on the row's top area must report false. After startTimer,
 * the time bar is drawn, the looper moves on eight seconds and the bar is drawn again; exactly one
 * more entry, with true, must appear.
 */
package com.renrero.next.live.views.recommended;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.recommended.element.RecommendedLiveView;
import com.vk.dto.common.VideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A recommended broadcast's row shows its owner and opens it on a tap, or by itself when its countdown ends. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAdapterTest {

    /**
     * isDataLoaded answers true and getAdapter returns null; only onOwnerClicked records anything.
     */
    static final class Presenter implements RecommendedContract.Presenter {
        final List<String> opened = new ArrayList<>();

        @Override public void onOwnerClicked(VideoOwner owner, boolean byTimer) { opened.add(owner.user.fullName + " " + byTimer); }
        @Override public void setLiveStat(LiveStatNew liveStat) { }
        @Override public void onDataLoaded(boolean fromCache) { }
        @Override public void markLastUpdate() { }
        @Override public void stopUpdates() { }
        @Override public RecommendedAdapter getAdapter() { return null; }
        @Override public boolean isDataLoaded() { return true; }
    }

    @Test
    public void aRowOpensItsBroadcastOnATapAndWhenTheCountdownEnds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Presenter presenter = new Presenter();
        RecommendedAdapter adapter = new RecommendedAdapter(presenter);
        VideoFile video = new VideoFile();
        video.ownerId = 7;
        video.views = 1500;
        UserProfile user = new UserProfile();
        user.fullName = "Anna Ivanova";
        adapter.getItems().add(new VideoOwner(video, user, null));

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        RecommendedLiveView row = (RecommendedLiveView) holder.itemView;
        // Adding the row to the attached parent puts it in the activity's window before its timer
        // is started.
        parent.addView(row);
        assertEquals("Anna Ivanova", ((TextView) row.findViewById(R.id.liveRecommendedName)).getText().toString());

        row.findViewById(R.id.liveRecommendedTop).performClick();
        assertEquals(List.of("Anna Ivanova false"), presenter.opened);

        row.startTimer();
        // The time bar's background is drawn by hand onto a 40 by 40 bitmap, since no layout or
        // draw pass runs here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // The first draw comes right after startTimer and must not open the broadcast, so opened
        // still holds only the tap.
        row.findViewById(R.id.liveRecommendedTimeBar).getBackground().draw(canvas);
        assertEquals(1, presenter.opened.size());
        // Eight seconds of looper time pass before the second draw. The idle after it runs what
        // the end of the countdown posted, and that adds the entry with byTimer true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        row.findViewById(R.id.liveRecommendedTimeBar).getBackground().draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Anna Ivanova false", "Anna Ivanova true"), presenter.opened);
    }
}
