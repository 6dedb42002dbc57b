/*
 * Static helpers for local paths and external storage. They check whether a path or file URI
 * exists, build a sibling path next to a parent file, normalise a trailing separator, report
 * mounted storage states, and read a file, optionally capped in length, into an in-memory stream.
 * Checked I/O errors leave as unchecked throws.
 */
package com.mivorio.dev315366.app303088;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class FileUtils {
    public static boolean fileExists( final String path ) {
        if( path == null || path.length() <= 0 ) {
            return false;
        }
        final File file = new File( path.replaceFirst( "file://", "/" ) );
        return file.exists();
    }

    /**
     * E.g. child "b.png" with parent "/data/x/list.xml" gives "/data/x/b.png"; a file: URI child
     * is returned unchanged, and a null child gives "".
     */
    public static String resolvePath(final String childPath, final String parentPath) {
        if (childPath == null) {
            return "";
        }
        if (isFileUri(childPath)) {
            return childPath;
        }
        String parent = "";
        if (parentPath != null) {
            final int last = parentPath.lastIndexOf(File.separator);
            // last must be above 0, so a parent like "/a.txt" or one with no separator gives an
            // empty parent and the method returns "".
            if (last > 0) {
                parent = parentPath.substring(0, last + 0);
            }
        }
        if (parent != null && parent.length() > 0) {
            return parent + File.separator + childPath;
        }
        return "";
    }

    public static String ensureTrailingSeparator(final String path) {
        String normalized;
        if (path != null) {
            // For an empty string both sides are -1, so "" is returned unchanged.
            if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
                normalized = path + File.separator;
            }
            else {
                normalized = path;
            }
        }
        else {
            // A null path becomes the bare separator.
            normalized = File.separator;
        }
        return normalized;
    }

    public static boolean isFileUri(final String path) {
        // Needs at least five characters and compares the prefix case-insensitively, so "FILE:x"
        // matches.
        return path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5));
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the readable-and-writable state; isExternalStorageReady also accepts
        // "mounted_ro" for read-only media.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReady() {
        final String state = Environment.getExternalStorageState();
        return "mounted".equals(state) || "mounted_ro".equals(state);
    }

    /**
     * Reads in 8 KiB chunks and stops once the size reaches lengthLimit, so the result can exceed
     * the limit by part of the last chunk; a limit of 0 or below reads to the end.
     */
    private static byte[] readUpTo(final InputStream in, final int lengthLimit) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
                if (lengthLimit > 0 && out.size() >= lengthLimit) {
                    break;
                }
            }
            return out.toByteArray();
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null for a null path; otherwise the whole read happens here and the file is closed
     * before the in-memory stream is returned.
     */
    static ByteArrayInputStream openFileStream(final String path, final int lengthLimit) {
        try {
            if (path == null) {
                return null;
            }
            final FileInputStream in = new FileInputStream(path);
            try {
                return new ByteArrayInputStream(readUpTo(in, lengthLimit));
            }
            finally {
                in.close();
            }
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable propagates as is;
        // the RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
