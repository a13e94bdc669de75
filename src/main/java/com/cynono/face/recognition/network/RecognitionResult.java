/*
 * Pairs the server code with its message. Both fields are final and set only in the constructor,
 * so a result cannot change once created.
 */
package com.cynono.face.recognition.network;

/**
 * @desc 服务器返回的人脸识别结果：code 为 1 成功，101 失败，其余按异常处理（见 IConstants）
 **/
public class RecognitionResult {

    private final int code;
    private final String message;

    public RecognitionResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
