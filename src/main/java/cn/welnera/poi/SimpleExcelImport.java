/*
 * Reads one sheet of an xlsx file row by row into RowValue objects, taking only the columns named
 * by the registered CellReaders, and passes the kept rows to a completion callback. The three
 * imported overloads differ only in how the workbook is opened; each selects the sheet by
 * zero-based index and runs imported0. imported0 clamps the configured row range to the sheet,
 * asks the ready callback, converts each cell by its type, lets the load callback filter the row
 * and finally hands over the list. Failures other than APIException are wrapped in APIException.
 */
package cn.welnera.poi;

import cn.welnera.common.exception.APIException;
import cn.welnera.common.utils.common.CloseableUtil;
import cn.welnera.poi.listener.read.ReadCompleteListener;
import cn.welnera.poi.listener.read.ReadLoadListener;
import cn.welnera.poi.listener.read.ReadReadyListener;
import cn.welnera.poi.read.CellReader;
import cn.welnera.poi.read.RowValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 简单的Excel导入,按下标读取单元格数据.<br>
 * 使用{@link ReadLoadListener}过滤每行数据,和{@link ReadCompleteListener}接收导入结果.<br>
 * 同时支持设置开始行,结束行
 * </p>
 */
public class SimpleExcelImport {
    private static final Logger logger = LoggerFactory.getLogger(SimpleExcelImport.class);

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside the
     * synchronized format method.
     */
    private static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 开始行
     */
    private int startRow = 0;
    /**
     * 结束行
     */
    private int endRow = Integer.MAX_VALUE;
    /**
     * 读取字段
     */
    private List<CellReader> feilds = new ArrayList<>();
    /**
     * 完成监听
     */
    private ReadCompleteListener completeListener;
    /**
     * 准备监听
     */
    private ReadReadyListener readyListener;
    /**
     * 读取监听
     */
    private ReadLoadListener loadListener;

    /**
    * 导入数据
    * @param filePath 路径
     * @param sheetAt 数据表sheet 例如：0
    */
    public void imported(String filePath, int sheetAt) {
        FileInputStream inputStream = null;
        XSSFWorkbook xssfWorkbook = null;
        XSSFSheet xssfSheet = null;
        try {
            inputStream = new FileInputStream(filePath);
            xssfWorkbook = new XSSFWorkbook(inputStream);
            // getSheetAt throws for an index outside the workbook's sheets, and the catch below
            // wraps that in APIException.
            xssfSheet = xssfWorkbook.getSheetAt(sheetAt);
            if (xssfSheet != null) {
                imported0(xssfSheet);
            }
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            throw new APIException(e);
        } finally {
            CloseableUtil.close(xssfWorkbook);
            CloseableUtil.close(inputStream);
        }
    }

    /**
    * 导入数据
     *
    * @param file Excel文件
    * @param sheetAt sheet下标 例如：0
    */
    public void imported(File file, int sheetAt) {
        FileInputStream inputStream = null;
        XSSFWorkbook xssfWorkbook = null;
        XSSFSheet xssfSheet = null;
        try {
            inputStream = new FileInputStream(file);
            xssfWorkbook = new XSSFWorkbook(inputStream);
            xssfSheet = xssfWorkbook.getSheetAt(sheetAt);
            if (xssfSheet != null) {
                imported0(xssfSheet);
            }
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            throw new APIException(e);
        } finally {
            CloseableUtil.close(xssfWorkbook);
            CloseableUtil.close(inputStream);
        }
    }

    /**
    * 导入数据
    * @param inputStream 输入流
     * @param sheetAt sheet 例如：0
    */
    public void imported(InputStream inputStream,int sheetAt) {
        XSSFWorkbook xssfWorkbook = null;
        XSSFSheet xssfSheet = null;
        try {
            xssfWorkbook = new XSSFWorkbook(inputStream);
            xssfSheet = xssfWorkbook.getSheetAt(sheetAt);
            if (xssfSheet != null) {
                imported0(xssfSheet);
            }
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            throw new APIException(e);
        } finally {
            CloseableUtil.close(xssfWorkbook);
            // The caller's stream is passed to CloseableUtil.close together with the workbook once
            // reading ends.
            CloseableUtil.close(inputStream);
        }
    }

    private void imported0(XSSFSheet xssfSheet) {
        // Both bounds are inclusive and clamped to the sheet: with startRow 1, the default endRow
        // and rows 0 to 10, rows 1 through 10 are read. A startRow past the last row leaves the
        // loop empty, so the completion callback gets an empty list.
        int _endRow = Math.min(endRow, xssfSheet.getLastRowNum());
        int _startRow = Math.max(startRow, xssfSheet.getFirstRowNum());
        // 检查是否完成准备
        if (this.readyListener == null || readyListener.apply(xssfSheet)) {
            logger.debug("开始导入数据...");
            List<RowValue> rows = new ArrayList<>();
            for (int index = _startRow; index <= _endRow; index++) {
                XSSFRow xssfRow = xssfSheet.getRow(index);
                // Rows never created in the sheet come back null and are skipped without reaching
                // the load listener.
                if(xssfRow != null) {
                    RowValue rowObject = new RowValue(index);
                    logger.debug("正在读取{}行...", index);
                    for (CellReader cellReader : feilds) {
                        XSSFCell xssfCell = xssfRow.getCell(cellReader.getIndex());
                        // A missing cell leaves that reader unset in the RowValue, unlike a BLANK
                        // cell, which stores an empty string.
                        if(xssfCell == null){
                            continue;
                        }
                        try {
                            CellType type = xssfCell.getCellType();
                            if (type == CellType.ERROR) {
                                rowObject.setCell(cellReader, null);
                            } else if (type == CellType.BLANK) {
                                rowObject.setCell(cellReader, "");
                            } else if (type == CellType.FORMULA) {
                                // Formula cells yield the formula text, such as SUM(A1:A3), not
                                // its computed result.
                                rowObject.setCell(cellReader, xssfCell.getCellFormula());
                            } else if (type == CellType.STRING) {
                                rowObject.setCell(cellReader, xssfCell.getStringCellValue());
                            } else if (type == CellType.BOOLEAN) {
                                // Booleans are stored as Boolean objects; the other branches store
                                // a String or null.
                                rowObject.setCell(cellReader, xssfCell.getBooleanCellValue());
                            } else if (type == CellType.NUMERIC && DateUtil.isCellDateFormatted(xssfCell)) {
                                rowObject.setCell(cellReader, format(xssfCell.getDateCellValue()));
                            } else if (type == CellType.NUMERIC) {
                                // The double becomes plain decimal text without trailing zeros:
                                // 3.0 gives "3", 2.5 gives "2.5" and 1.5E7 gives "15000000".
                                rowObject.setCell(cellReader, BigDecimal.valueOf(xssfCell.getNumericCellValue()).stripTrailingZeros().toPlainString());
                            }
                        } catch (Exception e) {
                            // A conversion failure is only logged, so that one column stays unset
                            // while the rest of the row is still read.
                            logger.error(e.getMessage(), e);
                        }
                    }
                    // Without a load listener every non-null row is kept; with one, only rows for
                    // which it returns true are added.
                    if (loadListener == null || loadListener.apply(rowObject)) {
                        rows.add(rowObject);
                    }
                }
            }
            logger.debug("一共导入了{}条数据!", rows.size());
            logger.debug("导入完成!");
            // 通知完成
            if (completeListener != null) {
                completeListener.accept(rows);
            }
            return;
        }
        // Reached only when the ready listener returns false, before any row is read.
        throw new APIException("NO_READY", "Excel未准备");
    }

    /**
     * 返回 开始行
     */
    public int getStartRow() {
        return startRow;
    }

    /**
     * 设置 开始行
     */
    public void setStartRow(int startIndex) {
        this.startRow = startIndex;
    }

    /**
     * 返回 结束行
     */
    public int getEndRow() {
        return endRow;
    }

    /**
     * 设置 结束行
     */
    public void setEndRow(int endIndex) {
        this.endRow = endIndex;
    }

    /**
     * 读取监听
     *
     * @return 监听
     */
    public ReadLoadListener getLoadListener() {
        return loadListener;
    }

    /**
     * 读取监听
     *
     * @param readListener 监听
     */
    public void setLoadListener(ReadLoadListener readListener) {
        this.loadListener = readListener;
    }

    /**
     * 完成监听
     *
     * @return 监听
     */
    public ReadCompleteListener getCompleteListener() {
        return completeListener;
    }

    /**
     * 完成监听
     *
     * @param readCompleteListener 监听
     */
    public void setCompleteListener(ReadCompleteListener readCompleteListener) {
        this.completeListener = readCompleteListener;
    }

    /**
     * 准备监听
     *
     * @return 监听
     */
    public ReadReadyListener getReadyListener() {
        return readyListener;
    }

    /**
     * 准备监听
     *
     * @param readyListener 监听
     */
    public void setReadyListener(ReadReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * 增加单元格阅读
     *
     * @param readCell 阅读接口
     * @return 是否添加成功
     */
    public boolean addFeild(CellReader readCell) {
        // Readers run in the order added; two readers with the same index both read that cell.
        return feilds.add(readCell);
    }


    /**
     * 格式化日期
     *
     * @param date 日期
     * @return 字符串
     */
    private static synchronized String format(Date date) {
        // A null date gives null rather than text.
        return date == null ? null : FORMAT.format(date);
    }

}
