/*
 * Writes rows from a paged data source into an xlsx workbook and hands the finished workbook to a
 * completion callback. The output is either a sheet taken from a template file or a fresh
 * streaming sheet. Column layout lives in tplMap (key to column index, header name and style),
 * filled by addTpl or, for a template, by readTpl from a marker row. exported picks the path; both
 * paths then run writeData, which asks the ready callback, pages through the load callback and
 * turns each map into one row via format. Failures reach the caller as APIException, and the
 * workbooks are closed right after the completion callback returns.
 */
package cn.welnera.poi;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;
import cn.welnera.common.exception.APIException;
import cn.welnera.common.utils.common.CloseableUtil;
import cn.welnera.common.utils.objcet.ObjectUtil;
import cn.welnera.poi.common.ReadUtil;
import cn.welnera.poi.listener.write.WriteCompleteListener;
import cn.welnera.poi.listener.write.WriteFormatListener;
import cn.welnera.poi.listener.write.WriteLoadListener;
import cn.welnera.poi.listener.write.WriteReadyListener;
import cn.welnera.poi.write.CellTpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 支持通过Excel模板导出,同时不支持单元格合并操作.<br>
 * 仅仅使用{@link WriteLoadListener}作为数据填充的方法,和{@link WriteFormatListener}作为单元格数据的格式化.<br>
 * 同时支持设置数据开始的行,设置表头开始行
 * </p>
 */
public class SimpleExcelExported {
    private static final Logger logger = LoggerFactory.getLogger(SimpleExcelExported.class);
    /**
     * Per-key formatters that format tries first; each gets the whole row map, so it can combine
     * several values into one cell.
     */
    private final Map<String, WriteFormatListener> fmtMap = new HashMap<>();
    /**
     * Column layout keyed by the data-map key; putting an existing key replaces its entry, so each
     * key has one column.
     */
    private final Map<String, CellTpl> tplMap = new HashMap<>();
    /**
     * 完成监听
     */
    private WriteCompleteListener completeListener;
    /**
     * 准备监听
     */
    private WriteReadyListener readyListener;
    /**
     * 写入监听
     */
    private WriteLoadListener loadListener;
    /**
     * 模板文件路径
     */
    private File tplFile;
    /**
     * 模板下标
     */
    private int tplIndex = 0;
    /**
     * 值写入的行. 从0开始
     */
    private int rowDataIndex;
    /**
     * 表头写入的行.从0开始
     */
    private int rowHeadIndex;
    /**
     * 行样式
     */
    private CellStyle rowStyle;

    /**
     * 导出
     */
    public void exported() {
        // The template is used only when the path names an existing regular file; a missing path
        // or a directory falls back to a blank workbook, which needs addTpl calls beforehand
        // because writeHead rejects an empty tplMap.
        if (this.tplFile != null && this.tplFile.exists() && this.tplFile.isFile()) {
            exported0(tplFile);
        } else {
            exported0();
        }
    }

    /**
     * 增加单元格模板
     *
     * @param key 固定名称
     * @param value 模板
     */
    public void addTpl(String key, CellTpl value) {
        tplMap.put(key, value);
    }

    /**
     * 增加单元格模板
     *
     * @param key 固定名称
     * @param name 单元格名称
     * @param index 下标
     */
    public void addTpl(String key, String name, int index) {
        tplMap.put(key, new CellTpl(name, index));
    }

    /**
     * 增加单元格模板
     *
     * @param key 固定名称
     * @param name 单元格名称
     * @param index 下标
     * @param cellStyle 单元格样式
     */
    public void addTpl(String key, String name, int index, CellStyle cellStyle) {
        tplMap.put(key, new CellTpl(name, index, cellStyle));
    }

    /**
     * 设置单元格导出处理方法
     *
     * @param key 单元格名称
     * @param value 处理方法
     */
    public void addFormat(String key, WriteFormatListener value) {
        fmtMap.put(key, value);
    }

    /**
     * 获取 模板文件路径
     *
     * @return File
     */
    public File getTplFile() {
        return tplFile;
    }

    /**
     * 设置 模板路径
     *
     * @param filetpl File
     */
    public void setTplpath(File filetpl) {
        this.tplFile = filetpl;
    }

    /**
     * 返回 模板下标
     */
    public int getTplIndex() {
        return tplIndex;
    }

    /**
     * 设置 模板下标
     */
    public void setTplIndex(int tplIndex) {
        this.tplIndex = tplIndex;
    }


    public CellStyle getRowStyle() {
        return rowStyle;
    }

    public void setRowStyle(CellStyle rowStyle) {
        this.rowStyle = rowStyle;
    }

    /**
     * 返回 值写入的行. 从0开始
     */
    public int getRowDataIndex() {
        return rowDataIndex;
    }

    /**
     * 设置 值写入的行. 从0开始
     */
    public void setRowDataIndex(int rowIndex) {
        this.rowDataIndex = rowIndex;
    }

    /**
     * 返回 表头写入的行.从0开始
     */
    public int getRowHeadIndex() {
        return rowHeadIndex;
    }

    /**
     * 设置 表头写入的行.从0开始
     */
    public void setRowHeadIndex(int rowHIndex) {
        this.rowHeadIndex = rowHIndex;
    }

    /**
     * 写入监听
     *
     * @return 监听
     */
    public WriteLoadListener getLoadListener() {
        return loadListener;
    }

    /**
     * 写入监听
     *
     * @param writeListener 监听
     */
    public void setLoadListener(WriteLoadListener writeListener) {
        this.loadListener = writeListener;
    }

    /**
     * 准备监听
     *
     * @return 监听
     */
    public WriteReadyListener getReadyListener() {
        return readyListener;
    }

    /**
     * 准备监听
     *
     * @param readyListener 监听
     */
    public void setReadyListener(WriteReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * 完成监听
     *
     * @return 监听
     */
    public WriteCompleteListener getCompleteListener() {
        return completeListener;
    }

    /**
     * 完成监听
     *
     * @param writeCompleteListener 监听
     */
    public void setCompleteListener(WriteCompleteListener writeCompleteListener) {
        this.completeListener = writeCompleteListener;
    }

    /**
     * A registered formatter for the key wins; otherwise a Date becomes hutool's yyyy-MM-dd
     * HH:mm:ss text and any other value, including null for a key absent from the map, goes
     * through ObjectUtil.toString.
     */
    private String format(String key, Map<String, Object> map){
        WriteFormatListener fmt = fmtMap.get(key);
        if(fmt != null){
            return fmt.apply(map);
        }else{
            Object val = map.get(key);
            if(val instanceof Date){
                return DateUtil.formatDateTime((Date)val);
            }
            return ObjectUtil.toString(val);
        }
    }

    /**
     * 新建表格进行导出
     */
    private void exported0() {
        SXSSFWorkbook xssfWorkbook = null;
        try {
            logger.debug("新建表格进行导出");
            xssfWorkbook = new SXSSFWorkbook();
            SXSSFSheet sheet = xssfWorkbook.createSheet("Sheet");
            // 写表头
            writeHead(sheet);
            // 写入值
            writeData(sheet);
            logger.debug("导出完成!");
            // 通知完成
            if (completeListener != null) {
                // The finally block closes the workbook as soon as this returns, so the listener
                // must write the workbook out during accept.
                completeListener.accept(xssfWorkbook);
            }
        } catch (APIException e) {
            // APIException passes through so its code, such as NO_READY, is kept; anything else is
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new APIException(e);
        } finally {
            CloseableUtil.close(xssfWorkbook);
        }
    }

    /**
     * 使用模板文件方式进行导出
     *
     * @param tpl 模板文件路径
     */
    private void exported0(File tpl) {
        FileInputStream inputStream = null;
        XSSFWorkbook xssfWorkbook = null;
        SXSSFWorkbook sxssfWorkbook = null;
        try {
            logger.debug("使用模板进行导出：" + tpl);
            inputStream = new FileInputStream(tpl);
            xssfWorkbook = new XSSFWorkbook(inputStream);
            // The template is parsed fully and then wrapped for streaming, so readTpl works on the
            // parsed sheet and writeData adds rows through the streaming sheet at the same index.
            sxssfWorkbook = new SXSSFWorkbook(xssfWorkbook);
            // 读取模板
            readTpl(sxssfWorkbook.getXSSFWorkbook().getSheetAt(tplIndex));
            // 写入值
            writeData(sxssfWorkbook.getSheetAt(tplIndex));
            logger.debug("导出完成!");
            // 通知完成
            if (completeListener != null) {
                completeListener.accept(sxssfWorkbook);
            }
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            throw new APIException(e);
        } finally {
            CloseableUtil.close(sxssfWorkbook);
            CloseableUtil.close(xssfWorkbook);
            CloseableUtil.close(inputStream);
        }
    }

    /**
     * 获取表数据到Excel文件
     *
     * @param sheet - sheet
     */
    private void writeData(Sheet sheet) {
        // Both paths need a load listener; without one this throws NullPointerException, which the
        // callers wrap in APIException.
        Objects.requireNonNull(loadListener, "读取监听为空");
        // 检查是否完成准备
        if (this.readyListener == null || readyListener.apply(sheet)) {
            // Page numbers start at 0 and rise by one per call, and the loop ends at the first
            // null or empty page: pages 0 and 1 returning 50 maps each and page 2 an empty list
            // give 100 rows, with fromIndex ending at 3.
            int fromIndex = 0;
            List<Map<String, Object>> datas = null;
            logger.debug("开始导出数据...");
            while (!isEmpty((datas = loadListener.apply(fromIndex++)))) {
                logger.debug("本次将导出{}/{}条数据...", fromIndex - 1, datas.size());
                for (Map<String, Object> map : datas) {
                    // The field itself is advanced, so after an export it points below the last
                    // row written and another export on this instance continues from there.
                    Row row = sheet.createRow(rowDataIndex++);
                    // Cells are placed by each template's column index, so HashMap iteration order
                    // does not change the layout.
                    tplMap.forEach((key, value) -> {
                        Cell cell = createCell(value, row);
                        cell.setCellStyle(value.getStyle());
                        cell.setCellValue(format(key, map));
                    });
                }
            }
            return;
        }
        throw new APIException("NO_READY", "Excel未准备");

    }

    /**
     * 读取表模板
     *
     * @param sheet - 表格
     * @return Sheet
     */
    private Sheet readTpl(Sheet sheet) {
        // hutool's Assert.isFalse throws IllegalArgumentException when the condition holds, so a
        // header or data row index past the sheet's last row stops the export before anything is
        // written.
        Assert.isFalse(rowDataIndex > sheet.getLastRowNum(), "模板行不存在");
        Assert.isFalse(rowHeadIndex > sheet.getLastRowNum(), "表头行不存在");
        logger.debug("正在读取表头&模板...");
        Row headRow = sheet.getRow(rowHeadIndex);
        Row dataRow = sheet.getRow(rowDataIndex);
        this.setRowStyle(dataRow.getRowStyle());
        // getLastCellNum is one past the last cell's index: cells at columns 0 to 4 give 5, so i
        // runs 0 to 4.
        int maxCellNum = dataRow.getLastCellNum();
        for (int i = 0; i < maxCellNum; i++) {
            // Each non-empty data-row cell holds the map key for its column, and the header cell
            // above gives its name: "amount" in column 2 under "Total" registers amount at column
            // 2 named Total with that cell's style. Repeated keys keep only the rightmost column.
            String key = ReadUtil.getString(dataRow, i);
            String name = ReadUtil.getString(headRow, i);
            CellStyle style = ReadUtil.getCellStyle(dataRow, i);
            if (StrUtil.isNotEmpty(key)) {
                this.addTpl(key, name, i, style);
            } else {
                logger.info("当前单元格无效");
            }
        }
        // The marker row is dropped so its key text does not appear in the output; data rows then
        // start at that same index.
        sheet.removeRow(dataRow);
        return sheet;
    }

    /**
     * 将表头信息写入表
     *
     * @param sheet 需要写入表头的表
     * @return 写入表头的表
     */
    private Sheet writeHead(Sheet sheet) {
        // Only the blank-workbook path writes a header; with a template the header row already
        // exists.
        Assert.isFalse(tplMap.isEmpty(), "模板列不存在");
        logger.debug("正在写入表头...");
        Row headRow = sheet.createRow(rowHeadIndex);
        headRow.setRowStyle(rowStyle);
        for (CellTpl cellTpl : tplMap.values()) {
            Cell cell = createCell(cellTpl, headRow);
            cell.setCellStyle(cellTpl.getStyle());
            cell.setCellValue(cellTpl.getName());
        }
        return sheet;
    }


    /**
     * 创建单元格
     *
     * @param cellTpl - 模板
     * @param row - 行
     * @return 单元格
     */
    private Cell createCell(CellTpl cellTpl, Row row) {
        // CREATE_NULL_AS_BLANK returns the cell already at that index or creates a blank one, so
        // existing cells in the row are reused.
        return row.getCell(cellTpl.getIndex(), Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
    }

    /**
     * 检查是否为空
     *
     * @param datas - 数据列表
     * @return boolean
     */
    private static boolean isEmpty(List<?> datas) {
        return datas == null || datas.isEmpty();
    }
}
