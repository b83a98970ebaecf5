/*
 * Binds a video header first to another user's video and then to the signed-in user's own copy of
 * it. It checks the owner's name, the verified badge, the subscribe button's icon and visibility,
 * and the tag each clickable view hands to the shared click listener.
 */
package com.vk.video.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.video.GetVideoById;
import com.renrero.next.api.video.VideoAdd;
import com.vk.dto.common.VideoFile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A feed video's header names its owner and offers to subscribe only where the server allows it; every button tells itself apart by its tag. */
public class VideoHeaderViewTest extends ApiServerTest {

    @Test
    public void showsTheOwnerAndTheSubscribeButtonOnlyWhereAllowed() throws Exception {
        signIn(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoHeaderView header = new VideoHeaderView(activity);
        List<Object> clicked = new ArrayList<>();
        header.setButtonsOnClickListener(v -> clicked.add(v.getTag()));

        VideoFile others = GetVideoById.factory.getVideo(2, 1, null).executeBlocking();
        header.bind(others);
        assertEquals(others.ownerName, ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.verified).getVisibility());
        ImageView subscribe = header.findViewById(R.id.subscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertEquals(R.drawable.ic_user_add_24, shadowOf(subscribe.getDrawable()).getCreatedFromResId());
        subscribe.performClick();
        header.findViewById(R.id.user_photo).performClick();
        assertEquals(R.id.subscribe, clicked.get(0));
        // The avatar's view reports the profile tag, not its own id, so the listener tells the
        // buttons apart by tag.
        assertEquals(R.id.profile, clicked.get(1));

        // Copies user 2's video into user 1's videos; the returned id names the copy, whose owner
        // is the signed-in user, so the same header view, bound again, hides the subscribe button.
        int copy = new VideoAdd(2, 1).executeBlocking();
        header.bind(GetVideoById.factory.getVideo(1, copy, null).executeBlocking());
        assertEquals(View.GONE, subscribe.getVisibility());
    }
}
