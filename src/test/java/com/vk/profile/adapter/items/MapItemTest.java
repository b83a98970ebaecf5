/*
 * Builds a MapItem card for a community with its own fixed address, binds it, and checks what the
 * card shows with and without location access. With fine location granted, the
 * LocationAddressLoader asks the test server, and the card swaps the community's address for the
 * server's. A tap then starts a geo intent at the server's coordinates. Without the permission, no
 * load happens. The overlay shows only when the community has more than one address; with a single
 * address, the card keeps the community's own place.
 */
package com.vk.profile.adapter.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.CommunityProfile;
import com.vk.dto.profile.Address;
import com.vk.profile.presenter.address.LocationAddressLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A community's address card on its profile: the server's nearest address on the map, opened in a map app by a tap. */
public class MapItemTest extends ApiServerTest {

    /**
     * Makes a page-type-35 community with the given address count and a fixed own address, then
     * wraps it in a MapItem whose loader gets the activity lazily. It creates the view holder
     * inside a bare FrameLayout, binds it, and returns it.
     */
    private static MapItem.MapViewHolder card(AppCompatActivity activity, int addresses) {
        CommunityProfile club = new CommunityProfile();
        club.pageType = 35;
        club.addressesCount = addresses;
        // These coordinates (55.7, 37.5) differ from the server's (55.75, 37.6) that the first
        // test expects. A geo URI still at 55.7 would mean the server's address never replaced
        // this one.
        club.address = new Address("Main hall", "1 Main Street", 55.7, 37.5);
        // the loader's count provider is the community's id, which it asks the server about
        MapItem item = new MapItem(club, new LocationAddressLoader(() -> activity, () -> 1));
        MapItem.MapViewHolder holder = (MapItem.MapViewHolder) item.createHolder(new FrameLayout(activity));
        holder.bindItem(item);
        return holder;
    }

    @Test
    public void showsTheNearestAddressAndOpensItOnTheMap() throws Exception {
        signIn(1);
        // The permission must be granted before card() binds the holder, since the address load is
        // decided at bind time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapItem.MapViewHolder holder = card(activity, 2);
        TextView title = holder.itemView.findViewById(R.id.location_text);
        // Polls up to 200 times at 25 ms, about 5 seconds, running the main looper so the loader's
        // result can reach the title.
        for (int i = 0; i < 200 && !"Club kitchen".contentEquals(title.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("Club kitchen", title.getText().toString());
        assertEquals("5 Baker Street", ((TextView) holder.itemView.findViewById(R.id.time_text)).getText().toString());
        // The counter shows the address count handed to card(), here 2.
        assertEquals("2", ((TextView) holder.itemView.findViewById(R.id.counter_view)).getText().toString());

        holder.onClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo", opened.getData().getScheme());
        // The URI is passed as the assertion message, so a failure prints the coordinates actually
        // sent.
        assertTrue(opened.getData().toString(), opened.getData().toString().startsWith("geo:55.75,37.6"));
    }

    @Test
    public void withoutLocationAccessOnlyASingleAddressShowsItsMap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With 3 addresses and no location access, the overlay text stays visible and the
        // community logo is hidden.
        MapItem.MapViewHolder many = card(activity, 3);
        assertEquals(View.VISIBLE, many.itemView.findViewById(R.id.overlay_text_layout).getVisibility());
        assertEquals(View.GONE, many.itemView.findViewById(R.id.community_logo).getVisibility());

        // With a single address, the overlay is gone and the title shows the community's own place
        // name, "Main hall".
        MapItem.MapViewHolder single = card(activity, 1);
        assertEquals(View.GONE, single.itemView.findViewById(R.id.overlay_text_layout).getVisibility());
        assertEquals("Main hall", ((TextView) single.itemView.findViewById(R.id.location_text)).getText().toString());
    }
}
