/*
 * Loads the word list once, lazily, from the raw resource through the application instance,
 * trimmed and lower-cased. Each text then passes through one regex per word, in list order.
 * filterTextChat masks whole-word matches with asterisks of the same length; filterText deletes
 * every match, even inside other words, then trims. Both match case-insensitively with Unicode
 * case folding.
 */
package com.dorvenor.chatvideo.utils;

import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Profanity filter over the word list in res/raw/badwords (one word a line). Chat text gets each
 * bad word masked with asterisks; names (users, rooms) lose them, so a name made only of bad words
 * comes back empty, which the callers refuse.
 */
public class wordFilter {

    private static List<String> badwords;

    /**
     * The lock makes two first callers read the resource once. A read error keeps the words read
     * so far, possibly none, and that list is cached, so later calls do not read again.
     */
    private static synchronized List<String> getBadwords() {
        if (badwords == null) {
            List<String> words = new ArrayList<>();
            try (InputStream in = ChatApplication.getInstance().getResources().openRawResource(R.raw.badwords);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim().toLowerCase(Locale.ROOT);
                    if (!line.isEmpty()) {
                        words.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            badwords = words;
        }
        return badwords;
    }

    /**
     * Masks each bad word standing as a whole word: "eres idiota" -> "eres ******".
     */
    public static String filterTextChat(String text) {
        String filtered = text;
        for (String word : getBadwords()) {
            // The lookarounds require no letter or digit on either side: "idiota" is masked in
            // "¡idiota!" but not in "idiotas". Pattern.quote makes any regex characters in a word
            // literal.
            Matcher matcher = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word) + "(?![\\p{L}\\p{N}])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(filtered);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // The replacement holds only asterisks, with no $ or backslash, so
                // appendReplacement inserts it literally. Its length equals the match, for example
                // 6 for "IDIOTA".
                matcher.appendReplacement(sb, "*".repeat(matcher.group().length()));
            }
            matcher.appendTail(sb);
            filtered = sb.toString();
        }
        return filtered;
    }

    /**
     * Removes every bad word found anywhere in a name: "idiota99" -> "99".
     */
    public static String filterText(String text) {
        String filtered = text;
        for (String word : getBadwords()) {
            // Replacing with "" deletes every occurrence, even mid-word: "Idiota_x" with "idiota"
            // listed becomes "_x".
            filtered = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(filtered).replaceAll("");
        }
        // Trimming makes a name left with only spaces come back empty: " idiota " gives "".
        return filtered.trim();
    }
}
