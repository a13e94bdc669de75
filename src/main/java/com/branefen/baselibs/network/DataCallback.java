package com.branefen.baselibs.network;

/**
 * Answer of a request, given on the main thread.
 */
public interface DataCallback<T> {

    void callbackSuccess(T data);

    void callbackError(String message, Throwable t);
}
