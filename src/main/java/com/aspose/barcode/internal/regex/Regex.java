/*
 * Collects every match into a list before returning, so the caller iterates a finished snapshot.
 */
package com.aspose.barcode.internal.regex;

public class Regex {
    /**
     * All non-overlapping matches of pattern in input, left to right.
     */
    public static Iterable<Match> matches(String input, String pattern) {
        java.util.List<Match> result = new java.util.ArrayList<Match>();
        // The pattern is compiled again on every call; an invalid pattern throws
        // PatternSyntaxException.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(pattern).matcher(input);
        while (matcher.find()) {
            result.add(new Match(matcher.group(), matcher.start()));
        }
        return result;
    }
}
