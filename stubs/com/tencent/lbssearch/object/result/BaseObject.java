// Stands in for Tencent LBS search's BaseObject: the status of a web service answer (0 = ok).
package com.tencent.lbssearch.object.result;

public class BaseObject {
    public int status;
    public String message;

    public boolean isStatusOk() {
        return status == 0;
    }
}
