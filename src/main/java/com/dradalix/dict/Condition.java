/*
 * Models a node of a lookup condition tree. A leaf returns its own constant (kind 1) or reads a
 * column value from an IndexCursor (kind 2). A parent node is checked by matches, which sets those
 * roles on its children and compares their values through TreeIndex.compareKeys.
 */
package com.dradalix.dict;

import com.dradalix.io.Codes;

public class Condition {
	private Condition left;
	private Condition right;
	Object value;
	int dataType;
	int kind;
	public String columnName;
	public int maxLength;
	int sortOrder;

	public Condition() {
	}

	/**
	 * True only when TreeIndex.compareKeys returns 0 for the two keys under type i.
	 */
	private static boolean compareValues(Object o, Object o1, int i, int j)
			throws DictException {
		if (TreeIndex.compareKeys(o, o1, i) != 0)
			return false;
		return true;
	}

	Condition(int kind, Condition left, Condition right) {
		this.kind = kind;
		this.left = left;
		this.right = right;
	}

	/**
	 * Overwrites the children's kinds so the left side reads slot 1 of the cursor and the right
	 * side yields its constant; a null on either side counts as a match.
	 */
	boolean matches(IndexCursor idxcursor) throws DictException {
		int i = left.dataType;
		left.kind = 2;
		Object obj = left.evaluate(idxcursor, 1);
		right.kind = 1;
		Object obj1 = right.evaluate(idxcursor, 1);
		if (obj == null || obj1 == null)
			return true;
		return compareValues(obj, obj1, i, kind);
	}

	Object resolveValue(IndexCursor idxCursor) throws DictException {
		Object o;
		switch (kind) {
		case 2:
			try {
			o = idxCursor.values[1];
			} catch (NullPointerException e) {
				return null;
			}
			break;
		case 1:
			return value;
		default:
			return null;
		}
		return o;
	}

	Condition getLeft() {
		return left;
	}

	Condition getRight() {
		return right;
	}

	int getDataType() {
		return dataType;
	}

	/**
	 * Kind 2 reads slot i of the cursor's values, and a cursor whose values array is null gives
	 * null through the caught NullPointerException; any kind other than 1 or 2 gives null.
	 */
	Object evaluate(IndexCursor idxcursor, int i) throws DictException {
		Object o;
		switch (kind) {
		case 2:
			try {
				o = idxcursor.values[i];
			} catch (NullPointerException e) {
				return null;
			}
			break;
		case 1:
			return value;
		default:
			return null;
		}
		return o;
	}

	/**
	 * VARCHAR, CHAR and LONGVARCHAR accept only Strings. INTEGER maps a Boolean to 1 or 0, keeps an
	 * Integer and parses a String ("42" gives 42). Anything else, or a parse failure, gives null.
	 */
	public static Object convert(Object o, int type) throws DictException {
		try {
			if (o == null)
				return null;
			switch (type) {
			case Codes.LONGVARCHAR:
			case Codes.CHAR:
			case Codes.VARCHAR:
				if (o instanceof String)
					break;
				return null;
			case Codes.INTEGER:
				if (o instanceof Boolean) {
							boolean flag = ((Boolean) o).booleanValue();
					if (flag) {
						return new Integer(1);
					}
					return new Integer(0);
				}
				if (o instanceof Integer)
					return o;
				if (o instanceof String) {
					return new Integer(Integer.parseInt((String) o));
				}
				return null;
			case Codes.NULL:
				return null;
			default:
				return null;
			}
			// Reached only for a String under a text type, which passes through unchanged.
			return o;
		} catch (Exception e) {
			return null;
		}
	}

	int getKind() {
		return kind;
	}

	Object getValue() throws DictException {
		return value;
	}
}
