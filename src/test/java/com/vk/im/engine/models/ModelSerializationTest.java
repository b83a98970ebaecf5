/*
 * Round-trips engine models through Serializer and checks that they come back equal. Most cases
 * marshall one object to bytes and unmarshall it with the model's class loader. One case writes a
 * list of mixed attaches straight into a Parcel and reads it back. The checks use each model's own
 * equals, or compare field by field where only some state matters, such as a location's provider
 * and coordinates or a photo's id.
 */
package com.vk.im.engine.models;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.vk.core.serialize.Serializer;
import com.vk.dto.notifications.NotificationEntity;
import com.vk.dto.photo.Photo;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachSticker;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachSyncState;
import com.vk.im.engine.models.conversations.BotButton;
import com.vk.im.engine.models.conversations.BotKeyboard;
import com.vk.im.engine.models.conversations.ButtonColor;
import com.vk.im.engine.models.conversations.ButtonType;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.models.users.UserSex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The engine keeps users and attaches as blobs made by Serializer; they must read back as written.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSerializationTest {

    @Test
    public void userReadsBackAsWritten() {
        // The image list gets two sizes, 50 and 200 pixels square, so the lookup below can tell
        // whether sizes survived the round trip.
        final User user = new User(7, "durov", UserSex.MALE,
                new ImageList(Arrays.asList(new Image(50, 50, "a50"), new Image(200, 200, "a200"))),
                false, false, true, Online.MOBILE, 1000L, "Pavel", "D", "Pavla", "D", true, false, 5L, 1, "");
        // Marshalling gives bytes, and unmarshall rebuilds the object with the given class loader;
        // the cast holds only if the same concrete class comes back.
        final User copy = (User) Serializer.unmarshall(Serializer.marshall(user), User.class.getClassLoader());
        assertEquals(user, copy);
        // A 180 by 180 request answers the 200 image rather than the 50 one, so this fails if the
        // copy lost or reordered its images.
        assertEquals("a200", copy.getImage(180, 180).getUrl());
    }

    @Test
    public void attachesOfMixedTypesReadBackInOrder() {
        final AttachImage image = new AttachImage();
        image.setId(11);
        image.setImageList(Arrays.asList(new Image(10, 10, "i")));
        final AttachSticker sticker = new AttachSticker(3, 4, new Sticker(3, new ImageList(), "s"), "keyboard");
        final AttachAudio audio = new AttachAudio();
        audio.setTitle("Song");
        audio.setUrl("https://example.com/song.mp3");
        audio.setDurationInSeconds(180);
        final android.os.Parcel parcel = android.os.Parcel.obtain();
        // One list holds three different attach classes; reading it back must restore each
        // concrete class and the order, not just the count.
        Serializer.of(parcel).writeList(Arrays.asList(image, sticker, audio));
        // After writing, the parcel's position sits past the written data; without rewinding to 0
        // the read would start there and find nothing.
        parcel.setDataPosition(0);
        assertEquals(Arrays.asList(image, sticker, audio), Serializer.of(parcel).readArrayList(getClass().getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void storyUploadLocationReadsBackWithItsCoordinates() {
        final Location location = new Location("gps");
        location.setLatitude(55.75);
        location.setLongitude(37.62);
        final AttachStory.UploadParams params = new AttachStory.UploadParams();
        params.setLocation(location);
        final AttachStory story = new AttachStory(1, 2, AttachSyncState.UPLOAD_REQUIRED, "", "", 3,
                params, null, null, new ImageList(), new ImageList(), "", "");
        final AttachStory copy = (AttachStory) Serializer.unmarshall(Serializer.marshall(story), AttachStory.class.getClassLoader());
        final Location read = copy.getUploadParams().getLocation();
        assertEquals("gps", read.getProvider());
        // A delta of 0.0 demands the exact doubles back, so a lossy coordinate encoding fails
        // here.
        assertEquals(55.75, read.getLatitude(), 0.0);
        assertEquals(37.62, read.getLongitude(), 0.0);
    }

    @Test
    public void notificationPhotoReadsBackWithItsEntity() throws Exception {
        // Only the photo slot of the entity is filled; the copy must still carry the photo whose
        // id 5 came from the JSON.
        final NotificationEntity entity = new NotificationEntity(null, null, new Photo(new JSONObject("{\"id\":5,\"owner_id\":1}")), null, null, null);
        final NotificationEntity copy = (NotificationEntity) Serializer.unmarshall(Serializer.marshall(entity), NotificationEntity.class.getClassLoader());
        assertEquals(5, copy.getPhoto().id);
    }

    @Test
    public void dialogReadsBackWithItsBotKeyboard() {
        // A keyboard of one row with one button, owned by group member 5; the dialog's round trip
        // must carry it whole for the equality below.
        final BotKeyboard keyboard = new BotKeyboard(new Member(MemberType.GROUP, 5), false, 1, Collections.singletonList(
                Collections.singletonList(new BotButton("Start", ButtonType.TEXT, null, "{}", ButtonColor.PRIMARY, 1))));
        final Dialog dialog = new Dialog(-5);
        dialog.setBotKeyboard(keyboard);
        final Dialog copy = (Dialog) Serializer.unmarshall(Serializer.marshall(dialog), Dialog.class.getClassLoader());
        assertEquals(keyboard, copy.getBotKeyboard());
    }
}
