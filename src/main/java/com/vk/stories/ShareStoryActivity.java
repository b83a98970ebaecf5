package com.vk.stories;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.VKActivity;
import com.renrero.next.api.models.Group;
import com.vk.common.items.ViewType;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.stories.authors.AuthorItem;
import com.vk.stories.authors.AuthorsAdapter;
import com.vk.stories.authors.GroupsCache;
import com.vk.stories.util.StoriesVideoEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Where a story made in the camera is published: as the user, or in one of the communities the
 * user may post stories in (the author list). Publishing starts the story's upload and closes the
 * screen with RESULT_OK; closing it without publishing gives RESULT_CANCELED.
 */
public class ShareStoryActivity extends VKActivity {
    /** The communities the user may publish stories in, as the server gave them. */
    List shareList = new ArrayList();
    private final AuthorsAdapter authorsAdapter = new AuthorsAdapter(new AuthorSelectedCallback(this));
    private AuthorItem author = new AuthorItem(0, null, null);
    private StoryUploadParams uploadParams;
    private File imageFile;
    private StoriesVideoEncoder.Parameters encoderParams;
    private TextView authorName;
    private RecyclerView authors;
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_story);
        uploadParams = (StoryUploadParams) getIntent().getSerializableExtra("story_upload_param");
        if (uploadParams == null) uploadParams = new StoryUploadParams();
        imageFile = (File) getIntent().getSerializableExtra("image_file");
        encoderParams = (StoriesVideoEncoder.Parameters) getIntent().getSerializableExtra("story_encoder_params");

        authorName = findViewById(R.id.share_story_author);
        authors = findViewById(R.id.share_story_authors);
        authors.setLayoutManager(new LinearLayoutManager(this));
        authors.setAdapter(authorsAdapter);
        findViewById(R.id.share_story_author).setOnClickListener(new ActionClickListener(this));
        findViewById(R.id.share_story_publish).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.share_story_root).setOnTouchListener(new ShareTouchListener(this));
        updateShareList();
        loading = GroupsCache.INSTANCE.getGroups().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareListConsumer(this), new ShareErrorConsumer(this));
    }

    @Override
    protected void onDestroy() {
        if (loading != null) loading.dispose();
        super.onDestroy();
    }

    /** The author list: the user first, then each community of the share list. */
    final void updateShareList() {
        List<ViewType> items = new ArrayList<>();
        items.add(new AuthorItem(0, null, getString(R.string.story_author_me)));
        for (Object item : shareList) {
            Group group = (Group) item;
            items.add(new AuthorItem(group.id, group.photo, group.name));
        }
        authorsAdapter.setItems(items);
        int publishFrom = getIntent().getIntExtra("publish_from_id", 0);
        for (ViewType item : items) {
            if (publishFrom < 0 && ((AuthorItem) item).getGroupId() == -publishFrom) selectAuthor(this, (AuthorItem) item);
        }
        if (author.getAuthorName() == null) selectAuthor(this, (AuthorItem) items.get(0));
    }

    /** The author line opens and closes the author list. */
    final void onActionClick() {
        authors.setVisibility(authors.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** A touch on the story itself closes the author list. */
    final void onContentTouched() {
        authors.setVisibility(View.GONE);
    }

    static void selectAuthor(ShareStoryActivity activity, AuthorItem item) {
        activity.author = item;
        activity.authorName.setText(item.getAuthorName());
        activity.authors.setVisibility(View.GONE);
    }

    /** Publishes the story as the chosen author: a video if the camera made one, else the photo. */
    static void shareStory(ShareStoryActivity activity) {
        activity.uploadParams.setGroupId(activity.author.getGroupId());
        if (activity.encoderParams != null) {
            StoriesController.uploadVideoStory(activity.encoderParams, activity.uploadParams);
        } else if (activity.imageFile != null) {
            StoriesController.uploadPhotoStory(activity.imageFile, activity.uploadParams);
        }
        activity.setResult(RESULT_OK);
        activity.finish();
    }
}
