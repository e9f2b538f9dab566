/*
 * Replacement for ICU4J's com.ibm.icu.text.MessageFormat (IBM's ICU library, which may not be
 * fetched), with the one member the project calls: SlmFormatter turns the "apostrophe-friendly"
 * patterns of its message bundles into patterns of java.text.MessageFormat.
 */
package com.ibm.icu.text;

public final class MessageFormat {

    private MessageFormat() {
    }

    /**
     * Converts a pattern in which a lone apostrophe is text into a standard pattern: such an
     * apostrophe is doubled. An apostrophe before <code>{</code> or <code>}</code> still starts a
     * quoted section, which keeps its closing apostrophe (and is closed at the end if left open);
     * a doubled apostrophe stays as it is.
     *
     * @param pattern the pattern
     * @return the standard pattern
     */
    public static String autoQuoteApostrophe(String pattern) {
        StringBuilder result = new StringBuilder(pattern.length() + 8);
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            char next = i + 1 < pattern.length() ? pattern.charAt(i + 1) : 0;
            if (c != '\'') {
                result.append(c);
            } else if (next == '\'') {
                result.append("''");
                i++;
            } else if (quoted) {
                result.append(c);
                quoted = false;
            } else if (next == '{' || next == '}') {
                result.append(c);
                quoted = true;
            } else {
                result.append("''");
            }
        }
        if (quoted) {
            result.append('\'');
        }
        return result.toString();
    }
}
