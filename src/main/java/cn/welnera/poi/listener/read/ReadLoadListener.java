/*
 * Functional callback that takes one RowValue and answers with a boolean.
 */
package cn.welnera.poi.listener.read;

import cn.welnera.poi.read.RowValue;

/**
 * 读取行数据监听。
 */
@FunctionalInterface
public interface ReadLoadListener {
    boolean apply(RowValue value);
}
