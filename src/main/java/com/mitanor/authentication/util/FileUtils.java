/*
 * Reads a small text file from the app's private files directory into a string in one pass.
 */
package com.mitanor.authentication.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
  /**
   * Reads name (e.g. "/x.t") under the app's files dir as trimmed UTF-8 text; "" if it is missing.
   */
  public static String readFile(Context context, String name) throws IOException {
    File file = new File(context.getFilesDir(), name);
    // A missing file returns the empty string instead of throwing, so callers cannot tell it apart
    // from an empty file.
    if (!file.exists()) {
      return "";
    }
    // The buffer is sized from the file length, and readFully throws EOFException if fewer bytes
    // arrive.
    byte[] data = new byte[(int) file.length()];
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      in.readFully(data);
    }
    // trim removes surrounding whitespace, such as a trailing newline.
    return new String(data, "UTF-8").trim();
  }
}
