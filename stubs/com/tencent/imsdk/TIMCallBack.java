/*
 * Stand-in for Tencent IM's TIMCallBack (v4 API). A Java interface, so callers may declare desc
 * nullable or not.
 */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
