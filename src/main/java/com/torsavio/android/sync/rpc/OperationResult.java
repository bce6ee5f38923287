package com.torsavio.android.sync.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an IOperation: code 0 ok, 1 running, 2 cancelled, 3 failed; data holds the error code of
 * a failure (or the result code), extras the values of the response.
 */
public class OperationResult implements Parcelable {

    public static final Parcelable.Creator<OperationResult> CREATOR = new Parcelable.Creator<OperationResult>() {
        @Override
        public OperationResult createFromParcel(Parcel in) {
            OperationResult result = new OperationResult();
            result.code = in.readInt();
            result.data = in.readValue(OperationResult.class.getClassLoader());
            result.extras = in.readHashMap(OperationResult.class.getClassLoader());
            return result;
        }

        @Override
        public OperationResult[] newArray(int size) {
            return new OperationResult[size];
        }
    };

    private int code;
    private Object data;
    private Map extras;

    public OperationResult() {
    }

    public OperationResult(int code, Object data, Map extras) {
        this.code = code;
        this.data = data;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Map getExtras() {
        return extras;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeValue(data);
        out.writeMap(extras == null ? new HashMap() : extras);
    }

    @Override
    public String toString() {
        return "OperationResult[code=" + code + ", data=" + data + ", extras=" + extras + "]";
    }
}
