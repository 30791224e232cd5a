/*
 * Builds a small filter expression whose leaves are constants (kind 1) or references to a column
 * of the searcher's current row (kind 2). A node made with the three-argument constructor compares
 * its two leaves. matches evaluates such a node against a WordSearcher. castValue converts values
 * between the integer code 4 and the string codes 12, 1 and -1.
 */
package com.dradalix.cache;

public class QueryNode {
    public int maxLength;
    public String columnName;
    Object constantValue;
    private QueryNode leftOperand;
    private QueryNode rightOperand;
    int dataType;
    int kind;
    int position;

    public QueryNode() {
    }

    QueryNode(int kind, QueryNode left, QueryNode right) {
        this.kind = kind;
        this.leftOperand = left;
        this.rightOperand = right;
    }

    /**
     * Forces the left leaf to column kind and the right leaf to constant kind before reading, and
     * always reads column 1. If either side is null the row passes.
     */
    boolean matches(WordSearcher searcher) throws CodecException {
        int type = this.leftOperand.dataType;
        this.leftOperand.kind = 2;
        Object leftValue = this.leftOperand.getValueAt(searcher, 1);
        this.rightOperand.kind = 1;
        Object rightValue = this.rightOperand.getValueAt(searcher, 1);
        return leftValue != null && rightValue != null ? compareValues(leftValue, rightValue, type, this.kind) : true;
    }

    /**
     * True only when WordIndex.compareKeys returns 0 for the two values under the left leaf's
     * type.
     */
    private static boolean compareValues(Object left, Object right, int type, int kind) throws CodecException {
        return WordIndex.compareKeys(left, right, type) == 0;
    }

    Object getValue(WordSearcher searcher) throws CodecException {
        try {
            switch (this.kind) {
                case 1:
                    return this.constantValue;
                case 2:
                    try {
                        return searcher.currentValues[1];
                    } catch (NullPointerException e) {
                        return null;
                    }
                default:
                    return null;
            }
        } catch (NullPointerException e) {
            return null;
        }
    }

    QueryNode getLeft() {
        return this.leftOperand;
    }

    QueryNode getRight() {
        return this.rightOperand;
    }

    int getDataType() {
        return this.dataType;
    }

    /**
     * A null searcher or null currentValues yields null instead of an exception; an index past the
     * array end still throws.
     */
    Object getValueAt(WordSearcher searcher, int column) throws CodecException {
        try {
            switch (this.kind) {
                case 1:
                    return this.constantValue;
                case 2:
                    try {
                        return searcher.currentValues[column];
                    } catch (NullPointerException e) {
                        return null;
                    }
                default:
                    return null;
            }
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Type 4 maps true to 1 and false to 0, keeps an Integer and parses a String, so "12" gives 12
     * and "x" gives null because the exception is caught. String codes accept only String values;
     * 0 and unknown codes give null.
     */
    public static Object castValue(Object value, int type) throws CodecException {
        try {
            if (value == null) {
                return null;
            } else {
                switch (type) {
                    case -1:
                    case 1:
                    case 12:
                        return value instanceof String ? value : null;
                    case 0:
                        return null;
                    case 4:
                        if (value instanceof Boolean) {
                            return ((Boolean) value).booleanValue() ? new Integer(1) : new Integer(0);
                        }

                        if (value instanceof Integer) {
                            return value;
                        }

                        if (value instanceof String) {
                            int parsed = Integer.parseInt((String) value);
                            return new Integer(parsed);
                        }

                        return null;
                    default:
                        return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    int getKind() {
        return this.kind;
    }

    Object getConstantValue() throws CodecException {
        return this.constantValue;
    }
}
