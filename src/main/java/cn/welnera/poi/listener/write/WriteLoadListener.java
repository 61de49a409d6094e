/*
 * Functional callback that turns a boxed Integer into a list of string-keyed row maps.
 */
package cn.welnera.poi.listener.write;

import java.util.List;
import java.util.Map;

/**
 * 写入数据加载监听。
 */
@FunctionalInterface
public interface WriteLoadListener {
    List<Map<String, Object>> apply(Integer value);
}
