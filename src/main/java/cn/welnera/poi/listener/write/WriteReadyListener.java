/*
 * Functional callback that takes an Apache POI Sheet and answers with a boolean.
 */
package cn.welnera.poi.listener.write;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * 写入表格就绪监听。
 */
@FunctionalInterface
public interface WriteReadyListener {
    boolean apply(Sheet value);
}
