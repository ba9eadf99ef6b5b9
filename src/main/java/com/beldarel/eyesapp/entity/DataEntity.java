package com.beldarel.eyesapp.entity;

import java.io.Serializable;

/**
 * Envelope of every response: error_code 0 is success. The "data" object is parsed into a
 * subclass; it has no error_code, so there the code stays 0.
 */
public class DataEntity implements Serializable {

    private int error_code;
    public String info;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
