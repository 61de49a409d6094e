/*
 * Functional callback that takes a list of RowValue objects and returns nothing.
 */
package cn.welnera.poi.listener.read;

import cn.welnera.poi.read.RowValue;

import java.util.List;

/**
 * 读取完成监听。
 */
@FunctionalInterface
public interface ReadCompleteListener {
    void accept(List<RowValue> value);
}
