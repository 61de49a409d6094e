/*
 * Immutable pair of a cell name and a zero-based column index; the import tests map column i to
 * the key names[i] through it.
 */
package cn.welnera.poi.read;

/**
 * 单元格阅读。按名称与下标读取单元格。
 */
public class CellReader {
    /**
     * 单元格名称
     */
    private final String name;
    /**
     * 单元格下标
     */
    private final int index;

    public CellReader(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * 返回 单元格名称
     */
    public String getName() {
        return name;
    }

    /**
     * 返回 单元格下标
     */
    public int getIndex() {
        return index;
    }
}
