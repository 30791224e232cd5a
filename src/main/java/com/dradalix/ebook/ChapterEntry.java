package com.dradalix.ebook;

public class ChapterEntry {
    public String path = null;
    public String title = null;
    public int length = 0;

    // entry format: path[,length[,title]]
    public boolean parseEntry(String entry, int index) {
        int i1 = entry.indexOf(',');

        if (i1 == -1) {
            path = entry;
        } else {
            path = entry.substring(0, i1);

            int i2 = entry.indexOf(',', i1 + 1);
            if (i2 == -1) {
                try {
                    length = Integer.parseInt(entry.substring(i1 + 1));
                } catch (NumberFormatException ex) {
                    length = 0;
                }
            } else {
                try {
                    length = Integer.parseInt(entry.substring(i1 + 1, i2));
                } catch (NumberFormatException ex) {
                    length = 0;
                }

                title = entry.substring(i2 + 1);
            }
        }

        // An entry is accepted only with a non-empty path and a length above 0, so an unparsable
        // length rejects it. For example, "ch2,10" at index 1 gives path "/ch2", length 10 and
        // title "[2]".
        if (path.length() > 0 && length > 0) {
            path = "/" + path;
            if (title == null || title.length() == 0) {
                title = "[" + (index + 1) + "]";
            }
            return true;
        }

        return false;
    }
}
