package cn.welnera.poi.common;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

/**
 * 读取单元格工具。
 */
public class ReadUtil {
    /**
     * 读取单元格显示的文本
     *
     * @param row   行，可为null
     * @param index 单元格下标
     * @return 文本，行或单元格不存在时返回null
     */
    public static String getString(Row row, int index) {
        Cell cell = row == null ? null : row.getCell(index);
        // DataFormatter returns the text as shown, after applying the cell's number format. A new
        // one per call means no formatter is shared between threads.
        return cell == null ? null : new DataFormatter().formatCellValue(cell);
    }

    /**
     * 读取单元格样式
     *
     * @param row   行，可为null
     * @param index 单元格下标
     * @return 样式，行或单元格不存在时返回null
     */
    public static CellStyle getCellStyle(Row row, int index) {
        Cell cell = row == null ? null : row.getCell(index);
        return cell == null ? null : cell.getCellStyle();
    }
}
