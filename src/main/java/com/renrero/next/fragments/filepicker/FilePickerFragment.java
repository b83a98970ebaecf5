package com.renrero.next.fragments.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.attachments.PendingDocumentAttachment;
import com.renrero.next.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file on the device to upload as a document: a folder's rows (the external storage's at first, its folders
 * before its files, ".." first below it) open the folder; a file no larger than the builder's limit is handed back as
 * the "files" extra, a list of one PendingDocumentAttachment. Larger files are not listed.
 */
public class FilePickerFragment extends BaseFragment {
    private final List<File> files = new ArrayList<>();
    private final FilesAdapter adapter = new FilesAdapter();
    private File root;
    private File folder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        root = Environment.getExternalStorageDirectory();
        open(root);
        return list;
    }

    private void open(File dir) {
        folder = dir;
        long maxSize = getArguments().getLong("max_size", Long.MAX_VALUE);
        List<File> folders = new ArrayList<>();
        List<File> found = new ArrayList<>();
        File[] entries = dir.listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                if (entry.isDirectory()) folders.add(entry);
                else if (entry.length() <= maxSize) found.add(entry);
            }
        }
        files.clear();
        if (!dir.equals(root)) files.add(dir.getParentFile());
        files.addAll(folders);
        files.addAll(found);
        adapter.notifyDataSetChanged();
    }

    private void onFileClick(File file) {
        if (file.isDirectory()) {
            open(file);
            return;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        PendingDocumentAttachment attachment = new PendingDocumentAttachment(name, extension, (int) file.length(), Uri.fromFile(file).toString(), 0, 0, null);
        attachment.setUploadId(UploadManager.nextUploadId());
        ArrayList<PendingDocumentAttachment> picked = new ArrayList<>();
        picked.add(attachment);
        setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", picked));
        finish();
    }

    private final class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            File file = files.get(position);
            boolean up = !folder.equals(root) && position == 0;
            ((TextView) holder.itemView).setText(up ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
            holder.itemView.setOnClickListener(v -> onFileClick(file));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    /** Opens the picker; files larger than the given size in bytes are not offered. */
    public static class Builder extends NavigationBuilder {
        public Builder() {
            super(FilePickerFragment.class);
        }

        public Builder setMaxSize(long maxSize) {
            args.putLong("max_size", maxSize);
            return this;
        }
    }
}
