/*
 * Defines the integer codes and string keys shared between the recognition flow and
 * RecognitionResultActivity, plus the face-verification SDK's status strings, extra names and
 * result codes. Values repeat across groups: 1000 is both the request code and the SDK success
 * code, and 1001 is both the retry result and the SDK system error. A number must therefore only
 * be compared against constants of the group it came from. RECOGNITION_RESULT_CODE_NETWORK_ERROR
 * is -1, the same default RecognitionResultActivity uses for a missing code extra.
 */
package com.cynono.face.recognition.data;

/**
 * @desc SDK常量定义
 **/
public interface IConstants {
    // 人脸识别接口开始请求的：RequestCode
    int RECOGNITION_REQUEST_CODE = 1000;

    /************************************RecognitionResultActivity返回码：************************************/
    // 人脸识别成功，传递：RECOGNITION_RESULT_CODE_SUCCESS
    int RECOGNITION_RESULT_CODE_SUCCESS = 1;
    // 人脸识别失败，传递：RECOGNITION_RESULT_CODE_FAIL
    int RECOGNITION_RESULT_CODE_FAIL = 101;
    // 疑似缺少参数，传递：RECOGNITION_RESULT_CODE_PARAM_LOSS
    int RECOGNITION_RESULT_CODE_PARAM_LOSS = 102;
    // 用户信息错误，传递：RECOGNITION_RESULT_CODE_USER_INFO_ERROR
    int RECOGNITION_RESULT_CODE_USER_INFO_ERROR = 103;
    // 启动阿里人脸sdk初始化失败，传递：RECOGNITION_RESULT_CODE_ALI_INIT_FAIL
    int RECOGNITION_RESULT_CODE_ALI_INIT_FAIL = 104;
    // 阿里接口调用时发生异常，传递：RECOGNITION_RESULT_CODE_ALI_RESULT_FAIL
    int RECOGNITION_RESULT_CODE_ALI_RESULT_FAIL = 105;
    // 点击重试，传递：RECOGNITION_RESULT_CODE_RETRY
    int RECOGNITION_RESULT_CODE_RETRY = 1001;
    // 点击返回游戏，传递：RECOGNITION_RESULT_CODE_BACK_GAME
    int RECOGNITION_RESULT_CODE_BACK_GAME = 1002;
    // 点击退出账号，传递：RECOGNITION_RESULT_CODE_EXIT_ACCOUNT
    int RECOGNITION_RESULT_CODE_EXIT_ACCOUNT = 1003;
    // 人脸识别超时或者阿里接口调用失败，传递：RECOGNITION_RESULT_CODE_NETWORK_ERROR
    int RECOGNITION_RESULT_CODE_NETWORK_ERROR = -1;

    /**
     * RecognitionResultActivity结果对应的key值
     */
    String RECOGNITION_RESULT_KEY_CODE = "RECOGNITION_RESULT_KEY_CODE";
    /**
     * Each key's value equals its name. The intent's sender and RecognitionResultActivity must
     * both use these constants, since a mismatched key makes getIntExtra return -1 and
     * getStringExtra return null.
     */
    String RECOGNITION_RESULT_KEY_MESSAGE = "RECOGNITION_RESULT_KEY_MESSAGE";


    /**************************************阿里sdk相关常量************************************/
    // 启动人脸识别成功
    String RECOGNITION_RESULT_STATUS_SUCCESS = "1";
    // 人脸识别失败
    String RECOGNITION_RESULT_STATUS_FAIL = "0";
    // 响应码
    String RECOGNITION_EVENT_EXTRA_CODE = "code";
    // 响应信息
    String RECOGNITION_EVENT_EXTRA_MSG = "msg";
    // 人脸识别返回的认证Id
    String RECOGNITION_EVENT_EXTRA_CERTIFY_ID = "certifyId";

    // 认证成功
    int RECOGNITION_SDK_RESULT_SUCCESS = 1000;
    // 认证失败：结果种类较多，此处直接按认证失败处理即可
    int RECOGNITION_SDK_RESULT_FAILED = 2006;
    // 网络异常（无网络，网络不稳定等）请设备检查设备网络状态，并在网络通畅的情况下重试
    int RECOGNITION_SDK_RESULT_NETWORK_ERROR = 2002;

    /*
     *以下错误程序无法自动重试，需要发起人分析、处理后才能重试
     */
    // 认证中断：发生划屏退出等操作，如果有中断弹窗提示，则弹窗点击确认后退出SDK即可重试
    int RECOGNITION_SDK_RESULT_VERIFY_INTERRUPT = 1003;
    // 客户端时间错误：建议检查系统时间是否为当前系统时间，如果是，则建议重启后重试，如果还是有问题请联系服务器开发者
    int RECOGNITION_SDK_RESULT_CLIENT_TIME_ERROR = 2003;
    // 系统错误（针对android设备，一般是指模拟器和rom不兼容等问题）
    int RECOGNITION_SDK_RESULT_SYSTEM_ERROR = 1001;
}
