package com.game.usdk.xutils.tools.log;

import com.game.module.libs.utils.Logger;

/**
 * 统一 SDK 日志，与 {@link Logger} 相同
 */
public class LoggerU extends Logger {
}
