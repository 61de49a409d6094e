/*
 * Functional callback that takes an Apache POI Sheet and answers with a boolean.
 */
package cn.welnera.poi.listener.read;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * 读取就绪监听。
 */
@FunctionalInterface
public interface ReadReadyListener {
    boolean apply(Sheet value);
}
