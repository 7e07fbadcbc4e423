/*
 * Produces a 32-digit lowercase MD5 hex string for the path of a chosen source directory. It
 * returns null when the path is not a valid directory, when MD5 is unavailable, when the path
 * cannot be opened or when a read fails. When the encoder singleton's encodeEnabled flag is set,
 * that encoder's result is returned instead and nothing is hashed.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class FileHasher {
  private static final String logTag = DebugLog.tagFor(FileHasher.class);
  
  private static String md5OfFile(String fileName) throws InterruptedException {
    if (PermissionEncoder.getInstance().encodeEnabled) {
      return PermissionEncoder.getInstance().encode(fileName);
    }
    // Every early return below yields this null.
    String result = null;
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ignored) {
      return result;
    }
    InputStream inputStream;
    try {
      inputStream = new FileInputStream(fileName);
    } catch (FileNotFoundException ignored) {
      return result;
    }
    // The stream is read in 8192-byte chunks, and any read that returns 0 or -1 ends the loop and
    // finalizes the digest.
    byte[] buffer = new byte[8192];
    try {
      while (true) {
        int read = inputStream.read(buffer);
        if (read > 0) {
          digest.update(buffer, 0, read);
        } else {
          byte[] md5sum = digest.digest();
          // A 16-byte digest with leading zero bytes gives fewer hex digits, for example 30.
          // "%32s" then left-pads with spaces, and replace turns them into zeros, giving "00"
          // followed by the 30 digits.
          result = String.format("%32s", new BigInteger(1, md5sum).toString(16)).replace(' ', '0');
          break;
        }
      }
    } catch (IOException ignored) {
    } finally {
      try {
        inputStream.close();
      } catch (IOException ignored) {}
    }
    return result;
  }

  static String hashSourceDir(SourceDirs.SourceDirOption sourceDirOption) throws InterruptedException {
    String sourceDirPath = SourceDirs.path(sourceDirOption);
    DebugLog.log(logTag, "sourceDir: ".concat(String.valueOf(sourceDirPath)));
    // Invalid paths are rejected up front, so md5OfFile only ever sees a path that passed
    // isValidDir.
    return FileUtils.isValidDir(sourceDirPath) ? md5OfFile(sourceDirPath) : null;
  }
}
