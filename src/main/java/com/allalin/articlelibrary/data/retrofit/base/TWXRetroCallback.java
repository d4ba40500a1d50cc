/*
 * A plain base class that callers subclass to hear a call's outcome; TWXRetrofitBase.TWXCallback
 * forwards Retrofit results to it.
 */
package com.allalin.articlelibrary.data.retrofit.base;

/**
 * What a caller hears back from a call: the HTTP code with the parsed body, or the failure. Both
 * do nothing unless overridden. Written in Java so that Kotlin overriders may declare the body and
 * the throwable nullable or not.
 */
public class TWXRetroCallback<T> {

    public void onResponse(int code, T obj) {
    }

    public void onFailure(Throwable t) {
    }
}
