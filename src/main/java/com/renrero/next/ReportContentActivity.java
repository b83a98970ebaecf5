/*
 * Lets the user report an item described by the intent extras ownerID, itemID, type and refer. If
 * the current account has web reports enabled, it opens a web app page with those values as query
 * parameters and finishes when that page returns any result. Otherwise it shows a dialog of report
 * reasons and sends a ReportContent request with the chosen reason code. On success it shows a
 * toast, returns RESULT_OK with the original intent and finishes; on error or cancel it finishes
 * without setting a result.
 */
package com.renrero.next;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.webapp.BaseWebAppFragment;
import com.renrero.next.activities.LogoutReceiver;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.execute.ReportContent;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.PostInteract;

import unnamed.SOVABridge;

public class ReportContentActivity extends SOVABridge.ThemedActivity {
    // Reason codes sent to the API, in the order of R.array.report_types
    public static final int[] reportReasons = {0, 6, 5, 4, 1, 2, 8};

    private LogoutReceiver logoutReceiver = null;

    public ReportContentActivity() {
        super(0);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request and result code, so returning from the web report page always
        // closes this activity.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister() in onDestroy.
        logoutReceiver = LogoutReceiver.register(this);

        if(AuthManager.getCurrent().isWebReportsEnabled()){
            String type = getIntent().getStringExtra("type");
            // Only "post" and "post_comment" are renamed, to "wall" and "wall_comment"; every
            // other type is passed to the web page unchanged.
            if(type.equals("post"))
                type = "wall";
            else if(type.equals("post_comment"))
                type = "wall_comment";
            // Missing id extras default to 0 on both the web and dialog paths.
            int ownerID = getIntent().getIntExtra("ownerID", 0);
            int itemID = getIntent().getIntExtra("itemID", 0);
            String ref = getIntent().getStringExtra("refer");
            // The page's result comes back through onActivityResult under request code 1234.
            new BaseWebAppFragment.WebAppLauncher(Uri.parse(BaseWebAppFragment.getWebAppBaseUrl()).buildUpon()
                    .appendQueryParameter("page", "reports")
                    .appendQueryParameter("access_token", AuthManager.getCurrent().getAccessToken())
                    .appendQueryParameter("report_type", type)
                    .appendQueryParameter("owner_id", Integer.toString(ownerID))
                    .appendQueryParameter("item_id", Integer.toString(itemID))
                    .appendQueryParameter("ref", ref)
                    .build().toString()).launchActivityForResult(this, 1234);
            // Returning here keeps the dialog from also being shown.
            return;
        }

        new VkAlertDialog.Builder(this)
                .setTitle(R.string.report_content)
                .setItems(R.array.report_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int reason=reportReasons[which];
                        if(getIntent().hasExtra("postInteract")){
                            PostInteract interact=getIntent().getParcelableExtra("postInteract");
                            if(interact!=null)
                                interact.trackAction(PostInteract.Type.report);
                        }
                        // Unlike the web path, the raw "type" extra is sent here without renaming,
                        // together with the chosen reason and the optional trackCode extra.
                        new ReportContent(getIntent().getIntExtra("ownerID", 0), getIntent().getIntExtra("itemID", 0), getIntent().getStringExtra("type"), getIntent().getStringExtra("refer"), reason, getIntent().getStringExtra("trackCode")).setCallback(new CompletionCallback(ReportContentActivity.this){
                            @Override
                            public void onSuccess() {
                                Toast.makeText(ReportContentActivity.this, R.string.report_sent, Toast.LENGTH_SHORT).show();
                                // Hands the caller back the same intent it was started with, so it
                                // can tell which item was reported.
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                            @Override
                            public void onError(VKApiExecutionException exception) {
                                super.onError(exception);
                                // No result is set here, so the caller receives RESULT_CANCELED.
                                finish();
                            }
                        }).withContext(ReportContentActivity.this).exec();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without picking a reason sends nothing and closes
                        // the activity.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        logoutReceiver.unregister();
        super.onDestroy();
    }
}
