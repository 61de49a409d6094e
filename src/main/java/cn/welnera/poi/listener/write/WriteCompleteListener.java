/*
 * Functional callback that takes an Apache POI Workbook and returns nothing.
 */
package cn.welnera.poi.listener.write;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 写入完成监听。
 */
@FunctionalInterface
public interface WriteCompleteListener {
    void accept(Workbook value);
}
