/*
 * Static text helpers that accept null without throwing.
 */
package com.ellenor.allklips.common.util;

/**
 * Null-safe checks and clean-ups of text.
 */
public final class StringUtils {

  public static boolean isEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  /**
   * True for null, empty or whitespace-only text.
   */
  public static boolean isBlank(CharSequence text) {
    // Uses Character.isWhitespace, so tabs and line breaks count as blank but a non-breaking space
    // does not.
    if (text != null) {
      for (int i = 0; i < text.length(); i++) {
        if (!Character.isWhitespace(text.charAt(i))) return false;
      }
    }
    return true;
  }

  /**
   * Klip text as a card shows it: trimmed, each run of spaces or tabs made one space, and each line
   * break together with the blank lines and spaces around it made one line break. Null stays null.
   */
  public static String normalize(String text) {
    if (text == null) return null;
    // Trims first, then collapses horizontal whitespace, then line breaks: "  a \t b \n\n  c "
    // becomes "a b\nc", and a \r\n pair becomes one \n.
    return text.trim()
        .replaceAll("[ \\t\\x0B\\f]+", " ")
        .replaceAll("\\s*[\\r\\n]\\s*", "\n");
  }

  /**
   * Drops every trailing occurrence of c, so "/a/b/" with '/' gives "/a/b". Null stays null.
   */
  public static String trimAtLast(String text, char c) {
    if (text == null) return null;
    int end = text.length();
    while (end > 0 && text.charAt(end - 1) == c) end--;
    return text.substring(0, end);
  }
}
