/*
 * Reads /strings.txt once, on the first get or getInstance call, and fills a 200-slot table keyed
 * by the number before each '='. get turns an index with no line into "", so pages need no null
 * check before showing a text.
 */
package unnamed;

import java.io.InputStream;

/**
 * The UI texts. /strings.txt holds one "index=text" line for each index the pages use.
 */
public final class Strings {
    private static Strings instance;
    private final String[] texts = new String[200];

    private Strings() {
        String table = readText("/strings.txt");
        int start = 0;
        while (start < table.length()) {
            int end = table.indexOf('\n', start);
            if (end < 0) {
                end = table.length();
            }
            String line = table.substring(start, end);
            int split = line.indexOf('=');
            // split > 0 skips lines with no '=' and lines that start with one; the line " 12 = OK"
            // trims to index 12 with the text "OK".
            if (split > 0) {
                texts[Integer.parseInt(line.substring(0, split).trim())] = line.substring(split + 1).trim();
            }
            start = end + 1;
        }
    }

    public static Strings getInstance() {
        if (instance == null) {
            instance = new Strings();
        }
        return instance;
    }

    public static String get(int index) {
        String text = getInstance().texts[index];
        return text == null ? "" : text;
    }

    /**
     * The whole UTF-8 resource as text, or "" when it is missing.
     */
    public final String readText(String name) {
        InputStream in = getClass().getResourceAsStream(name);
        return in == null ? "" : Utf8Codec.decode(new ResourceLoader().readStream(in));
    }
}
