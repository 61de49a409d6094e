package cn.welnera.common.utils.objcet;

/**
 * 对象工具。
 */
public class ObjectUtil {

    /**
     * 对象转字符串。
     *
     * @param obj 对象
     * @return null时返回null，否则返回toString()
     */
    public static String toString(Object obj) {
        // Null stays null rather than turning into the text "null".
        return obj == null ? null : obj.toString();
    }
}
