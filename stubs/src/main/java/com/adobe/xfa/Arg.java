// Stand-in for com.adobe.xfa.Arg (the XFA forms engine of Adobe, not served by any registry):
// a value passed to and from scripts, tagged with its type.
package com.adobe.xfa;

import com.adobe.xfa.ut.ExFull;

public class Arg {
    public static final int EMPTY = 0;
    public static final int VOID = 1;
    public static final int NULL = 2;
    public static final int BOOL = 3;
    public static final int INTEGER = 4;
    public static final int DOUBLE = 5;
    public static final int STRING = 6;
    public static final int OBJECT = 7;
    public static final int EXCEPTION = 8;

    private int type = EMPTY;
    private Object value;

    public int getArgType() {
        return type;
    }

    private void set(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public void assign(Arg other) {
        set(other.type, other.value);
    }

    public void empty() {
        set(EMPTY, null);
    }

    /** An undefined value that carries a host object. */
    public void setVoid(Object value) {
        set(VOID, value);
    }

    public void setNull() {
        set(NULL, null);
    }

    public void setBool(boolean b) {
        set(BOOL, Boolean.valueOf(b));
    }

    public void setInteger(int i) {
        set(INTEGER, Integer.valueOf(i));
    }

    public void setDouble(double d) {
        set(DOUBLE, Double.valueOf(d));
    }

    public void setString(String s) {
        set(STRING, s);
    }

    public void setObject(Obj o) {
        set(OBJECT, o);
    }

    public void setException(ExFull e) {
        set(EXCEPTION, e);
    }

    public Boolean getBool() {
        switch (type) {
        case BOOL: return (Boolean) value;
        case INTEGER: return ((Integer) value) != 0;
        case DOUBLE: return ((Double) value) != 0;
        case STRING: return Boolean.valueOf("true".equalsIgnoreCase((String) value) || "1".equals(value));
        default: return Boolean.FALSE;
        }
    }

    public Integer getInteger() {
        switch (type) {
        case BOOL: return ((Boolean) value) ? 1 : 0;
        case INTEGER: return (Integer) value;
        case DOUBLE: return ((Double) value).intValue();
        default: return 0;
        }
    }

    /** The value as a number; strings are parsed when parse is true. */
    public Double getDouble(boolean parse) {
        switch (type) {
        case BOOL: return ((Boolean) value) ? 1.0 : 0.0;
        case INTEGER: return ((Integer) value).doubleValue();
        case DOUBLE: return (Double) value;
        case STRING:
            if (parse) {
                try {
                    return Double.valueOf(((String) value).trim());
                } catch (NumberFormatException e) {
                    return Double.NaN;
                }
            }
            return Double.NaN;
        default: return 0.0;
        }
    }

    public String getString() {
        return type == STRING ? (String) value : value != null && type != EXCEPTION ? String.valueOf(value) : null;
    }

    public Obj getObject() {
        return type == OBJECT ? (Obj) value : null;
    }

    public Object getVoid() {
        return type == VOID ? value : null;
    }

    public ExFull getException() {
        return type == EXCEPTION ? (ExFull) value : null;
    }
}
