/*
 * Immutable header template holding a column's name, index and optional cell style; the
 * two-argument constructor leaves the style null.
 */
package cn.welnera.poi.write;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 单元格模板。表头名称、下标与样式。
 */
public class CellTpl {
    /**
     * 单元格名称
     */
    private final String name;
    /**
     * 单元格下标
     */
    private final int index;
    /**
     * 单元格样式
     */
    private final CellStyle style;

    public CellTpl(String name, int index) {
        // Delegates so both constructors share one assignment path, with null standing for no
        // style supplied.
        this(name, index, null);
    }

    public CellTpl(String name, int index, CellStyle style) {
        this.name = name;
        this.index = index;
        this.style = style;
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

    /**
     * 返回 单元格样式
     */
    public CellStyle getStyle() {
        return style;
    }
}
