/*
 * Drives the signed-in app end to end under Robolectric against the test API server set up by
 * ApiServerTest. Each test opens a list, waits for its rows to be laid out, and sends taps into
 * the RecyclerView as real touch events or clicks views directly. Screens that a tap starts are
 * read from the shadow activity's started intents and built as their own activities, so a test can
 * continue into post pages, the posting editor, pickers, the story camera and topics. Results are
 * checked on screen and by reading back from the server with blocking API requests. The main field
 * holds the activity that openFeed built.
 */
package com.vk.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.AuthActivityTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.NewsComment;
import com.renrero.next.PhotoViewerTest;
import com.renrero.next.R;
import com.renrero.next.api.board.BoardGetComments;
import com.renrero.next.api.wall.WallCreateComment;
import com.renrero.next.attachments.AudioAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.PollAttachment;
import com.renrero.next.gifs.GifRootLayout;
import com.renrero.next.upload.UploaderIntentService;
import com.vk.attachpicker.AttachActivity;
import com.vk.cameraui.CameraUIView;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.stories.CreateStoryActivity;
import com.vk.stories.ShareStoryActivity;
import com.vk.stories.holders.StoryPreview;
import com.vk.stories.holders.StoriesHolder;
import com.vk.photogallery.GalleryLoaderTest;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.api.wall.WallGetComments;
import com.renrero.next.fragments.PostViewFragment;
import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.music.attach.AttachMusicActivity;
import com.vk.poll.fragments.PollEditorFragment;
import com.vk.api.base.ApiRequest;
import com.vk.navigation.DefaultNavigationDelegateTest;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.holders.FeedSourcesHolder;
import com.vk.newsfeed.holders.HeaderHolder;
import com.vk.newsfeed.holders.attachments.AnimationHolder;
import com.vk.newsfeed.holders.attachments.ArticleSmallHolder;
import com.vk.newsfeed.holders.attachments.PhotoHolder;
import com.vk.newsfeed.posting.PostingFragment;
import com.vk.profile.ui.ProfileActivities;
import com.vk.sharing.SharingActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The feed's rows take taps, from the signed-in start (MainActivity opens the feed). */
public class FeedTapsTest extends ApiServerTest {
    /**
     * Set by openFeed; opened() and onlyStarted() read its started intents, so they must only be
     * called after openFeed.
     */
    private MainActivity main;

    /** Opens the start's feed (signed in), laid out once it shows the text. */
    private RecyclerView openFeed(String text) {
        // setup() takes the activity through create, start and resume, and the current fragment is
        // cast to NewsfeedFragment, so the user must already be signed in.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shown(((NewsfeedFragment) main.getNavigationDelegate().getCurrentFragment()).getRecyclerView(), text);
    }

    /** The list, laid out once it shows the text. */
    private static RecyclerView shown(RecyclerView list, String text) {
        // Each poll lays the list out again with the base class's layOut, since rows bound after a
        // server response only become children once laid out.
        waitUntil(() -> findText(layOut(list), text) != null);
        return list;
    }

    /** A finger's tap on the view, as the list gets it. */
    private static void tap(RecyclerView list, View view) {
        // Taps at the centre: a 200 by 40 view gets the touch at (100, 20) in its own coordinates.
        tap(list, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap on the words that start a line of the text (the tests' text layout finds no letter past a line's first). */
    private static void tap(RecyclerView list, TextView text, String words) {
        // Takes the line holding the first occurrence of words and taps one pixel right of the
        // left padding, halfway between that line's top and bottom, so words is expected to start
        // a line.
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(text.getText().toString().indexOf(words));
        tap(list, text, text.getTotalPaddingLeft() + 1, text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    /** A finger's tap at the point of the view (in its coordinates), as the list gets it. */
    private static void tap(RecyclerView list, View view, float x, float y) {
        // Moves the point into the list's coordinates by adding the left and top of the view and
        // each ancestor below the list, so view must sit inside list. For example, (10, 5) in a
        // text at left 16 inside a row at top 300 becomes (26, 305).
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // DOWN and UP share one point and are 50 ms apart. The main looper is then drained so
        // click handlers and any posted navigation run before the caller looks.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the start's activity opened last, in its own activity. */
    private Fragment opened() {
        return opened(main);
    }

    /** The screen that the activity opened last, in its own activity. */
    private static Fragment opened(Activity from) {
        // getNextStartedActivity consumes the intent, so each call reads the next one. The intent
        // is run in a FragmentWrapperActivity whatever component it names, and the screen is read
        // from that activity's fragment_wrapper container.
        Intent intent = shadowOf(from).getNextStartedActivity();
        FragmentWrapperActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
    }

    /** The first row of the list that the holder type shows, or null. */
    private static <T> T row(RecyclerView list, Class<T> type) {
        // Only children attached right now are searched, so the row must be laid out on screen;
        // the first match in child order wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) return type.cast(holder);
        }
        return null;
    }

    @Test
    public void aTapOnAPostOpensIt() {
        signIn(1);
        RecyclerView list = openFeed("Back from the mountains");
        tap(list, findText(list, "Back from the mountains"));
        Fragment post = opened();
        assertTrue(post instanceof PostViewFragment);
        assertEquals("Back from the mountains", ((TextView) post.getView().findViewById(R.id.text)).getText().toString());
        assertTrue(DefaultNavigationDelegateTest.titled(post.getView(), "Post"));
    }

    @Test
    public void aLinkAMentionAndTheAuthorsNameInARowOpenOnlyTheirTarget() throws Exception {
        signIn(1);
        // The message carries mention markup. The feed shows only the display text, so the text
        // searched for has no brackets or id.
        new ApiRequest<Object>("wall.post").param("message", "[id3|Clara] and I at\nhttps://example.com/hike").executeBlocking();
        RecyclerView list = openFeed("Clara and I at\nhttps://example.com/hike");
        TextView text = (TextView) findText(list, "Clara and I at\nhttps://example.com/hike");
        // Each tap must start exactly one activity: the mention opens user 3's page, the link a
        // view intent with its URL, and the author's name user 1's page.
        tap(list, text, "Clara");
        assertEquals(3, NavigationBuilder.getFragmentEntry(onlyStarted().getExtras()).getArguments().getInt("id"));
        tap(list, text, "https");
        assertEquals("https://example.com/hike", onlyStarted().getDataString());
        tap(list, findText(list, "Anna Petrova"));
        assertEquals(1, NavigationBuilder.getFragmentEntry(onlyStarted().getExtras()).getArguments().getInt("id"));
    }

    /** The one activity that the start's activity started since the last look. */
    private Intent onlyStarted() {
        // Consumes the next started intent and asserts that none follows, so a tap that also set
        // off the row's own click fails here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        return started;
    }

    @Test
    public void aMentionOnThePostScreenOpensThePersonsPage() throws Exception {
        signIn(1);
        new ApiRequest<Object>("wall.post").param("message", "[id3|Clara] and I hiking").executeBlocking();
        RecyclerView feed = openFeed("Clara and I hiking");
        tap(feed, findText(feed, "Clara and I hiking"));
        Fragment post = opened();
        // The post screen loads its own list, so the test waits for the text there before tapping
        // the mention; the started intent is read from the post's activity, not from main.
        RecyclerView list = shown(post.getView().findViewById(R.id.list), "Clara and I hiking");
        tap(list, (TextView) findText(list, "Clara and I hiking"), "Clara");
        assertEquals(3, NavigationBuilder.getFragmentEntry(shadowOf(post.getActivity()).getNextStartedActivity().getExtras()).getArguments().getInt("id"));
    }

    @Test
    public void aTapOnAPostsPhotoOpensItInTheViewer() throws Exception {
        signIn(1);
        new ApiRequest<Object>("wall.post").param("message", "At the lake").param("attachments", "photo1_1").executeBlocking();
        RecyclerView list = openFeed("At the lake");
        // The photo opens in the viewer window rather than an activity, so the viewer's toolbar
        // reads "1/1" and main has started nothing.
        tap(list, row(list, PhotoHolder.class).itemView.findViewById(R.id.image));
        assertEquals("1/1", ((Toolbar) PhotoViewerTest.viewerRoot().findViewById(R.id.pv_toolbar)).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPostsCountsOpenItsCommentsAndTheSharingScreen() {
        signIn(1);
        RecyclerView list = openFeed("Back from the mountains");
        // The comments button must pass the row's root entry as "entry" with scroll_to_comments
        // set, and the reposts button must start SharingActivity.
        FeedSourcesHolder counts = row(list, FeedSourcesHolder.class);
        tap(list, counts.itemView.findViewById(R.id.comments));
        Intent comments = shadowOf(main).getNextStartedActivity();
        Bundle args = NavigationBuilder.getFragmentEntry(comments.getExtras()).getArguments();
        assertEquals(counts.getRootEntry(), args.getParcelable("entry"));
        assertTrue(args.getBoolean("scroll_to_comments"));

        tap(list, counts.itemView.findViewById(R.id.reposts));
        assertEquals(SharingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostWrittenFromTheFeedWithAPhotoPickedInTheGalleryShowsInIt() throws Exception {
        AuthActivityTest.signIn("anna@example.com", "secret1");
        // Builds a temporary device root with one 40 by 30 PNG under DCIM/1.jpg, points the
        // DevicePictures provider at it and registers that provider as the MediaStore authority,
        // so the gallery picker lists this picture.
        File pictures = Files.createTempDirectory("device").toFile();
        new File(pictures, "DCIM").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "DCIM/1.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryLoaderTest.DevicePictures.root = pictures.getPath();
        Robolectric.setupContentProvider(GalleryLoaderTest.DevicePictures.class, MediaStore.AUTHORITY);
        // Storage permission is granted before the feed opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            RecyclerView feed = openFeed("Back from the mountains");
            tap(feed, feed.findViewById(R.id.posting_header));
            PostingFragment posting = (PostingFragment) opened();
            ((TextView) posting.getView().findViewById(R.id.posting_edit_text)).setText("Lake photos");
            posting.getView().findViewById(R.id.posting_attach_button).performClick();
            // Item 0 of the attach dialog is expected to open the gallery picker for a result.
            // That intent is replayed in an AttachActivity, and the gallery's result is handed
            // back to the posting activity with receiveResult.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.IntentForResult picker = shadowOf(posting.getActivity()).getNextStartedActivityForResult();
            AttachActivity gallery = Robolectric.buildActivity(AttachActivity.class, picker.intent).setup().get();
            RecyclerView grid = gallery.findViewById(R.id.attach_gallery_recycler_view);
            // On each poll the grid is measured and laid out at 480 by 800 until adapter position
            // 1 is bound. Position 1 is the one clicked, so the picture is expected there, not at
            // 0.
            waitUntil(() -> {
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 480, 800);
                return grid.findViewHolderForAdapterPosition(1) != null;
            });
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The counter view confirms the selection and sets the gallery's result code and
            // intent read below.
            gallery.findViewById(R.id.attach_gallery_counter_view).performClick();
            shadowOf(posting.getActivity()).receiveResult(picker.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

            posting.getView().findViewById(R.id.posting_done_button).performClick();
            // The upload service is built from the started service intent and given one command by
            // hand, so the photo is sent before the posting activity finishes.
            Robolectric.buildService(UploaderIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            waitUntil(posting.getActivity()::isFinishing);
            // Reads user 1's wall back: the newest post must carry the text and, as its first
            // attachment, a photo. The feed must then show it with a photo row under the signed-in
            // user's header.
            Post post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
            assertEquals("Lake photos", post.getText());
            assertTrue(post.getAttachments().get(0) instanceof PhotoAttachment);
            shown(feed, "Lake photos");
            assertNotNull(row(feed, PhotoHolder.class));
            assertEquals("Anna Petrova", ((TextView) row(feed, HeaderHolder.class).itemView.findViewById(R.id.title)).getText().toString());
        } finally {
            // The provider root is static, so finally sets it back for later tests even if an
            // assertion fails.
            GalleryLoaderTest.DevicePictures.root = "/sdcard";
        }
    }

    @Test
    public void thePostingScreensHeaderShowsTheSignedInUsersNameAndPhoto() throws Exception {
        AuthActivityTest.signIn("anna@example.com", "secret1");
        RecyclerView feed = openFeed("Back from the mountains");
        tap(feed, feed.findViewById(R.id.posting_header));
        View header = opened().getView();
        assertEquals("Anna Petrova", ((TextView) header.findViewById(R.id.posting_user_name_text)).getText().toString());
        // The avatar view's image URI is a private field named uri, read by reflection; it must
        // point at user 1's picture on the test server.
        assertEquals(Uri.parse("http://" + server.host() + "/img/u1.png"), ReflectionHelpers.getField(header.findViewById(R.id.posting_avatar_image), "uri"));
    }

    @Test
    public void aPostWrittenFromTheFeedTakesAPollAndATrackFromTheAttachControl() throws Exception {
        signIn(1);
        RecyclerView feed = openFeed("Back from the mountains");
        tap(feed, feed.findViewById(R.id.posting_header));
        PostingFragment posting = (PostingFragment) opened();
        ((TextView) posting.getView().findViewById(R.id.posting_edit_text)).setText("Lunch plans");
        posting.getView().findViewById(R.id.posting_attach_button).performClick();
        // Item 3 of the attach dialog is expected to start the poll editor; its intent is replayed
        // in a FragmentWrapperActivity to reach the editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowActivity.IntentForResult picker = shadowOf(posting.getActivity()).getNextStartedActivityForResult();
        FragmentWrapperActivity host = Robolectric.buildActivity(FragmentWrapperActivity.class, picker.intent).setup().get();
        PollEditorFragment editor = (PollEditorFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
        ((EditText) editor.getView().findViewById(R.id.poll_question)).setText("Lunch?");
        ViewGroup options = editor.getView().findViewById(R.id.poll_options);
        ((EditText) options.getChildAt(0).findViewById(R.id.poll_text_view)).setText("Soup");
        ((Toolbar) editor.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // Saving with a single option must be refused with the incomplete-poll toast; only after a
        // second option does a save end with RESULT_OK.
        waitUntil(() -> host.getString(R.string.poll_editor_incomplete).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) options.getChildAt(1).findViewById(R.id.poll_text_view)).setText("Salad");
        ((Toolbar) editor.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        waitUntil(() -> editor.resultCode() == Activity.RESULT_OK);
        // The editor's result code and data go back to the posting activity through receiveResult.
        shadowOf(posting.getActivity()).receiveResult(picker.intent, editor.resultCode(), editor.resultData());

        posting.getView().findViewById(R.id.posting_attach_button).performClick();
        // Item 1 of the same dialog is expected to start the music picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        picker = shadowOf(posting.getActivity()).getNextStartedActivityForResult();
        AttachMusicActivity music = Robolectric.buildActivity(AttachMusicActivity.class, picker.intent).setup().get();
        waitUntil(() -> music.findViewById(R.id.audio_title) != null);
        RecyclerView tracks = music.findViewById(R.id.list);
        // measure(0, 0) passes unspecified size specs; the list is then laid out 4000 px tall so
        // loaded tracks get bound rows, and the row holding the first audio_title is clicked.
        tracks.measure(0, 0);
        tracks.layout(0, 0, 480, 4000);
        tracks.findContainingItemView(music.findViewById(R.id.audio_title)).performClick();
        // close_btn ends the picker, and its result code and intent are passed back to the posting
        // activity.
        music.findViewById(R.id.close_btn).performClick();
        shadowOf(posting.getActivity()).receiveResult(picker.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

        posting.getView().findViewById(R.id.posting_done_button).performClick();
        waitUntil(posting.getActivity()::isFinishing);
        List<Attachment> sent = ((Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0)).getAttachments();
        // The attachment list is the failure message, so a missing attachment shows what was sent;
        // the poll must keep both options.
        assertTrue(sent.toString(), sent.stream().anyMatch(a -> a instanceof PollAttachment && ((PollAttachment) a).getPoll().getOptions().size() == 2));
        assertTrue(sent.toString(), sent.stream().anyMatch(a -> a instanceof AudioAttachment));
    }

    @Test
    public void aReplyToACommentReachesTheServerAsOneUnderTheSignedInName() throws Exception {
        // The comment is written as user 2 on their own newest post; the session then switches to
        // the email sign-in, which later asserts show as user 1, and that user replies from the
        // feed.
        signIn(2);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        int commentId = (Integer) WallCreateComment.create(post, "Made it home", 0, null, 0, "wall").executeBlocking();
        AuthActivityTest.signIn("anna@example.com", "secret1");
        RecyclerView feed = openFeed(post.getText());
        tap(feed, findText(feed, post.getText()));
        View screen = opened().getView();
        RecyclerView comments = shown(screen.findViewById(R.id.list), "Made it home");

        // Adapter position 1 is expected to hold the comment. Its first action starts a reply,
        // which fills the write bar with the author's name and a comma.
        comments.findViewHolderForAdapterPosition(1).itemView.performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(null, 0, 0);
        TextView bar = screen.findViewById(R.id.writebar_edit);
        assertEquals("Boris Ivanov, ", bar.getText().toString());
        bar.append("welcome back");
        screen.findViewById(R.id.writebar_send).performClick();

        shown(comments, "Boris Ivanov, welcome back");
        // The reply shows at position 2 under the replying user's name. On the server it is the
        // second comment, tied to the first through replyToCommentId and sent from user 1.
        assertEquals("Anna Petrova", ((TextView) comments.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.text1)).getText().toString());
        NewsComment reply = new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().get(1);
        assertEquals(commentId, reply.replyToCommentId);
        assertEquals(1, reply.fromId);
    }

    @Test
    public void anArticleInAPostShowsItsRowWhoseTapOpensOnlyTheArticle() throws Exception {
        signIn(1);
        // The row must show the article's title, and a tap on it must start exactly one VIEW
        // intent with the article's URL on the test server.
        new ApiRequest<Object>("wall.post").param("message", "Worth a read").param("attachments", "article-2_1").executeBlocking();
        RecyclerView list = openFeed("Worth a read");
        TextView title = row(list, ArticleSmallHolder.class).itemView.findViewById(R.id.attach_title);
        assertEquals("Ten places to visit", title.getText().toString());
        tap(list, title);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("http://" + server.host() + "/@travel-article", article.getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theOwnStoryCircleOpensTheStoryCamera() {
        signIn(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 0 of the stories row is the user's own circle; with camera, audio and storage
        // granted, clicking it starts CreateStoryActivity.
        RecyclerView stories = storiesRow(openFeed("Back from the mountains"));
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateStoryActivity.class.getName(), camera.getComponent().getClassName());

        CreateStoryActivity activity = Robolectric.buildActivity(CreateStoryActivity.class, camera).setup().get();
        CameraUIView view = (CameraUIView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The camera view appears later, so the test waits for it and then lets a second of
        // main-looper time pass before checking the activity has not finished.
        waitUntil(() -> view.getCamera1View() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
    }

    /** The feed's stories row, laid out once it shows its circles. */
    private static RecyclerView storiesRow(RecyclerView feed) {
        // A one-element array lets the lambda hand back its result. Each poll lays out the feed
        // and then the stories holder's own RecyclerView, and succeeds only once that list has
        // circles.
        RecyclerView[] stories = new RecyclerView[1];
        waitUntil(() -> {
            layOut(feed);
            for (int i = 0; i < feed.getChildCount(); i++) {
                if (feed.getChildViewHolder(feed.getChildAt(i)) instanceof StoriesHolder) stories[0] = (RecyclerView) layOut(feed.getChildAt(i));
            }
            return stories[0] != null && stories[0].getChildCount() > 0;
        });
        return stories[0];
    }

    /**
     * Opens the story camera the intent starts, picks a picture with its gallery button, waits until the editor shows it
     * and publishes it there; the camera.
     */
    private static CreateStoryActivity publishPickedPicture(Intent intent) throws Exception {
        // The picture is handed back as the gallery's result with a file URI, which the camera
        // then loads into its preview.
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CreateStoryActivity camera = Robolectric.buildActivity(CreateStoryActivity.class, intent).setup().get();
        CameraUIView view = (CameraUIView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> view.getCamera1View() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the screens started before (this camera among them) are not what the camera starts
        while (shadowOf(camera).getNextStartedActivityForResult() != null) ;
        view.findViewById(R.id.photos_button).performClick();
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked image is expected as the first child of the preview container, and publishing
        // waits until it holds a bitmap.
        ImageView photo = (ImageView) ((ViewGroup) view.findViewById(R.id.fl_preview_container)).getChildAt(0);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        // the taps before are more than the buttons' 400 ms apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(R.id.share_instant).performClick();
        return camera;
    }

    /** Runs the story uploads that the app started, as the system would start its upload service. */
    private static void runUploads() {
        // Each started service intent is consumed and run in a new UploaderIntentService until
        // none is left.
        for (Intent upload; (upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(UploaderIntentService.class, upload).create().startCommand(0, 1);
        }
    }

    @Test
    public void aPicturePickedInTheStoryCameraBecomesOnesStoryInTheRow() throws Exception {
        signIn(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView stories = storiesRow(openFeed("Back from the mountains"));
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After publishing, the camera starts the share screen for a result. Its publish button
        // starts uploads, which run by hand before the own circle is checked, and the camera must
        // finish once it gets the share result.
        CreateStoryActivity camera = publishPickedPicture(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(camera).getNextStartedActivityForResult();
        ShareStoryActivity publish = Robolectric.buildActivity(ShareStoryActivity.class, share.intent).setup().get();
        publish.findViewById(R.id.share_story_publish).performClick();
        runUploads();
        waitUntil(() -> showsOwnStory(stories));
        shadowOf(camera).receiveResult(share.intent, shadowOf(publish).getResultCode(), null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aReplyToAStoryReachesTheServerAsOne() throws Exception {
        signIn(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView stories = storiesRow(openFeed("Back from the mountains"));
        ((View) findText(stories, "Boris Ivanov").getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_story_reply).performClick();
        Intent reply = shadowOf(main).getNextStartedActivity();
        StoryEntry story = ((StoryEntryExtended) reply.getParcelableExtra("parent_story")).getStory();
        CreateStoryActivity camera = publishPickedPicture(reply);
        waitUntil(camera::isFinishing);
        runUploads();
        // the reply is also one's own story: the row shows it once its upload has ended
        waitUntil(() -> repliesTo(story) == 1 && showsOwnStory(stories));
    }

    /** Whether the row's first circle, the user's own, holds a story whose picture the server keeps. */
    private static boolean showsOwnStory(RecyclerView stories) {
        layOut(stories);
        StoriesContainer own = ((StoryPreview) stories.findViewHolderForAdapterPosition(0).itemView).getStory();
        // The first story's URL must contain "/files/"; String.valueOf turns a null URL into
        // "null", so the check returns false instead of throwing.
        return own.isValid() && String.valueOf(own.stories.get(0).url).contains("/files/");
    }

    /** How many replies the server keeps for the story, as its author asks. */
    private static int repliesTo(StoryEntry story) {
        try {
            // The request is sent as the story's owner through the base class's api helper. Any
            // request or parse failure is rethrown as an AssertionError instead of being counted
            // as zero.
            return new JSONObject(api(story.ownerId, "execute.storiesGetRepliesFull", "owner_id=" + story.ownerId + "&story_id=" + story.id))
                    .getJSONObject("response").getJSONObject("replies").getInt("count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTapOnAPostsGifOpensItInTheGifViewer() throws Exception {
        signIn(1);
        // The doc attachment must show as an animation row; tapping its image opens GifRootLayout
        // on a window rather than starting an activity.
        new ApiRequest<Object>("wall.post").param("message", "So funny").param("attachments", "doc-2_1").executeBlocking();
        RecyclerView list = openFeed("So funny");
        tap(list, row(list, AnimationHolder.class).itemView.findViewById(R.id.image));
        View viewer = PhotoViewerTest.onWindow(GifRootLayout.class);
        assertTrue(viewer.isAttachedToWindow());
        // The gif loads into the viewer before it is closed
        waitUntil(() -> ((android.widget.ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
        // Back is sent as a key-up to the viewer, and a second of main-looper time lets its
        // closing run before the test ends.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTopicTakesACommentFromItsWriteBar() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The profile builder for owner -1 creates an entries page, added to a plain
        // AppCompatActivity with commitNow so its view exists at once. Taps then go from the topic
        // row to the topic list, and then to the topic, each screen built from the intent the one
        // before started.
        EntriesListFragment page = (EntriesListFragment) new ProfileActivities.ProfileBuilder(-1).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView rows = shown(page.getRecyclerView(), "Favourite recipes");
        tap(rows, findText(rows, "Favourite recipes"));
        Fragment topics = opened(activity);
        RecyclerView list = shown(topics.getView().findViewById(R.id.list), "Favourite recipes");
        tap(list, findText(list, "Favourite recipes"));
        View topic = opened(topics.getActivity()).getView();
        RecyclerView comments = shown(topic.findViewById(R.id.list), "Share yours here");

        ((TextView) topic.findViewById(R.id.writebar_edit)).setText("Borscht with beans");
        topic.findViewById(R.id.writebar_send).performClick();
        shown(comments, "Borscht with beans");
        // Reads the board back from the server: the new comment must be the second one, after the
        // topic's first.
        assertEquals("Borscht with beans", new BoardGetComments(1, 1, 20, BoardGetComments.PagingKey.offset, 0).executeBlocking().comments.get(1).text);
    }
}
