/*
 * Generic in T, so each request picks its own data type, while every failure carries only a
 * message string and no exception.
 */
package com.cynono.face.recognition.network;

/**
 * @desc 宿主请求的异步结果：成功时给出数据，失败时给出可展示的提示信息
 **/
public interface ICallback<T> {

    void onSuccess(T data);

    void onFail(String message);
}
