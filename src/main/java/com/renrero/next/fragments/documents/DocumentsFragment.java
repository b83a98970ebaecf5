/*
 * Shows one owner's documents as typed tabs, loads them through DocsGetWithTypes and keeps the
 * cached "userDocs" list in step with uploads and deletions. requestDocuments writes each response
 * to the cache, then builds one TypedDocumentsFragment per tab and stores them in documents. The
 * two broadcast receivers walk that list to refresh or prune tabs. Uploads start from the options
 * menu: a picker result comes back through onActivityResult and becomes one DocumentUploadTask per
 * file, whose completion arrives later as an UPLOAD_DONE broadcast. Receivers live from onCreate
 * to onDestroy, while subscriptions and the tab list are dropped in onDestroyView.
 */
package com.renrero.next.fragments.documents;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vk.attachpicker.PhotoVideoAttachActivity;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.RxErrors;
import com.vk.core.util.Screen;
import com.vk.common.cache.CacheStorage;
import com.vk.documents.SearchDocumentsListFragment;
import com.vk.documents.TypedDocumentsFragment;
import com.vk.documents.list.DocumentListHelper;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.stats.AppUseTime;
import com.renrero.next.R;
import com.renrero.next.api.Document;
import com.renrero.next.api.execute.DocsGetWithTypes;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.PendingDocumentAttachment;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.fragments.BaseFragment;
import com.renrero.next.fragments.filepicker.FilePickerFragment;
import com.renrero.next.ui.PopupListDialog;
import com.renrero.next.upload.DocumentUploadTask;
import com.renrero.next.upload.UploadManager;
import com.renrero.next.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class DocumentsFragment extends BaseFragment {
    /**
     * Runs after userDocsUpdater for each response. The server's upload flag replaces the one set
     * in onAttach, and documents is assigned before setTabs so the receivers work on the new tabs.
     */
    private final Consumer<DocsGetWithTypes.DocsResult> docsLoadedHandler = new Consumer<DocsGetWithTypes.DocsResult>() {
        @Override
        public final void accept(final DocsGetWithTypes.DocsResult response) throws Exception {
            final Pair<ArrayList<TypedDocumentsFragment>, List<String>> pair = DocumentListHelper.buildFragments(DocumentsFragment.this.ownerId, response, true);
            setCanUpload(response.canUpload);
            DocumentsFragment.this.setTabs(DocumentsFragment.this.documents = pair.getFirst(), pair.getSecond());
            DocumentsFragment.this.hideProgress();
            DocumentsFragment.this.updateViewState();
        }
    };
    /**
     * Chained with doOnNext, so the cache holds the fresh docs list before docsLoadedHandler
     * builds the tabs.
     */
    private final Consumer<DocsGetWithTypes.DocsResult> userDocsUpdater = new Consumer<DocsGetWithTypes.DocsResult>() {
        @Override
        public final void accept(final DocsGetWithTypes.DocsResult response) throws Exception {
            CacheStorage.put("userDocs", response.docs);
        }
    };
    private final Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public final void accept(final Throwable throwable) throws Exception {
            // Only API errors go to handleError; every error hides the progress and shows the error view.
            if (throwable instanceof VKApiExecutionException) {
                DocumentsFragment.this.handleError((VKApiExecutionException)throwable);
            }
            // 8 and 0 are View.GONE and View.VISIBLE.
            ViewUtils.setVisibility(DocumentsFragment.this.progressView, 8);
            ViewUtils.setVisibility(DocumentsFragment.this.errorView, 0);
        }
    };
    /**
     * Prepends a finished upload to the cache and refreshes each tab showing its type; a tab with
     * type id -1 refreshes for every upload. Nothing happens while documents is null, that is
     * before the first load or after onDestroyView.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if ("com.vkontakte.android.UPLOAD_DONE".equals(intent.getAction())) {
                final List<TypedDocumentsFragment> localDocs = DocumentsFragment.this.documents;
                if (localDocs == null) return;
                final Parcelable parcelableExtra = intent.getParcelableExtra("result");
                if (!(parcelableExtra instanceof DocumentAttachment)) return;
                final DocumentAttachment documentAttachment = (DocumentAttachment)parcelableExtra;
                final Document document = documentAttachment.getDocument();
                // The cache read is tracked in disposables so it is cancelled along with the view.
                final Disposable disposable = CacheStorage.get("userDocs", true).subscribe(new AddDocumentConsumer(DocumentsFragment.this, document), RxErrors.errorConsumer());
                DocumentsFragment.this.disposables.add(disposable);
                for (final TypedDocumentsFragment typedDocumentsFragment : localDocs) {
                    if (typedDocumentsFragment.getTypeId() != -1 && typedDocumentsFragment.getTypeId() != documentAttachment.type) continue;
                    typedDocumentsFragment.requestRefresh();
                }
            }
            else if ("com.vkontakte.android.UPLOAD_FAILED".equals(intent.getAction())) {
                Toast.makeText(DocumentsFragment.this.getActivity(), R.string.error, 0).show();
            }
        }
    };
    /**
     * Handles a deleted document id. The cache is updated even when no tabs exist. Then tabs
     * without a pending reload are refreshed, while tabs with one drop the document locally when
     * their type id is -1 or equals the broadcast type.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final int intExtra = intent.getIntExtra("id", 0);
            final Disposable disposable = CacheStorage.get("userDocs", true).subscribe(new RemoveDocumentConsumer(DocumentsFragment.this, intExtra), RxErrors.errorConsumer());
            DocumentsFragment.this.disposables.add(disposable);
            final List<TypedDocumentsFragment> localDocs = DocumentsFragment.this.documents;
            if ("com.vk.documents.DELETED".equals(intent.getAction()) && localDocs != null) {
                final int intExtra2 = intent.getIntExtra("type", -1);
                for (final TypedDocumentsFragment documentsFragmentI : localDocs) {
                    if (!documentsFragmentI.isReloadPending())
                        documentsFragmentI.requestRefresh();
                    else if (documentsFragmentI.getTypeId() == -1 || documentsFragmentI.getTypeId() == intExtra2)
                        documentsFragmentI.removeDocumentById(intExtra);
                }
            }
        }
    };
    private boolean canUpload;
    /**
     * Tabs from the last load. It is null before the first response and after onDestroyView, and
     * the receivers rely on that to skip tab updates.
     */
    private List<TypedDocumentsFragment> documents;
    /**
     * Resolved in onAttach, where 0 is replaced by the current user's uid, so later code always
     * has a concrete owner.
     */
    private int ownerId;
    /**
     * Created in onCreate and cleared, not disposed, in onDestroyView, so it can take new
     * subscriptions when the view is rebuilt.
     */
    private CompositeDisposable disposables;

    public DocumentsFragment() {
        this.canUpload = false;
        this.documents = null;
    }

    /**
     * Also refreshes the view state, so a change of upload rights shows at once.
     */
    private void setCanUpload(final boolean canUpload) {
        this.canUpload = canUpload;
        this.updateViewState();
    }

    @Override
    protected final void requestDocuments() {
        // doOnNext writes the cache first; a failure goes to errorHandler and neither success
        // consumer runs.
        disposables.add(new DocsGetWithTypes(ownerId).toObservable().doOnNext(userDocsUpdater).subscribe(docsLoadedHandler, errorHandler));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // -1 is Activity.RESULT_OK, so cancelled pickers start no uploads.
        if (resultCode != -1) return;
        final ArrayList<PendingDocumentAttachment> list = new ArrayList<PendingDocumentAttachment>();
        // 101 is sent by the gallery item of the add popup and 102 by the file picker item.
        if (requestCode == 101) {
            final Bundle bundleExtra = intent.getBundleExtra("result_attachments");
            if (bundleExtra != null) {
                final ArrayList<Uri> parcelableArrayList = bundleExtra.getParcelableArrayList("result_files");
                if (parcelableArrayList == null) return;
                for (final Uri uri : parcelableArrayList) {
                    // Only file and content URIs become attachments; any other scheme is skipped.
                    if (!"file".equals(uri.getScheme()) && !"content".equals(uri.getScheme())) {
                        continue;
                    }
                    final File file = new File(uri.getPath());
                    final int n = (int)file.length();
                    // The extension is the text after the last dot. For example, "scan.v2.pdf"
                    // splits into scan, v2 and pdf, giving "pdf". A name without a dot is taken
                    // whole.
                    final String[] split = uri.getLastPathSegment().split("\\.");
                    list.add(new PendingDocumentAttachment(uri.getLastPathSegment(), uri.toString(), n, uri.toString(), 0, UploadManager.nextUploadId(), split[split.length - 1]));
                }
            }
        }
        else if (requestCode == 102) {
            // The file picker returns ready PendingDocumentAttachment objects, so they are only
            // cast.
            for (final Parcelable parcelable : intent.getParcelableArrayListExtra("files")) {
                list.add((PendingDocumentAttachment)parcelable);
            }
        }
        if (!list.isEmpty()) {
            for (final PendingDocumentAttachment pendingDocumentAttachment : list) {
                // Each file becomes its own upload to this owner, and results arrive later through
                // uploadReceiver.
                final DocumentUploadTask documentUploadTask = new DocumentUploadTask(pendingDocumentAttachment.localFilePath, this.ownerId, false, true);
                // The task carries the notification texts and a pending view intent for the
                // owner's document list.
                documentUploadTask.setSource(this.getString(R.string.doc_upload_ok), this.getString(R.string.doc_upload_ok_long), PendingIntent.getActivity(this.getActivity(), 0, new Intent("android.intent.action.VIEW", Uri.parse("vkontakte://vk.com/docs" + this.ownerId)), 0));
                UploadManager.start(this.getActivity(), documentUploadTask);
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.setTitle(R.string.docs);
        // A missing owner_id reads as 0 from the Bundle. DocumentsFragmentBuilder leaves the key
        // out for 0, so both cases fall back to the current user.
        this.ownerId = this.getArguments().getInt("owner_id");
        if (this.ownerId == 0) {
            this.ownerId = AuthManager.getCurrentUser().getUid();
        }
        // Upload rights start as true only for the signed-in user's own documents, until a
        // response sets canUpload.
        this.setCanUpload(AuthManager.isCurrentUser(this.ownerId));
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.disposables = new CompositeDisposable();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vkontakte.android.UPLOAD_DONE");
        intentFilter.addAction("com.vkontakte.android.UPLOAD_FAILED");
        // Both receivers are registered on the application context with a permission, so only
        // senders holding it reach them. They stay registered until onDestroy.
        AppContextHolder.context.registerReceiver(this.uploadReceiver, intentFilter, "com.renrero.next.permission.ACCESS_DATA", null);
        AppContextHolder.context.registerReceiver(this.deleteReceiver, new IntentFilter("com.vk.documents.DELETED"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Menu items are inflated only with upload rights, so without them findItem can return
        // null, which the check below allows for.
        if (this.canUpload) {
            menuInflater.inflate(R.menu.documents, menu);
        }
        if (this.searchAvailable) {
            final MenuItem item = menu.findItem(R.id.documents_search);
            if (item != null) {
                item.setVisible(true);
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The base view is wrapped in a new FrameLayout, and that wrapper is what the fragment
        // returns.
        final FrameLayout frameLayout = new FrameLayout(layoutInflater.getContext());
        frameLayout.addView(onCreateView);
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws when a receiver is not registered, and any such exception is
        // ignored here.
        try {
            AppContextHolder.context.unregisterReceiver(this.deleteReceiver);
            AppContextHolder.context.unregisterReceiver(this.uploadReceiver);
        }
        catch (Exception ex) { }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing cancels pending cache and network subscriptions so no callback touches the
        // destroyed view. Nulling documents makes the receivers skip tab work.
        this.disposables.clear();
        this.documents = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.documents_add: {
                final TintedDrawable galleryIcon = new TintedDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_gallery_24), ContextCompat.getColor(this.getContext(), R.color.accent_blue));
                final TintedDrawable uploadIcon = new TintedDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_upload_24), ContextCompat.getColor(this.getContext(), R.color.accent_blue));
                final ArrayList<PopupListDialog.Item> list = new ArrayList<PopupListDialog.Item>();
                // The ids 0 and 1 come back as the id in onItemClick and choose between the
                // gallery and the file picker.
                list.add(new PopupListDialog.Item(0, R.string.add_doc_photo, galleryIcon));
                list.add(new PopupListDialog.Item(1, R.string.add_doc_file, uploadIcon));
                PopupListDialog.show(this.getContext(), list, Gravity.TOP | Gravity.END, Screen.dp(16), Screen.dp(282), new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                        switch ((int)id) {
                            case 0: {
                                final Intent intent = new Intent(DocumentsFragment.this.getActivity(), PhotoVideoAttachActivity.class);
                                intent.putExtra("selection_limit", 100);
                                intent.putExtra("prevent_styling", true);
                                intent.putExtra("media_type", 111);
                                // The result returns to onActivityResult with code 101 and is read
                                // from the result_attachments bundle.
                                DocumentsFragment.this.startActivityForResult(intent, 101);
                                return;
                            }
                            case 1: {
                                // Returns through onActivityResult with code 102 as a "files"
                                // list.
                                new FilePickerFragment.Builder().setMaxSize(209715200L).launchFragmentForResult(DocumentsFragment.this, 102);
                            }
                        }
                    }
                }, null);
                return true;
            }
            case R.id.documents_search: {
                new SearchDocumentsListFragment.SearchDocumentsBuilder().setOwnerId(this.ownerId).start(this.getContext());
                return true;
            }
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with openSection in onResume, so time is counted only while the fragment is
        // resumed.
        AppUseTime.closeSection(AppUseTime.Section.docs);
        super.onPause();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUseTime.openSection(AppUseTime.Section.docs);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.setHasOptionsMenu(true);
        this.loadState();
    }
}
