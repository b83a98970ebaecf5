/*
 * Performs one blocking HTTP request per subscription, parses the JSON reply into
 * LiveLongPollModel, moves the ts in url forward, caps events per type and emits the rest with a
 * pause between them. The response and call are kept in fields, so cancelRequest can release them
 * from the subscribe path and from the Cancellable run on disposal. A request or parse failure, or
 * a reply marked failed, ends the round with onError.
 */
package com.renrero.next.live.events;

import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.api.models.LiveLongPollModel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One long-poll round per subscription. The url field keeps the latest ts, so a later call on the
 * same instance continues from there.
 */
final class LongPollOnSubscribe implements ObservableOnSubscribe<LiveEventModel> {
    /**
     * Fields rather than locals, so the Cancellable can close or cancel a request still in flight.
     */
    private Response response;
    private Call call;
    private String url;
    final LiveEventsRepository repository;
    final String urlTemplate;
    final int ownerId;
    final int videoId;
    LongPollOnSubscribe(LiveEventsRepository repository, String urlTemplate, int ownerId, int videoId) {
        this.repository = repository;
        this.urlTemplate = urlTemplate;
        this.ownerId = ownerId;
        this.videoId = videoId;
        url = urlTemplate;
    }
    private void cancelRequest() {
        if (response != null) {
            // Nulling after release makes a second cancelRequest call, as from both paths, do
            // nothing.
            response.close();
            response = null;
        }
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
    @Override
    public final void subscribe(ObservableEmitter<LiveEventModel> emitter) {
        emitter.setCancellable(new Cancellable() {
            @Override
            public final void cancel() throws Exception {
                // Exceptions from cleanup are swallowed so they never reach the emitter.
                try {
                    cancelRequest();
                } catch (Exception ignored) {
                }
            }
        });
        // Clears any response or call an earlier round left open, for example after execute() threw.
        cancelRequest();
        Request request = new Request.Builder().url(url).build();
        try {
            call = repository.client.newCall(request);
            // Blocks until the server answers; a cancel on disposal makes execute throw
            // IOException, which the catch drops because the emitter is disposed.
            response = call.execute();
            // The body is read fully before cancelRequest closes the response; in the opposite
            // order it could not be read.
            String body = response.body().string();
            cancelRequest();
            LiveLongPollModel liveLongPollModel = new LiveLongPollModel(new JSONObject(body), ownerId, videoId);
            if (emitter == null || emitter.isDisposed()) {
                return;
            }
            // A failed reply gets a plain Exception, not an IOException, so IoErrorRetry passes it
            // on instead of retrying, and url keeps the old ts.
            if (liveLongPollModel.failed) {
                emitter.onError(new Exception());
                return;
            }
            // Replaces the first ts= and its digits in the template, not in url; for example
            // ts=100 in the template and ts 157 in the reply give ts=157.
            url = urlTemplate.replaceFirst("ts=\\d*", "ts=" + liveLongPollModel.ts);
            // Limit how many events of each type are emitted per response
            List<LiveEventModel> arrayList = new ArrayList<>();
            // Copied and then cleared, so kept events go back into the same list in their original
            // order.
            arrayList.addAll(liveLongPollModel.events);
            liveLongPollModel.events.clear();
            int type4Count = 0;
            int likeCount = 0;
            int stickerCount = 0;
            int commentCount = 0;
            for (LiveEventModel liveEventModel : arrayList) {
                switch (liveEventModel.type) {
                    case 2:
                        // Type 2 with subtype 0 keeps at most 4 per response; any other subtype
                        // shares stickerCount with type 12.
                        if (liveEventModel.subtype == 0) {
                            if (commentCount < 4) {
                                commentCount++;
                                liveLongPollModel.events.add(liveEventModel);
                            }
                            break;
                        } else if (stickerCount < 5) {
                            stickerCount++;
                            liveLongPollModel.events.add(liveEventModel);
                            break;
                        } else
                            break;
                    case 4:
                        if (type4Count < 5) {
                            type4Count++;
                            liveLongPollModel.events.add(liveEventModel);
                            break;
                        } else
                            break;
                    case 7:
                        if (likeCount < 5) {
                            likeCount++;
                            liveLongPollModel.events.add(liveEventModel);
                            break;
                        } else
                            break;
                    case 12:
                        // Shared with type 2 of nonzero subtype, so both together keep at most 5:
                        // 3 type 12 events followed by 4 type 2 subtype 1 events keep only 2 of
                        // the latter.
                        if (stickerCount < 5) {
                            stickerCount++;
                            liveLongPollModel.events.add(liveEventModel);
                            break;
                        } else
                            break;
                    default:
                        liveLongPollModel.events.add(liveEventModel);
                        break;
                }
            }
            for (LiveEventModel event : liveLongPollModel.events) {
                emitter.onNext(event);
                // The delay blocks the current thread. For example, 10 events take about 2 s
                // before onComplete() is called. An interrupt ends up in the catch below.
                Thread.sleep(200);
            }
            // Completion lets repeatWhen start the next round on this instance.
            emitter.onComplete();
        } catch (Exception e) {
            // Errors for a disposed subscriber, such as the IOException from a cancelled call, are
            // dropped.
            if (emitter == null || emitter.isDisposed()) {
                return;
            }
            // An IOException here is retried after 3 s; JSON and other errors pass through.
            emitter.onError(e);
        }
    }
}
