// Stand-in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit;

public final class ChatColor {

    /** The characters that follow the colour sign as a colour or format code. */
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ChatColor() {
    }

    /** Each altColorChar followed by a colour or format code becomes '§' followed by that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00A7';
            }
        }
        return new String(chars);
    }
}
