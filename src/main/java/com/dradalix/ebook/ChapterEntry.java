package com.dradalix.ebook;

public class ChapterEntry {
    public String path = null;
    public String title = null;
    public int pages = 0;

    // entry format: path[,pages[,title]]
    public boolean parseEntry(String entry, int index) {
        int i1 = entry.indexOf(',');

        if (i1 == -1) {
            path = entry;
        } else {
            path = entry.substring(0, i1);

            int i2 = entry.indexOf(',', i1 + 1);
            if (i2 == -1) {
                try {
                    pages = Integer.parseInt(entry.substring(i1 + 1));
                } catch (NumberFormatException ex) {
                    pages = 0;
                }
            } else {
                try {
                    pages = Integer.parseInt(entry.substring(i1 + 1, i2));
                } catch (NumberFormatException ex) {
                    pages = 0;
                }

                title = entry.substring(i2 + 1);
            }
        }

        // An entry is accepted only with a non-empty path and more than 0 pages, so unparsable
        // pages reject it. For example, "ch2,10" at index 1 gives path "/ch2", 10 pages and title
        // "[2]".
        if (path.length() > 0 && pages > 0) {
            path = "/" + path;
            if (title == null || title.length() == 0) {
                title = "[" + (new Integer(index + 1)).toString() + "]";
            }
            return true;
        }

        return false;
    }
}
