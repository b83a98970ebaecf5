/*
 * An invisible activity that only hosts a dialog asking for a title and description for a video,
 * then hands a VideoUploadTask to UploadManager when OK is pressed. start passes the owner id and
 * video URI as intent extras, which the OK handler reads back. Opening and closing transitions are
 * turned off. Any dismissal of the dialog finishes the activity. Typed text survives recreation
 * through the saved instance state.
 */
package com.renrero.next;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.vk.core.util.Screen;
import com.renrero.next.api.video.VideoSave;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.media.video.VideoEncoderSettings;
import com.renrero.next.upload.VideoUploadTask;
import com.renrero.next.upload.UploadManager;

public final class VideoUploadDialog extends AppCompatActivity {
  public static final String CLASS_NAME = "com.vkontakte.android.VideoUploadDialog";

  /**
   * Both inputs are created in onCreate and read by the OK handler and by state save and restore,
   * so none of those may run before onCreate.
   */
  EditText titleInput;
  EditText descriptionInput;

  @NonNull
  private static String readText(@NonNull EditText editText) {
    // Trims surrounding whitespace, so "  My clip " becomes "My clip" and an all-blank field
    // becomes an empty string.
    return editText.getText().toString().trim();
  }

  public static void start(@NonNull Context context, int ownerId, @NonNull Uri uri) {
    final Intent intent = new Intent(context, VideoUploadDialog.class);
    // These extra keys must match the ones read back in the OK handler.
    intent.putExtra("ownerId", ownerId);
    intent.putExtra("videoUri", uri);
    context.startActivity(intent);
  }

  // Dont do animations
  @Override
  public final void finish() {
    super.finish();
    // Passing 0 for both animations right after super.finish suppresses the closing transition.
    overridePendingTransition(0, 0);
  }

  @Override
  protected final void onCreate(@Nullable final Bundle savedInstanceState) {
    // change transition
    super.onCreate(savedInstanceState);
    // Suppresses the opening transition, so only the dialog appears to show up.
    overridePendingTransition(0, 0);

    // create title
    final TextView title = new TextView(this);
    title.setIncludeFontPadding(false);
    title.setText(R.string.share_video_title);
    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
    title.setTypeface(Font.Medium.typeface());
    title.setTextColor(ContextCompat.getColor(this, R.color.gray_title));
    // One 24dp value pads the title on three sides and the container on its sides and bottom.
    final int padding = Screen.dp(24);
    title.setPadding(padding, padding, padding, 0);

    // create view
    final LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(padding, Screen.dp(20), padding, padding);
    LinearLayout.LayoutParams params;

    // create name
    titleInput = new EditText(this);
    titleInput.setTypeface(Font.Regular.typeface());
    titleInput.setIncludeFontPadding(false);
    titleInput.setHint(R.string.share_video_name);
    titleInput.setMaxLines(1);
    titleInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.bottomMargin = Screen.dp(8);
    container.addView(titleInput, params);

    // create description
    descriptionInput = new EditText(this);
    descriptionInput.setTypeface(Font.Regular.typeface());
    descriptionInput.setIncludeFontPadding(false);
    descriptionInput.setHint(R.string.share_video_description);
    descriptionInput.setMaxLines(4);
    descriptionInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    container.addView(descriptionInput, params);

    // create activity dialog
    final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setCustomTitle(title);
    dialog.setView(container);
    // The OK and Cancel buttons and the back key all dismiss the dialog, so this listener finishes
    // the activity in every case.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public final void onDismiss(DialogInterface dialog) {
        finish();
      }
    });
    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(final DialogInterface dialog, final int which) {
        // the owner defaults to the current user
        final int owner = getIntent().getIntExtra("ownerId", AuthManager.getCurrent().getUid());
        final Uri url = Uri.parse("vkontakte://vk.com/videos" + owner);
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // Request code and flags are both 0. This intent opens the owner's video list and is
        // handed to the task below.
        final PendingIntent pending = PendingIntent.getActivity(VideoUploadDialog.this, 0, intent, 0);
        // The task takes the URI as a string, the trimmed title and description, default encoder
        // settings, the video target, the owner and a true flag.
        final VideoUploadTask upload = new VideoUploadTask(
            getIntent().getParcelableExtra("videoUri").toString(), readText(titleInput), readText(descriptionInput),
            VideoEncoderSettings.DEFAULT, VideoSave.Target.VIDEO, owner, true
        );
        // Attaches the two completion strings and the pending intent to the task before it is
        // started.
        upload.setSource(getString(R.string.video_upload_ok), getString(R.string.video_upload_ok_long), pending);
        UploadManager.start(VideoUploadDialog.this, upload);
      }
    });
    // The listener does nothing itself; the dialog dismisses on its own, and the dismiss listener
    // then finishes the activity.
    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    dialog.show();
  }

  @Override
  protected final void onRestoreInstanceState(@NonNull Bundle outState) {
    super.onRestoreInstanceState(outState);
    // This runs after onCreate, so both inputs already exist when the saved text is put back.
    titleInput.setText(outState.getString("title"));
    descriptionInput.setText(outState.getString("desc"));
  }

  @Override
  protected final void onSaveInstanceState(@NonNull Bundle outState) {
    // The text is saved already trimmed, so surrounding spaces are lost across recreation.
    outState.putString("title", readText(titleInput));
    outState.putString("desc", readText(descriptionInput));
    super.onSaveInstanceState(outState);
  }
}
