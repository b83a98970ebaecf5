/*
 * Uploads attaches on the send path. The send helper stores a message whose attaches are marked
 * UPLOAD_REQUIRED, runs the send background task to completion inside one engine command, and
 * reads the stored message back. A second test calls the uploader directly on a file that does not
 * exist. It checks that the upload throws and that the attach is stored in the ERROR state.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.renrero.next.ImServerTest;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.exceptions.AttachUploadException;
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendBgTask;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachSyncState;
import com.vk.im.engine.models.messages.MsgFromUser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * A message's attaches are uploaded through the server's upload url and saved before the message is sent with
 * them, and the stored message then holds them as the server saved them.
 */
public class MsgAttachUploaderTest extends ImServerTest {

    /**
     * Writes the content into a new temp directory and returns a file: URI, the form the attaches
     * use for their local file.
     */
    private static String file(String name, String content) throws Exception {
        final File f = new File(Files.createTempDirectory("upload").toFile(), name);
        Files.write(f.toPath(), content.getBytes());
        return Uri.fromFile(f).toString();
    }

    /** Stores a message with the attaches to upload and sends it as the engine's send task does; gives it after */
    private static MsgFromUser send(ImEngine engine, Attach... attaches) throws Exception {
        final MsgFromUser msg = new MsgFromUser();
        msg.setDialogId(2);
        msg.setText("Files");
        for (Attach attach : attaches) {
            // Marked UPLOAD_REQUIRED so that the send task uploads it before sending the message.
            attach.setSyncState(AttachSyncState.UPLOAD_REQUIRED);
            msg.getAttachList().add(attach);
        }
        return engine.executeBlocking(null, new Command2<MsgFromUser>() {
            @Override
            public MsgFromUser execute(ImEngine2 env) throws Exception {
                env.getStorageManager().database().msgs().put(msg);
                // get() blocks until the task finishes, so the message read back below already
                // holds the upload and send results.
                env.getBgTaskManager().submit(null, new MsgSendBgTask.Builder().setDialogId(2)
                        .setMsgLocalId(msg.getLocalId()).build()).get();
                // The message is re-read from the database rather than returned as is, so callers
                // see what the task stored.
                return (MsgFromUser) env.getStorageManager().database().msgs().getByLocalId(msg.getLocalId());
            }
        });
    }

    @Test
    public void aMessageIsSentWithItsDocumentAndVoiceMessageUploaded() throws Exception {
        final ImEngine engine = startEngine();
        final AttachDoc doc = new AttachDoc();
        doc.setLocalId(1);
        doc.setTitle("notes.txt");
        doc.setLocalFileUri(file("notes.txt", "shopping list"));
        final AttachAudioMsg voice = new AttachAudioMsg();
        voice.setLocalId(2);
        voice.setLocalFile(file("voice.ogg", "OggS"));
        voice.setWaveForm(new byte[]{0, 5, 31});

        final MsgFromUser stored = send(engine, doc, voice);

        // The attaches keep their order in the list: the document first, the voice message second.
        final AttachDoc savedDoc = (AttachDoc) stored.getAttachList().get(0);
        final AttachAudioMsg savedVoice = (AttachAudioMsg) stored.getAttachList().get(1);
        assertEquals(AttachSyncState.DONE, savedDoc.getSyncState());
        assertEquals(AttachSyncState.DONE, savedVoice.getSyncState());
        // The saved document is owned by the sender, user 1.
        assertEquals(1, savedDoc.getOwnerId());
        assertTrue(savedDoc.getId() > 0 && savedVoice.getId() > 0 && savedVoice.getUrl().startsWith("http"));
        assertTrue(stored.isSent());
        final String history = engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.getHistory").param("peer_id", "2").param("count", "1").version("5.84").build(), r -> r);
        // The server stores the uploaded voice file as audio_message.ogg, not under its local name
        // voice.ogg, so the history is checked for that name.
        assertTrue(history.contains("notes.txt") && history.contains("audio_message.ogg"));
    }

    @Test
    public void aFileThatIsGoneFailsTheUploadAndTheAttachIsStoredAsFailed() throws Exception {
        final ImEngine engine = startEngine();
        final AttachDoc doc = new AttachDoc();
        doc.setLocalId(3);
        // A file URI with no file behind it, so reading it for upload fails.
        doc.setLocalFileUri("file:///nowhere/gone.txt");
        final MsgFromUser msg = new MsgFromUser();
        msg.setDialogId(2);
        msg.getAttachList().add(doc);
        // The state is set after the attach joins the list, and it still takes effect because the
        // list holds this same object.
        doc.setSyncState(AttachSyncState.UPLOAD_REQUIRED);
        try {
            engine.executeBlocking(null, new Command2<Object>() {
                @Override
                public Object execute(ImEngine2 env) throws Exception {
                    env.getStorageManager().database().msgs().put(msg);
                    // The uploader is called directly, not through a send task, so its exception
                    // passes out of executeBlocking.
                    new MsgAttachUploader(env, 2, msg.getLocalId()).uploadAttaches(msg);
                    return null;
                }
            });
            fail();
        } catch (AttachUploadException expected) {
        }
        // The stored message is read in a fresh command, which shows that the uploader wrote the
        // ERROR state before it threw.
        assertEquals(AttachSyncState.ERROR, ((MsgFromUser) engine.executeBlocking(null, new Command2<Object>() {
            @Override
            public Object execute(ImEngine2 env) {
                return env.getStorageManager().database().msgs().getByLocalId(msg.getLocalId());
            }
        })).getAttachList().get(0).getSyncState());
    }
}
