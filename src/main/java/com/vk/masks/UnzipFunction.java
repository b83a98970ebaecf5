/*
 * Unpacks a finished download's zip file into a target folder, checking that each entry lands
 * inside it, then deletes the archive and passes on a step that names the folder. Earlier steps
 * flow through unchanged.
 */
package com.vk.masks;

import com.vk.core.network.RxFileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

import io.reactivex.functions.Function;

/**
 * Unpacks a downloaded archive into the target folder and deletes the archive; a step before the
 * end passes as it is. The finished step names the folder.
 */
final class UnzipFunction implements Function<RxFileDownloader.Progress, RxFileDownloader.Progress> {
    private final File targetDir;

    UnzipFunction(File targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    public RxFileDownloader.Progress apply(RxFileDownloader.Progress progress) throws IOException {
        // A step still downloading, or one already naming a folder, passes through, so a second
        // pass over the finished step doesn't unpack again.
        if (!progress.isDone() || progress.file.isDirectory()) {
            return progress;
        }
        targetDir.mkdirs();
        // The trailing separator makes the prefix test exact: a sibling like /masks/abc2 does not
        // start with /masks/abc/.
        String root = targetDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(progress.file))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // An entry that resolves outside the folder, such as ../x, stops the unpack with
                // an IOException; files written before it stay, and the archive is not deleted.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives may list files without their folders first, so parents are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        // The archive is removed only after a full unpack, and the returned step names the folder
        // instead of the file.
        progress.file.delete();
        return RxFileDownloader.Progress.ofFile(targetDir);
    }
}
