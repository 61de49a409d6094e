/*
 * Closes a resource without ever throwing: null is skipped and any failure from close is
 * swallowed.
 */
package cn.welnera.common.utils.common;

import java.io.Closeable;

/**
 * 关闭资源工具。
 */
public class CloseableUtil {

    /**
     * 静默关闭资源，忽略null与关闭时的异常。
     *
     * @param closeable 资源
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Catching Exception also swallows unchecked exceptions thrown by close.
                closeable.close();
            } catch (Exception e) {
                // 关闭失败时忽略
            }
        }
    }
}
