/*
 * Functional callback that maps one string-keyed row map to a string.
 */
package cn.welnera.poi.listener.write;

import java.util.Map;

/**
 * 写入格式监听。依据行数据返回格式。
 */
@FunctionalInterface
public interface WriteFormatListener {
    String apply(Map<String, Object> value);
}
