/*
 * Holds a code and display-name pair; both fields are public and mutable, and only the name has a
 * getter.
 */
package com.brabedor.imobile.framework.util;

import java.io.Serializable;

/**
 * 字典项：编码与名称
 */
public class Dictitem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String dictcode;
    public String dictname;

    public Dictitem(String dictcode, String dictname) {
        this.dictcode = dictcode;
        this.dictname = dictname;
    }

    public String getDictname() {
        return dictname;
    }
}
