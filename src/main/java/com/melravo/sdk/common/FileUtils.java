/*
 * File and stream helpers for small text files such as cache records. Reading runs readFile to
 * readFileContent to readStreamString to readStreamBytes, decoding UTF-8 at the end. Failures are
 * rethrown as the original exception through rethrow, so checked IOExceptions escape methods that
 * do not declare them and callers that need them must catch Exception.
 */
package com.melravo.sdk.common;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class FileUtils {

    public static void deleteFiles(String... files) {
        for (String file : files) {
            deleteFile(file);
        }
    }

    public static String readStreamString(InputStream is, byte[] tmpBuffer) {
        try {
            return new String(readStreamBytes(is, tmpBuffer), "UTF-8");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static String readFile(String fileName) throws IOException {
        // A null buffer makes readFileContent allocate one sized to the file.
        return readFileContent(fileName, null);
    }

    public static boolean exists(String fileName) {
        return new File(fileName).exists();
    }

    public static boolean deleteFile(String fileName) {
        if (fileName == null)
            return false;

        File f = new File(fileName);
        // Only regular files are deleted; a null name, a missing path or a directory returns
        // false.
        if (f.exists() && f.isFile()) {
            return f.delete();
        }
        return false;
    }

    public static void writeFile(String fileName, String content) throws IOException {
        // FileOutputStream truncates any existing content; try-with-resources closes and flushes
        // the writer even when write fails.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))) {
            writer.write(content);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void renameFile(File from, File to) {
        try {
            // renameTo signals failure only by returning false, so it is turned into an
            // IOException here.
            if (!from.renameTo(to)) {
                throw new IOException("Rename: " + from.getAbsolutePath() + " to: " + to.getAbsolutePath() + " failed.");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Keeps exactly one separator between the parts: ("a/", "/b") and ("a", "b") both give "a/b"
     * where the separator is a slash.
     */
    public static String joinPath(String dir, String relativePath) {
        StringBuilder sb = new StringBuilder(dir);
        if (!dir.endsWith(File.separator)) {
            sb.append(File.separator);
        }

        return sb.append((relativePath.startsWith(File.separator)) ? relativePath.substring(1) : relativePath).toString();
    }

    public static String readFileContent(final String fileName, byte[] fileSizedTempBuffer) {
        try {
            File f = new File(fileName);
            FileInputStream fis = new FileInputStream(f);
            try {
                byte[] buff = fileSizedTempBuffer;
                if (buff == null) {
                    // An empty file is rejected with IOException, which CacheInfo.load treats as
                    // no cache.
                    int size = (int) fis.getChannel().size();
                    if (size == 0)
                        throw new IOException("Zero size file: " + f.getAbsolutePath());

                    buff = new byte[size];
                }

                return FileUtils.readStreamString(fis, buff);
            } finally {
                fis.close();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    /**
     * tmpBuffer sets the chunk size of each read and must be non-null with nonzero length; the
     * stream is copied until end of stream.
     */
    public static byte[] readStreamBytes(InputStream is, byte[] tmpBuffer) {
        try {
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();

                int len;
                while ((len = is.read(tmpBuffer, 0, tmpBuffer.length)) != -1) {
                    bos.write(tmpBuffer, 0, len);
                }

                bos.flush();
                return bos.toByteArray();
            } finally {
                if (bos != null)
                    bos.close();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static boolean makeDirectory(String path, boolean makeAncestors) {
        File newDir = new File(path);
        if (makeAncestors) {
            return newDir.mkdirs();
        }

        return newDir.mkdir();
    }

    /**
     * The unchecked cast to the inferred T lets any Throwable, checked or not, be thrown without
     * wrapping; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable ex) throws T {
        throw (T) ex;
    }
}
