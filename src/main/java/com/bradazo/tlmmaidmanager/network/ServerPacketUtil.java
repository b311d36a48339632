/*
 * Runs a packet handler's work and logs any Exception under a readable packet name instead of
 * letting it propagate.
 */
package com.bradazo.tlmmaidmanager.network;

import com.bradazo.tlmmaidmanager.TouhouLittleMaidManager;

/**
 * 服务端网络包处理的通用工具方法。
 */
public final class ServerPacketUtil {

    private ServerPacketUtil() {
    }

    /**
     * 在安全环境中执行网络包处理逻辑。
     * 捕获异常并记录日志，防止单个网络包的失败向外抛出。
     *
     * @param packetName 用于日志记录的可读数据包名称
     * @param action 包处理逻辑
     */
    public static void runSafely(String packetName, Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            // Passing the exception as the last argument also logs its stack trace; Errors are not
            // caught.
            TouhouLittleMaidManager.LOGGER.error(
                    "处理网络包 {} 时发生异常，已忽略", packetName, e);
        }
    }
}
