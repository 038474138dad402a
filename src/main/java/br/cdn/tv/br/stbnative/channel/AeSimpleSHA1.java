/*
 * Hashes a string with SHA-1 and returns the digest as lowercase hexadecimal, so every result is
 * 40 characters long (20 digest bytes, two digits each).
 */
package br.cdn.tv.br.stbnative.channel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

  private static String convertToHex(byte[] data) {
    StringBuilder buf = new StringBuilder();
    for (byte b : data) {
      int halfbyte = (b >>> 4) & 0x0F;
      int two_halfs = 0;
      // The loop body runs twice per byte, first for the high nibble and then for the low one, so
      // byte 0xAF becomes "af".
      do {
        buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
            : (char) ('a' + (halfbyte - 10)));
        halfbyte = b & 0x0F;
      } while (two_halfs++ < 1);
    }
    return buf.toString();
  }

  public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    byte[] bytes = text.getBytes("iso-8859-1");
    md.update(bytes, 0, bytes.length);
    byte[] sha1hash = md.digest();
    return convertToHex(sha1hash);
  }
}
