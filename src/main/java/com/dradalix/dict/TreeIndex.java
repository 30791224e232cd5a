package com.dradalix.dict;

import com.dradalix.ebook.DictionaryScreen;
import com.dradalix.io.Codes;

/**
 * Ordered index over QueryNode rows. Seeks use only the first key column and mode, while lookup
 * compares all key columns.
 */
public class TreeIndex
{
    private final boolean requireKeys;
    private final int keyCount;
    private final int keyPos;
    private final int keyMode;
    private final int keyColumns[];
    private final int keyModes[];
    public QueryNode root;
    private int steps;
    private DictionaryScreen screen;

    /**
     * keyColumns and keyModes must be non-empty and of matching length. Element 0 of each is
     * cached as keyPos and keyMode.
     */
    public TreeIndex(int keyColumns[], int keyModes[], boolean requireKeys,
            int keyCount, DictionaryScreen screen)
    {
        this.keyColumns = keyColumns;
        this.keyModes = keyModes;
        this.requireKeys = requireKeys;
        keyPos = this.keyColumns[0];
        keyMode = this.keyModes[0];
        this.keyCount = keyCount;
        this.screen = screen;
    }

    /**
     * The step counter is reset along with the root.
     */
    void setRoot(QueryNode node)
    {
        root = node;
        steps = 0;
    }

    /**
     * If getRight() gives a node, the result is the last node reached from it by repeated
     * getLeft(). Otherwise the walk moves through getParent() while the previous node matches the
     * new node's getRight(). Null means there is no further node.
     */
    QueryNode findNextNode(QueryNode node) throws DictException
    {
        if (node == null)
        {
            return null;
        }
        QueryNode right = node.getRight();
        if (right != null)
        {
            QueryNode leftmost = right;
            for (QueryNode left = leftmost.getLeft(); left != null; left = leftmost.getLeft())
            {
                leftmost = left;
            }
            if (leftmost == null)
                System.out.println("null come 1:");
            return leftmost;
        }
        QueryNode child = node;
        QueryNode parent = node.getParent();
        for (; parent != null && child.matches(parent.getRight()); parent = parent.getParent())
        {
            child = parent;
        }
        if (parent == null)
            System.out.println("null come 2:");
        return parent;
    }

    /**
     * The first loop descends from root, going right when target sorts after the node's key and
     * left otherwise, until that link is null. The second loop steps forward with findNextNode
     * past keys that sort before target or are null.
     */
    QueryNode seekNode(Object target, int length) throws DictException
    {
        QueryNode node = root;
        do
        {
            QueryNode tmp = null;
            if (node == null)
            {
                break;
            }
            // ">= 1" means target is strictly greater, since compareKeys returns only -1, 0 or 1.
            boolean flag = compareKeys(target, node.getValues()[keyPos], keyMode) >= 1;
            if (flag)
            {
                if ((tmp = node.getRight()) != null)
                {
                    node = tmp;
                    continue;
                }
            }
            else if ((tmp = node.getLeft()) != null)
            {
                node = tmp;
                continue;
            }
            break;
        }
        while (true);
        do
        {
            if (node == null)
            {
                break;
            }
            Object obj = node.getValues()[keyPos];
            if (compareKeys(target, obj, keyMode) >= 1)
            {
                node = findNextNode(node);
            }
            else if (obj != null)
            {
                break;
            }
            else
            {
                node = findNextNode(node);
            }
        }
        while (true);
        return node;
    }

    /**
     * Three-way comparison returning -1, 0 or 1, with null sorting before any non-null value.
     * VARCHAR and LONGVARCHAR compare as Strings, so "apple" against "banana" gives -1. NULL, and
     * any other type, treats the values as equal.
     */
    static int compareKeys(Object object, Object object1, int primitiveTypeId)
            throws DictException
    {
        // The identity check handles the same object and two nulls.
        if (object == object1)
        {
            return 0;
        }
        if (object == null)
        {
            if (object1 == null)
            {
                return 0;
            }
            return -1;
        }
        if (object1 == null)
        {
            return 1;
        }
        int val = 0;
        switch (primitiveTypeId)
        {
            case Codes.VARCHAR:
            case Codes.LONGVARCHAR:
                val = ((String) object).compareTo((String) object1);
                break;
            case Codes.NULL:
                return 0;
        }
        if (val != 0)
        {
            return val >= 0 ? 1 : -1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Follows left links from root to the last node reachable, or returns null for an empty
     * root. steps counts the nodes visited, so a chain root, a, b leaves steps at 3.
     */
    QueryNode findLastNode(int typeId)
            throws DictException
    {
        steps = 0;
        QueryNode node = root;
        QueryNode tmp = node;
        while (tmp != null)
        {
            node = tmp;
            tmp = node.getLeft();
            steps++;
        }
        return node;
    }

    QueryNode seekFirst() throws DictException
    {
        QueryNode node = root;
        do
        {
            QueryNode tmp = null;
            if (node == null)
            {
                break;
            }
            // compareKeys(null, key) is 0 only when the key is null, so null-key nodes go right
            // and the rest go left.
            boolean flag = compareKeys(null, node.getValues()[keyPos], keyMode) >= 0;
            if (flag)
            {
                if ((tmp = node.getRight()) != null)
                {
                    node = tmp;
                    continue;
                }
            }
            else if ((tmp = node.getLeft()) != null)
            {
                node = tmp;
                continue;
            }
            break;
        }
        while (true);
        // Then skips forward over any remaining null keys to the first non-null one.
        do
        {
            if (node == null)
            {
                break;
            }
            Object obj = node.getValues()[keyPos];
            if (obj == null)
            {
                node = findNextNode(node);
            }
            else
            {
                break;
            }
        }
        while (true);
        return node;
    }

    /**
     * Returns the last node on the search path whose key columns equal target's, or null. When
     * requireKeys is set and no key column of target is null, the first match ends the search.
     * Otherwise the search goes on down the left link to find a later equal node.
     */
    QueryNode lookup(Object target[])
            throws DictException
    {
        QueryNode node = root;
        QueryNode found = null;
        boolean flag = requireKeys && !hasNullKey(target);
        do
        {
            if (node == null)
            {
                break;
            }
            int val = compareRow(target, keyColumns, node.getValues());
            if (val == 0)
            {
                found = node;
                if (flag)
                {
                    break;
                }
                node = node.getLeft();
                continue;
            }
            // A target that sorts before the node goes left; one that sorts after goes right.
            if (val < 0)
            {
                node = node.getLeft();
            }
            else
            {
                node = node.getRight();
            }
        }
        while (true);
        return found;
    }

    /**
     * Compares target's key columns with a row in key order, and the first nonzero result wins.
     * The row's first column is read at keyPos and later ones at keyColumns[i]. columnIndexes must
     * be no longer than keyColumns.
     */
    int compareRow(Object target[], int columnIndexes[], Object values[])
            throws DictException
    {
        int val = compareKeys(target[columnIndexes[0]], values[keyPos],
                keyMode);
        if (val != 0)
        {
            return val;
        }
        int length = columnIndexes.length;
        for (int i = 1; i < length; i++)
        {
            val = compareKeys(target[columnIndexes[i]], values[keyColumns[i]],
                    keyModes[i]);
            if (val != 0)
            {
                return val;
            }
        }

        return 0;
    }

    /**
     * Only key columns below keyCount are checked for null.
     */
    boolean hasNullKey(Object target[])
    {
        int length = keyColumns.length;
        for (int i = 0; i < length; i++)
        {
            int column = keyColumns[i];
            if (column < keyCount && target[column] == null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the group's node chain through getLast links for an exact, case-sensitive word match.
     * The first-letter check ignores case. Returns null if the group is missing, the chain ends, a
     * word's first letter differs from the target's, or 2000 steps pass. targetWord and each
     * non-null word must be non-empty.
     */
    QueryNode findWord(int groupId, String targetWord)
            throws DictException
    {
        steps = 0;
        Runtime.getRuntime().gc();
        TreeNode dictnode = screen.dictionaryLoader.database.fetch(groupId);
        if (dictnode == null)
        {
            return null;
        }
        QueryNode node = null;
        QueryNode tmpNode = dictnode.nodeAt(0);
        String initialLetter = targetWord.toLowerCase();
        String targetLetter = "";
        int lastLetter = 0;        
        while (true)
        {            
            if (tmpNode == null)
            {
                return null;
            }
            // Each visited node's size is added to the database's walkOffset.
            screen.dictionaryLoader.database.walkOffset
                    += tmpNode.getTable().size;
            node = tmpNode;
            if (node == null)
            {
                return null;
            }
            String word = (String) node.getValues()[1];

            if (word != null)
            {
                if (word.equals(targetWord))
                {
                    node = tmpNode;
                    return node;
                }
                if (!word.toLowerCase().substring(0, 1).equals(
                        initialLetter.substring(0, 1)))
                {
                    return null;
                }
                // advance the progress display by the word's second letter
                if (screen.showProgress && word.length() >= 2)
                {
                    // Second-letter buckets map to progress 2, 4, 6, 7, 8 and 9, so "chair" with
                    // 'h' gives 6. lastLetter stops repeat calls for the same bucket. 'y', 'z' and
                    // non-letters leave progress unchanged.
                    char letter = word.toLowerCase().charAt(1);
                    if (letter >= 'a' && letter < 'd')
                    {
                        if (lastLetter != 2)
                        {
                            screen.loadingCanvas.setProgress(2);
                            lastLetter = 2;
                        }
                    }
                    else if (letter >= 'd' && letter < 'g')
                    {
                        if (lastLetter != 4)
                        {
                            screen.loadingCanvas.setProgress(4);
                            lastLetter = 4;
                        }
                    }
                    else if (letter >= 'g' && letter < 'j')
                    {
                        if (lastLetter != 6)
                        {
                            screen.loadingCanvas.setProgress(6);
                            lastLetter = 6;
                        }
                    }
                    else if (letter >= 'j' && letter < 'm')
                    {
                        if (lastLetter != 7)
                        {
                            screen.loadingCanvas.setProgress(7);
                            lastLetter = 7;
                        }
                    }
                    else if (letter >= 'm' && letter < 'p')
                    {
                        if (lastLetter != 8)
                        {
                            screen.loadingCanvas.setProgress(8);
                            lastLetter = 8;
                        }
                    }
                    else if (letter >= 'p' && letter < 'y')
                    {
                        if (lastLetter != 9)
                        {
                            screen.loadingCanvas.setProgress(9);
                            lastLetter = 9;
                        }
                    }
                }

            }
            // steps counts the nodes visited; beyond 2000 the scan gives up.
            tmpNode = node.getLast();
            steps++;
            if (steps > 2000)
            {
                return null;
            }
        }
    }
}
