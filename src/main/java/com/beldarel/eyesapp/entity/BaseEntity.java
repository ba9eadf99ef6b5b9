/*
 * Base response object; isResultOk reports success only when ret_code is non-blank and equals "0".
 */
package com.beldarel.eyesapp.entity;

import com.beldarel.eyesapp.utils.Utils;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    private String ret_code = "";
    private Error error;

    public String getRet_code() {
        return ret_code;
    }

    public Error getError() {
        // Never returns null: a missing error yields a new Error instance.
        return error != null ? error : new Error();
    }

    public boolean isResultOk() {
        return Utils.isNotBlank(ret_code) && ret_code.equals("0");
    }

}
