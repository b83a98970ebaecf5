/*
 * Coordinates stories: it loads story lists through API requests, stores the raw response JSON in
 * preferences, and announces changes on a shared event bus that uses integer codes. Each upload
 * started here is queued with UploadManager, and the ones that should appear in lists are also
 * recorded as UploadTask2 objects in a static list. UploadManager callbacks find a task by its
 * upload id to set progress, attach the encoded file, mark failure or complete it. buildContainers
 * and fillContainers merge tracked uploads into server containers as local StoryEntry objects,
 * keeping the current user's container first. View reports go through MarkStorySeen and are
 * de-duplicated by story key, and all state is static.
 */
package com.vk.stories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.RequestCall;
import com.vk.attachpicker.events.AttachPickerHelper;
import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.storage.AppStorage;
import com.vk.core.extensions.RxExtensionsKt;
import com.vk.core.preference.Preference;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.CollectionUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stories.entities.StorySharingInfo;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.dto.stories.model.StoryOwner;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.media.camera.CameraRender;
import com.vk.sharing.action.ShareHelper;
import com.vk.stats.AppUseTime;
import com.vk.stories.util.StoriesVideoEncoder;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.stories.DeleteStory;
import com.renrero.next.api.stories.GetStories;
import com.renrero.next.api.stories.HideAllReplies;
import com.renrero.next.api.stories.HideReply;
import com.renrero.next.api.stories.MarkStorySeen;
import com.renrero.next.api.stories.SeenReplies;
import com.renrero.next.api.stories.StoriesAddBan;
import com.renrero.next.api.stories.StoriesDeleteBan;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Groups;
import com.renrero.next.mods.SOVA;
import com.renrero.next.upload.PhotoStoryUploadTask;
import com.renrero.next.upload.UploadManager;
import com.renrero.next.upload.VideoStoryUploadTask;
import com.renrero.next.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * *----------------------------------------------------------------------------
 * *name           | description
 * *----------------|-----------------------------------------------------------
 * *100            | story views
 * *101            | follings stories
 * *102            | upload story done
 * *103            | update uploading progress
 * *104            | upload story failed
 * *105            | encoded video loaded
 * *106            | story deleted
 * *107            | start upload
 * *108            | story updated
 * *109            | upload canceled
 * *110            | drafts
 * *111            | story deleted from collection
 * *----------------------------------------------------------------------------
 */
@SuppressLint("CheckResult")
public final class StoriesController
{
    // ------------------------------------------------------------------------
    // --- properties

    static final AttachPickerHelper eventBus = new AttachPickerHelper();
    /**
     * Keys from StoryEntry.getUniqueKey whose view report in markStoryViewed succeeded. Nothing
     * shown here removes them, so a story is reported at most once while the process lives.
     */
    private static final HashSet<String> sentStoryIds    = new HashSet<>();
    /**
     * Keys whose view report is still in flight. A key leaves this set on success or on failure,
     * so after a failed report a later call can send it again.
     */
    private static final HashSet<String> pendingStoryIds = new HashSet<>();

    /**
     * Uploads shown as local stories, in start order. uploadVideoStory and uploadPhotoStory add to
     * it, completeUpload and cancelUpload remove one task, and clearUploads empties it. A failed
     * task stays here, flagged finished, so retryUpload can still find it.
     */
    private static final LinkedList<UploadTask2> uploadTasks = new LinkedList<>();
    /**
     * The one registry handed out by getTaskRegistry.
     */
    private static final TaskRegistry            taskRegistry = new TaskRegistry();

    // ------------------------------------------------------------------------
    // --- public methods

    public static int countStories(final int ownerId, final int storyId)
    {
        // Counts tracked uploads that share this exact story, using UploadTask2.matchesOwner.
        // Uploads that don't share a story are not counted.
        return findForOwner(ownerId, storyId).size();
    }

    public static AttachPickerHelper getEventBus()
    {
        return eventBus;
    }

    public static ArrayList<StoriesContainer> prepareContainers(final ArrayList<StoriesContainer> containers)
    {
        // hidePending is true, so the caller's list itself is reordered and extended, not a copy.
        // With addMock true, a current-user placeholder is added when the first container belongs
        // to someone else.
        return buildContainers(containers, null, true, true);
    }

    public static ArrayList<StoriesContainer> fillContainers(final ArrayList<StoriesContainer> containers, final int ownerId)
    {
        // Works on a shallow copy, so the caller's list keeps its order and size. The containers
        // are shared, though, so entries added below also appear in the caller's containers.
        final ArrayList<StoriesContainer> result = containers == null ? new ArrayList<StoriesContainer>() : new ArrayList<>(containers);

        if (CollectionUtils.isEmpty(result))
        {
            // A negative ownerId means a group: -15 looks up group 15. If that group isn't cached,
            // result stays empty and every pending upload is dropped below.
            if (ownerId < 0)
            {
                final Group group = Groups.getById(-ownerId);
                if (group != null)
                    result.add(new StoriesContainer(group, new ArrayList<StoryEntry>()));
            }
            else
            {
                result.add(new StoriesContainer(AuthManager.getInstance().getProfile(), new ArrayList<StoryEntry>()));
            }
        }

        // Each sendable upload goes into the first matching container only. An upload with no
        // matching container is left out of the result.
        for (UploadTask2 task : getPendingTasks())
        {
            for (StoriesContainer container : result)
            {
                final StoryOwner owner = container.getOwner();

                // A personal upload (group id 0) matches the current user's container. A group
                // upload matches the container whose group id equals the task's.
                final boolean isThis = (!task.hasGroupOwner() && owner.isCurrentUser()) || (task.hasGroupOwner() && owner.group != null && owner.group.id == task.getGroupId());
                if (isThis)
                {
                    container.stories.add(task.toStoryEntry());
                    break;
                }
            }
        }

        return result;
    }

    public static ArrayList<StoriesContainer> buildContainers(final ArrayList<StoriesContainer> containers,
                                                              final StoryEntryExtended extended,
                                                              final boolean hidePending, final boolean addMock)
    {
        // With hidePending false the list is copied first. Otherwise the caller's list is edited
        // in place.
        ArrayList<StoriesContainer> result = containers == null ? new ArrayList<StoriesContainer>() : containers;
        if (!hidePending) result = new ArrayList<>(result);

        // переносим себя в начало, если не там
        moveCurrentUserFirst(result);

        // вставляем себя первым, если первым стоит не текущий пользователь или есть только ожидающие загрузки
        final ArrayList<UploadTask2> pendingTasks = extended == null ? getPendingTasks() : findForOwner(extended.getStory().ownerId, extended.getStory().id);
        // && binds before ||, so this reads as (addMock, and the first container isn't the current
        // user's, and extended isn't by the current user) or (the list is empty and uploads are
        // pending). Example: for [groupA] with addMock true and extended null, a placeholder goes
        // in at 0, giving [me, groupA]. With extended null, pendingTasks holds every sendable
        // upload; otherwise it holds only uploads sharing that story.
        if (addMock && (result.size() > 0 && !result.get(0).isOwnerCurrentUser()) && (extended == null || !extended.getOwner().isCurrentUser()) || (result.size() == 0 && pendingTasks.size() > 0))
        {
            final UserProfile user = AuthManager.getInstance().getProfile();
            final StoriesContainer curUser = new StoriesContainer(user, new ArrayList<StoryEntry>());
            curUser.extended = extended;
            result.add(0, curUser);
        }

        for (UploadTask2 pendingTask : pendingTasks)
        {
            if (pendingTask.hasGroupOwner())
            {
                StoriesContainer containerByOwner = null;
                StoriesContainer foundContainer = null;
                int pos = -1;

                for (int i = 0; i < result.size(); i++)
                {
                    final StoriesContainer container = result.get(i);
                    final StoryOwner owner = container.getOwner();

                    final boolean isThis = owner.group != null && owner.group.id == pendingTask.getGroupId();
                    if (isThis)
                    {
                        containerByOwner = container;
                        foundContainer = container;
                        pos = i;
                        break;
                    }
                }

                // An existing container for the group is taken out so it can go back in at index 1
                // below.
                if (foundContainer != null)
                {
                    result.remove(pos);
                }
                else
                {
                    // With no container for the group, an empty one is built from the cached
                    // group, which is also flagged hasStories. If the group isn't cached, the
                    // error is logged and this upload appears nowhere.
                    final Group owner = Groups.getById(pendingTask.getGroupId());
                    if (owner != null)
                    {
                        owner.hasStories = true;
                        containerByOwner = new StoriesContainer(Groups.getById(pendingTask.getGroupId()), new ArrayList<StoryEntry>());
                    }
                    else
                    {
                        L.e("Error! Cache don't contains story group!");
                    }
                }

                if (containerByOwner != null)
                {
                    // Index 1 is right after the current user's container. Each group upload moves
                    // its container there, so the group handled last ends up first: tasks for A
                    // then B give [me, B, A]. Two uploads for one group still share a single
                    // container holding both entries.
                    result.add(1, containerByOwner);
                    containerByOwner.stories.add(pendingTask.toStoryEntry());
                }
            }
            else
            {
                // A personal upload needs the current user's container at index 0. One is created
                // there if the first container belongs to someone else.
                StoriesContainer currentUserContainer = result.get(0);
                if (currentUserContainer == null || !currentUserContainer.getOwner().isCurrentUser())
                {
                    final UserProfile user = AuthManager.getInstance().getProfile();
                    final StoriesContainer curUser = new StoriesContainer(user, new ArrayList<StoryEntry>());
                    curUser.extended = extended;
                    currentUserContainer = curUser;
                    result.add(0, curUser);
                }
                currentUserContainer.stories.add(pendingTask.toStoryEntry());
            }
        }

        // Gives the extended story to each entry that refers to it (same storyId and storyOwnerId)
        // and has none yet. Entries that already carry one keep it.
        for (StoriesContainer container : result)
            for (StoryEntry entry : container.stories)
                if (extended != null && entry.storyId == extended.getStory().id && entry.storyOwnerId == extended.getStory().ownerId && entry.extended == null)
                {
                    entry.setExtended(extended);
                }

        return result;
    }

    public static void markUploadFailed(final int uploadId)
    {
        // An id that matches no tracked task does nothing here. The same holds in
        // updateUploadProgress, setUploadFile and completeUpload.
        final UploadTask2 task = findByUploadId(uploadId);
        if (task != null)
        {
            // The task stays in uploadTasks, flagged finished, so retryUpload can still find it by
            // the story's local id.
            task.setFinished(true);
            StoriesController.eventBus.post(104, task);
            // Posts the cached list again so lists redraw the upload's entry after the failure.
            refreshCachedStories();
            ToastUtils.show(R.string.story_failed_to_send);
        }
    }

    /**
     * обновляем прогресс процент загрузки
     *
     * @param uploadId  id задачи
     * @param uploaded  количество загруженных данных
     * @param totalSize размер всех данных
     */
    public static void updateUploadProgress(final int uploadId, final int uploaded, final int totalSize)
    {
        final UploadTask2 task = findByUploadId(uploadId);
        if (task != null)
        {
            // A total of zero or less gives no fraction and no event. Example: 512 of 2048 bytes
            // gives 0.25. Casting to float first avoids integer division, which would give 0 until
            // the upload finished.
            if (totalSize > 0)
            {
                task.setProgress((float) uploaded / (float) totalSize);
                StoriesController.eventBus.post(103, task);
            }
        }
    }

    /**
     * Выполняем действие над историей
     *
     * @param storyId    история
     * @param ownerId    автор
     * @param actionType тип действия
     * @param context    контекст
     * @param callback   обработчик события
     */
    public static void requestStoryAction(final int storyId, final int ownerId, final int accessKey,
                                          final int actionType, final Context context,
                                          final ApiCallback callback)
    {
        // Sends the HideAllReplies request for storyId, wrapped by RxExtensionsKt.withLoading with
        // the context. On success it posts event 111 with a StoryRef whose requestId is the
        // accessKey argument, then calls the callback.
        final Observable<Object> action = new HideAllReplies(storyId).observeDefault();
        final Observable<Object> request = RxExtensionsKt.withLoading(action, context);
        request.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object status) throws Exception {
                StoriesController.eventBus.post(111, new StoryRef(accessKey, storyId, ownerId, actionType));
                if (callback != null)
                    callback.onSuccess(status);
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object throwable) throws Exception {
                // The error is not passed on: the callback gets null.
                if (callback != null)
                    callback.onError(null);
            }
        });
    }

    /**
     * @param ownerId  id владельца
     * @param context  контекст
     * @param callback обработчик результата
     */
    public static void loadStories(final int ownerId, final Context context, final ApiCallback<? super GetStoriesResponse> callback)
    {
        // Sends the StoriesDeleteBan request for ownerId. On success it caches the raw JSON before
        // posting 101, so loadCachedStories and refreshCachedStories later see the same data.
        new StoriesDeleteBan(ownerId).
                buildCall(new ApiCallback<GetStoriesResponse>()
                {
                    @Override
                    public void onSuccess(final GetStoriesResponse result)
                    {
                        saveStoriesCache(result.json);
                        StoriesController.eventBus.post(101, prepareContainers(result.containers));
                        if (callback != null)
                            callback.onSuccess(result);
                    }

                    @Override
                    public void onError(final VKApiExecutionException exception)
                    {
                        if (callback != null)
                            callback.onError(exception);
                    }
                }).
                withContext(context).
                runAsync();
    }

    /**
     * Сохраняем закодированный файл видео
     *
     * @param uploadId id задачи
     * @param file     файл видео
     */

    public static void setUploadFile(final int uploadId, final File file)
    {
        final UploadTask2 task = findByUploadId(uploadId);
        if (task != null)
        {
            // Later toStoryEntry calls carry this file as encodedFile. Event 105 lets listeners
            // redraw.
            task.setEncodedFile(file);
            StoriesController.eventBus.post(105, task);
        }
    }

    /**
     * Если при загрузке файла в ответе сервер пришлёт StoryEntry, то данное событие начнёт выполняться
     *
     * @param uploadId id задачи
     * @param entry    история
     */
    public static void completeUpload(final int uploadId, final Object entry)
    {
        // Anything but a StoryEntry, null included, is ignored, and the task stays tracked as
        // pending.
        if (entry == null || !(entry instanceof StoryEntry))
            return;

        final UploadTask2 task = findByUploadId(uploadId);
        if (task != null)
        {
            StoryEntry storyEntry = (StoryEntry) entry;
            // The server's entry for the user's own new story is marked seen before it is stored
            // on the task.
            storyEntry.seen = true;

            task.setEntry(storyEntry);
            // The task is removed before the events go out, so listeners that rebuild lists no
            // longer see it as pending.
            uploadTasks.remove(task);
            StoriesController.eventBus.post(110);
            StoriesController.eventBus.post(102, task);

            // ShareHelper.shareStory() runs only when the upload carried sharing info.
            if (task.params.getSharingInfo() != null)
                ShareHelper.shareStory();

            // Fetches the full list with GetStories, caches it and posts 101. Errors are ignored,
            // and the previous cache stays.
            new GetStories().buildCall(new ApiCallback<GetStoriesResponse>()
            {
                @Override
                public void onSuccess(final GetStoriesResponse result)
                {
                    saveStoriesCache(result.json);
                    StoriesController.eventBus.post(101, prepareContainers(result.containers));
                }

                @Override
                public void onError(final VKApiExecutionException exception)
                {

                }
            }).runAsync();
        }
    }

    /**
     * @param context   контекст
     * @param ownerId   id владельца
     * @param trackCode код отслеживания
     * @param callback  обработчик
     */
    public static void loadStoriesByTrackCode(final Context context, final int ownerId, final String trackCode, final ApiCallback<GetStoriesResponse> callback)
    {
        final StoriesAddBan storiesAddBan = new StoriesAddBan(ownerId);
        // track_code is added only for a non-empty string.
        if (!TextUtils.isEmpty(trackCode))
            storiesAddBan.putParam("track_code", trackCode);

        final RequestCall<GetStoriesResponse> call = storiesAddBan.buildCall(new ApiCallback<GetStoriesResponse>()
        {
            @Override
            public void onSuccess(final GetStoriesResponse result)
            {
                saveStoriesCache(result.json);
                StoriesController.eventBus.post(101, prepareContainers(result.containers));
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(final VKApiExecutionException exception)
            {
                if (callback != null)
                    callback.onError(exception);
            }
        });

        // The context is optional here. loadStories always passes its context to withContext.
        if (context != null)
            call.withContext(context);

        call.runAsync();
    }

    /**
     * Отмечаем истории контейнера просмотренными
     *
     * @param container контейнер - группа историй
     * @param current   текущая история
     * @param type      тип
     */
    public static void reportStoryView(final StoriesContainer container, final StoryEntry current, final SourceType type)
    {
        // Nothing is sent when SOVA.dnrStories() returns true or the container has no stories.
        if (SOVA.dnrStories())
            return;

        if (container.getStoriesCount() == 0)
            return;

        final List<StoryEntry> stories = container.stories;
        // Only `current` is reported, with the fourth argument true (markStoryViewed passes
        // false). Success posts 100 with the container's whole story list, and errors are only
        // logged. `current` must be non-null.
        new MarkStorySeen(current.ownerId, current.id, true, current.accessKey, type.getText())
                .observeDefault()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object status) {
                        StoriesController.eventBus.post(100, stories);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        L.d((Throwable) throwable);
                    }
                });
    }

    /**
     * @param story история
     */

    public static void deleteStory(final StoryEntry story)
    {
        if (story != null)
        {
            // Sends the SeenReplies request for the story and posts 106 with the same object on
            // success. A failure is dropped with no event and no log.
            new SeenReplies(story.ownerId, story.id)
                    .observeDefault()
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object status) {
                            StoriesController.eventBus.post(106, story);
                        }
                    }, new Consumer<Object>() {
                        @Override
                        public void accept(Object throwable) throws Exception {

                        }
                    });
        }
    }

    /**
     * @param story    история
     * @param context  контекст
     * @param callback обработчик
     */
    public static void sendStoryReaction(final StoryEntry story, final Context context, final ApiCallback callback)
    {
        // Works like requestStoryAction but with HideReply, and posts 108 with the story on
        // success. The story must be non-null because its fields are read before the request is
        // built.
        final Observable<Object> action = new HideReply(story.ownerId, story.id, story.accessKey).observeDefault();
        final Observable<Object> request = RxExtensionsKt.withLoading(action, context);
        request.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object status) throws Exception {
                StoriesController.eventBus.post(108, story);
                if (callback != null)
                    callback.onSuccess(status);
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object throwable) throws Exception {
                if (callback != null)
                    callback.onError(null);
            }
        });
    }

    /**
     * @param story    история
     * @param callback обработчик
     */
    public static void loadStoryById(final StoryEntry story, final ApiCallback<GetStoriesResponse> callback)
    {
        // A null story returns without calling the callback.
        if (story == null) return;

        // Sends the DeleteStory request. On success it refreshes the cache, posts 101, then posts
        // 108 with the story passed in rather than a fresh copy.
        new DeleteStory(story.ownerId, story.id).buildCall(new ApiCallback<GetStoriesResponse>() {
            @Override
            public void onSuccess(final GetStoriesResponse stories) {
                saveStoriesCache(stories.json);
                StoriesController.eventBus.post(101, prepareContainers(stories.containers));
                StoriesController.eventBus.post(108, story);

                if (callback != null)
                    callback.onSuccess(stories);
            }

            @Override
            public void onError(final VKApiExecutionException exception) {
                if (callback != null)
                    callback.onError(exception);
            }
        }).runAsync();
    }

    public static void markStoryViewed(final StoryEntry story, final SourceType source)
    {
        if (SOVA.dnrStories())
            return;

        if (story != null)
        {
            final String key = story.getUniqueKey();
            // Example with key K: the first call puts K in pending and sends. A second call while
            // that is in flight returns at once. Success moves K to sent. Failure drops K from
            // pending, so a later call tries again.
            if (!sentStoryIds.contains(key) && !pendingStoryIds.contains(key))
            {
                pendingStoryIds.add(key);
                new MarkStorySeen(story.ownerId, story.id, false, story.accessKey, source.getText())
                        .observeDefault()
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object status) {
                                sentStoryIds.add(key);
                                pendingStoryIds.remove(key);
                                // Event 100 carries a list here too, matching reportStoryView, so
                                // listeners get one payload shape.
                                StoriesController.eventBus.post(100, Collections.singletonList(story));
                            }
                        }, new Consumer<Object>() {
                            @Override
                            public void accept(Object throwable) throws Exception {
                                pendingStoryIds.remove(key);
                            }
                        });
            }
        }
    }

    public static void startSectionTimer(SourceType type)
    {
        // Each source maps to its own AppUseTime section, and stopSectionTimer must get the same
        // type to close the section opened here. type must be non-null: a switch on a null enum
        // throws NullPointerException.
        switch (type)
        {
            case LIST:
                AppUseTime.instance.openSection(AppUseTime.Section.story_list);
                break;
            case SNIPPET:
                AppUseTime.instance.openSection(AppUseTime.Section.story_snippet);
                break;
            case PROFILE:
                AppUseTime.instance.openSection(AppUseTime.Section.story_profile);
                break;
            case REPLIES_LIST:
                AppUseTime.instance.openSection(AppUseTime.Section.story_replies_list);
                break;
            case REPLY_STORY:
                AppUseTime.instance.openSection(AppUseTime.Section.story_reply_story);
                break;
            case DISCOVER:
                AppUseTime.instance.openSection(AppUseTime.Section.story_discover);
                break;
            // Any value without a case of its own opens the general story section.
            default:
                AppUseTime.instance.openSection(AppUseTime.Section.story);
        }
    }

    public static void stopSectionTimer(SourceType type)
    {
        // Mirrors startSectionTimer case by case, including the default to the general story
        // section.
        switch (type)
        {
            case LIST:
                AppUseTime.instance.closeSection(AppUseTime.Section.story_list);
                break;
            case SNIPPET:
                AppUseTime.instance.closeSection(AppUseTime.Section.story_snippet);
                break;
            case PROFILE:
                AppUseTime.instance.closeSection(AppUseTime.Section.story_profile);
                break;
            case REPLIES_LIST:
                AppUseTime.instance.closeSection(AppUseTime.Section.story_replies_list);
                break;
            case REPLY_STORY:
                AppUseTime.instance.closeSection(AppUseTime.Section.story_reply_story);
                break;
            case DISCOVER:
                AppUseTime.instance.closeSection(AppUseTime.Section.story_discover);
                break;
            default:
                AppUseTime.instance.closeSection(AppUseTime.Section.story);
        }
    }


    public static void uploadVideoStory(final StoriesVideoEncoder.Parameters parameters, final StoryUploadParams storyUploadParams)
    {
        // The upload is always queued with UploadManager. Only tracked uploads appear as local
        // stories and receive the callbacks above.
        final VideoStoryUploadTask uploadTask = new VideoStoryUploadTask(storyUploadParams, parameters);
        UploadManager.enqueue(AppContextHolder.context, uploadTask);

        if (shouldTrackUpload(storyUploadParams))
        {
            // The tracked task points at the encoder's output file, not at a source file.
            UploadTask2 task = UploadTask2.forVideo(parameters.getOutputFile(), uploadTask.getUploadId(), storyUploadParams);
            uploadTasks.add(task);

            // Event 110 goes out before 107. refreshCachedStories then posts the cached list
            // again, and prepareContainers adds this upload to it if it is sendable.
            StoriesController.eventBus.post(110);
            StoriesController.eventBus.post(107, task);

            refreshCachedStories();
        }
    }

    public static void uploadPhotoStory(final File file, final StoryUploadParams storyUploadParams)
    {
        // The photo task is given the file's absolute path, and the tracked task keeps the File
        // itself.
        final PhotoStoryUploadTask uploadTask = new PhotoStoryUploadTask(AppContextHolder.context, file.getAbsolutePath(), storyUploadParams);
        UploadManager.enqueue(AppContextHolder.context, uploadTask);

        if (shouldTrackUpload(storyUploadParams))
        {
            UploadTask2 task = UploadTask2.forPhoto(file, uploadTask.getUploadId(), storyUploadParams);
            uploadTasks.add(task);

            StoriesController.eventBus.post(110);
            StoriesController.eventBus.post(107, task);

            refreshCachedStories();
        }
    }

    public static void saveFlag(final String key, final boolean enabled)
    {
        // Stored in the "stories_default" preference group; isFlagSet reads the same group.
        Preference.putBoolean("stories_default", key, enabled);
    }

    public static void saveStoriesCache(final JSONObject response)
    {
        // The cache lives under "stories2". A null response leaves it unchanged.
        if (response != null)
        {
            try
            {
                Preference.putString("stories_default", "stories2", response.toString());
            }
            catch (Exception e)
            {
                // If writing fails, the entry is overwritten so an older list isn't kept.
                Preference.putString("stories_default", "stories2", "");
                L.d("error: can't save story " + e);
            }
        }
    }

    public static void markItemsSeen(final JSONObject json, final List<StoryEntry> items)
    {
        if (json != null && !CollectionUtils.isEmpty(items))
        {
            // Parsing and writing run on the background executor. json is edited in place, so the
            // caller's object changes too.
            ExecutorHolder.BackgroundExecutor.execute(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            try {
                                // Expected shape: "items" is an array whose elements are arrays of
                                // story objects. An element that isn't an array makes getJSONArray
                                // throw, which ends the pass in the catch below.
                                final JSONArray items1 = json.optJSONArray("items");
                                if (items1 == null)
                                    return;

                                for (int i = 0; i < items1.length(); i++)
                                {
                                    final JSONArray itemsArray = items1.getJSONArray(i);
                                    if (itemsArray != null && itemsArray.length() > 0)
                                    {
                                        for (int j = 0; j < itemsArray.length(); j++)
                                        {
                                            final JSONObject story = itemsArray.optJSONObject(j);
                                            if (story != null)
                                            {
                                                boolean contains = false;
                                                for (StoryEntry entry : items)
                                                {
                                                    // Matches by id and owner_id. Example:
                                                    // {"id":7,"owner_id":42} matches an entry with id 7
                                                    // and ownerId 42.
                                                    if (entry.id == story.optInt("id") && entry.ownerId == story.optInt("owner_id"))
                                                    {
                                                        contains = true;
                                                        break;
                                                    }
                                                }

                                                if (contains)
                                                {
                                                    story.put("seen", 1);
                                                    // The cache is rewritten after each match, so N
                                                    // matching stories cause N writes. The last write
                                                    // holds every change.
                                                    saveStoriesCache(json);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                L.e("can't mark story ", e);
                            }
                        }
                    });

        }
    }

    // ------------------------------------------------------------------------
    // --- Private methods

    private static boolean shouldTrackUpload(final StoryUploadParams storyUploadParams)
    {
        // Tracked when sendable, or when shared and the shared story isn't hidden. The shared
        // branch reads getExtended(), so a shared upload must carry its extended story.
        return storyUploadParams.isSendable() || (storyUploadParams.isShared() && !storyUploadParams.getExtended().getStory().hidden);
    }

    /**
     * Whether the story screens load ahead what they will need (the editor's communities); always.
     */
    public static boolean isPrefetchEnabled()
    {
        return true;
    }

    public static boolean isFlagSet(final String key)
    {
        // Checks only that the key exists: after saveFlag(key, false) this still returns true.
        return Preference.contains("stories_default", key);
    }

    public static TaskRegistry getTaskRegistry()
    {
        return taskRegistry;
    }

    private static UploadTask2 findByUploadId(final int uploadId)
    {
        // Linear scan returning the first task with this UploadManager id, or null.
        for (UploadTask2 task : uploadTasks)
            if (task.uploadId == uploadId)
                return task;

        return null;
    }

    private static ArrayList<UploadTask2> findForOwner(final int ownerId, final int storyId)
    {
        final ArrayList<UploadTask2> result = new ArrayList<>();
        for (UploadTask2 task : uploadTasks)
            if (task.matchesOwner(ownerId, storyId))
                result.add(task);

        return result;
    }

    /**
     * moves the current user's container to the front of the list
     */
    private static void moveCurrentUserFirst(ArrayList<StoriesContainer> copy)
    {
        int pos = -1;

        for (int i = 0; i < copy.size(); i++)
        {
            if (copy.get(i).isOwnerCurrentUser())
            {
                pos = i;
                break;
            }
        }

        // pos 0 means already first and -1 means absent, so both leave the list unchanged.
        // Example: [A, me, B] becomes [me, A, B].
        if (pos > 0)
            copy.add(0, copy.remove(pos));
    }

    /**
     * checks if story is local
     */
    public static boolean hasUpload(final StoryEntry story)
    {
        // Local entries use the task's localId as their id (see toStoryEntry), so the lookup goes
        // by that.
        return story != null && findByLocalId(story.id) != null;
    }

    public static GetStoriesResponse loadCachedStories()
    {
        try
        {
            // Any failure, such as a missing entry or unparseable JSON, returns null.
            final String cached = Preference.getString("stories_default", "stories2");
            return new GetStoriesResponse(new JSONObject(cached));
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private static UploadTask2 findByLocalId(final int localId)
    {
        for (UploadTask2 task : uploadTasks)
            if (task.localId == localId)
                return task;

        return null;
    }

    public static UploadTask2 findUploadFor(StoryEntry entry)
    {
        // entry must be non-null because its id is read directly.
        return findByLocalId(entry.id);
    }

    public static void clearUploads()
    {
        // Drops every tracked task, posts 110 and deletes the cached list.
        uploadTasks.clear();
        StoriesController.eventBus.post(110);
        Preference.remove("stories_default", "stories2");
    }

    public static void cancelUpload(final StoryEntry story)
    {
        if (story == null) return;

        final UploadTask2 task = findByLocalId(story.id);
        if (task != null)
        {
            if (task != null)
            {
                // Deletes both the original file and the encoded file before the job is cancelled.
                AppStorage.deleteFile(task.file);
                AppStorage.deleteFile(task.encodedFile);
            }

            // The job is cancelled by upload id and the task dropped. Event 110 is posted, then
            // 109 with the task, and the cached list is posted again without it.
            UploadManager.getInstance().cancel(task.getUploadId());
            uploadTasks.remove(task);

            StoriesController.eventBus.post(110);
            StoriesController.eventBus.post(109, task);

            refreshCachedStories();
        }
    }

    public static void retryUpload(final StoryEntry story)
    {
        if (story == null) return;

        final UploadTask2 task = findByLocalId(story.id);
        if (task != null)
        {
            // Clears the failed flag and the progress. The task stays in the list, so new
            // callbacks for the same upload id find it again.
            task.setFinished(false);
            task.setProgress(0);
            UploadManager.retry(AppContextHolder.context, task.getUploadId());

            refreshCachedStories();
        }
    }

    public static boolean isCameraAvailable()
    {
        return CameraRender.isAvailable();
    }

    public static boolean isAnimationOverlayEnabled()
    {
        return Preference.getBoolean("stories_default", "stories_animation_overlay", true);
    }

    public static String getCachedJson()
    {
        return Preference.getString("stories_default", "stories2");
    }

    /**
     * Если макс. длительность не задана (0 или меньше), ставим 5 секунд.
     *
     * @return максимальная длительность сторис в мсек
     */
    public static int getMaxDuration()
    {
        final int storyMaxDuration = AuthManager.getInstance().getStoryMaxDuration();
        // A limit of 0 or less gives 5000. For example 15000 is returned as is.
        return storyMaxDuration <= 0 ? 5000 : storyMaxDuration;
    }

    public static boolean isStoriesAllowed()
    {
        return AuthManager.getInstance().hasStoriesAccess();
    }

    public static boolean canCreateStories()
    {
        return AuthManager.getInstance().hasStoriesCreateAccess();
    }

    private static void refreshCachedStories()
    {
        // Reads and parses the cache on the io scheduler, then posts 101 on the main thread.
        io.reactivex.Observable
                .fromCallable(new Callable<GetStoriesResponse>() {
                                  @Override
                                  public GetStoriesResponse call() throws Exception {
                                      String cached = getCachedJson();
                                      // An unparseable cache goes to the error consumer below and
                                      // is only logged.
                                      return new GetStoriesResponse(new JSONObject(cached));
                                  }
                              }
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetStoriesResponse>() {
                    @Override
                    public void accept(GetStoriesResponse getStoriesResponse) throws Exception {
                        if (getStoriesResponse != null)
                            StoriesController.eventBus.post(101, prepareContainers(getStoriesResponse.containers));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.d(throwable);
                    }
                });
    }

    private static ArrayList<UploadTask2> getPendingTasks()
    {
        final ArrayList<UploadTask2> result = new ArrayList<>();
        for (UploadTask2 task : uploadTasks)
            if (task.canSend())
                result.add(task);

        return result;
    }

    // ------------------------------------------------------------------------
    // --- TaskRegistry

    public final static class TaskRegistry
    {
        /**
         * Frame sources keyed by the int returned from register.
         */
        private SparseArray<StoryDrawingFrameSource> callbacks = new SparseArray<>();
        private int lastKey = 0;

        public final int register(final StoryDrawingFrameSource source)
        {
            // Keys come from a counter that only grows: the first key is 1, and released keys are
            // not handed out again.
            final int key = ++lastKey;
            callbacks.put(key, source);
            return key;
        }

        public final StoryDrawingFrameSource get(final int key)
        {
            return callbacks.get(key);
        }

        public final void release(final int key)
        {
            // An unknown key is ignored. A known source is released, then removed, so its key no
            // longer resolves.
            if (get(key) != null)
            {
                get(key).release();
                callbacks.remove(key);
            }
        }

        public final void stop(final int key)
        {
            // stop leaves the source registered, so release is still needed to remove it.
            if (get(key) != null) get(key).stop();
        }
    }

    // ------------------------------------------------------------------------
    // --- Inner classes

    public enum SourceType
    {
        /**
         * The text is sent as the source value in MarkStorySeen requests.
         */
        LIST("list"), SNIPPET("snippet"), PROFILE("profile"), REPLIES_LIST("replies_list"), REPLY_STORY("reply_story"), DISCOVER("discover");

        private final String text;

        SourceType(final String text)
        {
            this.text = text;
        }

        public final String getText()
        {
            return text;
        }
    }



    /**
     * Payload of event 111, posted by requestStoryAction.
     */
    public final static class StoryRef
    {
        /**
         * Holds the accessKey argument passed to requestStoryAction.
         */
        public final int requestId;
        public final int storyId;
        public final int ownerId;
        public final int actionType;

        public StoryRef(int requestId, int storyId, int ownerId, int actionType)
        {
            this.requestId = requestId;
            this.storyId = storyId;
            this.ownerId = ownerId;
            this.actionType = actionType;
        }
    }

    public final static class UploadTask2
    {
        /**
         * Shared by all tasks and starting at 0, so the first task gets localId 0 and each later
         * one the next number.
         */
        static private int idCounter = 0;
        private       StoryUploadParams params;
        private final String            type;
        private final int               localId;
        private       File              file;
        private       StoryEntry        entry;
        private       File              encodedFile;
        private final int               uploadId;
        private float   progress;
        private boolean finished;
        /**
         * Creation time in seconds, used as the local entry's date.
         */
        private final long createdAt;

        private UploadTask2(final String type, final int uploadId)
        {
            this.localId = idCounter++;
            this.createdAt = System.currentTimeMillis() / 1000;
            this.uploadId = uploadId;
            this.type = type;
        }

        public static UploadTask2 forVideo(final File file, final int uploadId, final StoryUploadParams params)
        {
            final UploadTask2 task = new UploadTask2("video", uploadId);
            task.file = file;
            task.params = params;
            return task;
        }

        public static UploadTask2 forPhoto(final File file, final int uploadId, final StoryUploadParams params)
        {
            final UploadTask2 task = new UploadTask2("photo", uploadId);
            task.file = file;
            task.params = params;
            return task;
        }

        public final int getLocalId()
        {
            return localId;
        }

        public final void setProgress(final float progress)
        {
            this.progress = progress;
        }

        public final void setEntry(final StoryEntry entry)
        {
            this.entry = entry;
        }

        public final void setEncodedFile(final File encodedFile)
        {
            this.encodedFile = encodedFile;
        }

        public final void setFinished(final boolean finished)
        {
            this.finished = finished;
        }

        public final boolean matchesOwner(final int ownerId, final int storyId)
        {
            // Requires the upload to be shared; the extended story's owner and id must both equal
            // the arguments.
            return params.isShared() && params.getExtended().getStory().ownerId == ownerId && params.getExtended().getStory().id == storyId;
        }

        public final File getEncodedFile()
        {
            return encodedFile;
        }

        public final int getUploadId()
        {
            return uploadId;
        }

        public final StoryEntry getEntry()
        {
            return entry;
        }

        public final boolean canSend()
        {
            return params.isSendable();
        }

        public final float getProgress()
        {
            return progress;
        }

        public final boolean isFinished()
        {
            return finished;
        }

        public final boolean hasGroupOwner()
        {
            // Group id 0 means a personal upload for the current user.
            return params.getGroupId() != 0;
        }

        public final int getGroupId()
        {
            return params.getGroupId();
        }

        public final StoryEntry toStoryEntry()
        {
            // Builds a new entry on each call, so progress and file changes show up the next time
            // lists are rebuilt.
            final StoryEntry story = new StoryEntry();
            story.isLocal = true;
            story.id = localId;
            // ownerId is the current user's id even for a group upload. The group is placed only
            // by the container that holds the entry.
            story.ownerId = AuthManager.getInstance().getUserId();
            // uniqueKey is "video" or "photo", the task type, not a per-story key.
            story.uniqueKey = type;
            story.date = (int) createdAt;
            story.url = null;
            story.previewUrl = null;
            story.file = file;
            story.encodedFile = encodedFile;
            story.extended = params.getExtended();

            if (story.extended != null)
            {
                story.storyOwnerId = story.extended.getStory().ownerId;
                story.storyId = story.extended.getStory().id;
                story.extendedAccessKey = story.extended.getStory().accessKey;
            }
            else
            {
                // With no extended story the reference fields are zeroed, so buildContainers'
                // final loop never matches this entry.
                story.storyOwnerId = 0;
                story.storyId = 0;
                story.extendedAccessKey = null;
            }

            story.canDelete = true;
            story.canReply = true;
            // Marked seen, so the user's own pending upload never shows as unseen.
            story.seen = true;
            story.previewPhoto = null;
            story.previewVideo = null;

            final StorySharingInfo info = params.getSharingInfo();
            // sharingUrl is set only when sharing info exists; otherwise it keeps StoryEntry's
            // default.
            if (info != null)
                story.sharingUrl = info.getUrl();

            return story;
        }
    }
}
