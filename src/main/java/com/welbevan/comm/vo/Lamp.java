/*
 * Serializable record of an int id, a termUid string and an int sync value, with string constants
 * naming each field's key. getLampUidBcd hands termUid to StringCoder.str2Bcd on every call, so
 * the array is never cached here and follows any setTermUid change.
 */
package com.welbevan.comm.vo;

import com.welbevan.comm.monitor.StringCoder;

import java.io.Serializable;

public class Lamp implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ID = "_id";
    public static final String TERMUID = "termUid";
    public static final String SYNC = "sync";

    private int id;
    private String termUid;
    private int sync;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTermUid() {
        return termUid;
    }

    public void setTermUid(String termUid) {
        this.termUid = termUid;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public byte[] getLampUidBcd() {

        return StringCoder.str2Bcd(termUid);

    }

}
