package com.dradalix.io;

public class Codes {
    /**
     * Plain int values. CODE_ONE_ALT equals CODE_ONE and CODE_FOUR_ALT equals CODE_FOUR, so code
     * that compares by value cannot tell these pairs apart.
     */
    public static final int CODE_2003 = 2003;

    public static final int CODE_MINUS_5 = -5;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_2004 = 2004;
    public static final int CODE_16 = 16;
    public static final int CODE_ONE = 1;

    public static final int CODE_2005 = 2005;
    public static final int CODE_70 = 70;
    public static final int CODE_91 = 91;
    public static final int CODE_3 = 3;
    public static final int CODE_2001 = 2001;
    public static final int CODE_8 = 8;
    public static final int CODE_6 = 6;
    public static final int CODE_FOUR = 4;

    public static final int CODE_2000 = 2000;
    public static final int CODE_MINUS_4 = -4;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_2 = 2;

    public static final int CODE_1111 = 1111;
    public static final int CODE_7 = 7;
    public static final int CODE_2006 = 2006;
    public static final int CODE_5 = 5;
    public static final int CODE_2002 = 2002;

    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_MINUS_6 = -6;
    public static final int CODE_MINUS_3 = -3;
    public static final int CODE_12 = 12;

    public static final int CODE_137 = 137;
    public static final int CODE_ONE_ALT = 1;
    public static final int CODE_FOUR_ALT = 4;

}
