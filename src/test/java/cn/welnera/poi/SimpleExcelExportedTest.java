/*
 * Tests the exporter twice, once building a new workbook and once through a template. Both runs
 * feed the same two pages of row maps through the load listener and parse back the workbook handed
 * to the complete listener. Each run sets setLoadListener and setCompleteListener before calling
 * exported(), so the assertions see exactly what the exporter wrote into memory. The failure test
 * expects every error to surface as APIException, including the case with no columns configured
 * and a ready check that refuses.
 */
package cn.welnera.poi;

import cn.welnera.common.exception.APIException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 导出测试
 */
class SimpleExcelExportedTest {
    @TempDir
    File dir;

    private static Map<String, Object> data(String name, Object age, Object time) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("age", age);
        map.put("time", time);
        return map;
    }

    /**
     * 两页数据后返回空
     */
    private static List<Map<String, Object>> page(Integer index) {
        // Page 0 holds two rows, page 1 one row, and later indexes return null. The exports below
        // therefore expect three data rows: starting at row 1 they fill rows 1 to 3, so
        // getLastRowNum is 3.
        if (index == 0) {
            return Arrays.asList(data("Tom", 30, new Date(0)), data("Amy", 40, "未知"));
        }
        return index == 1 ? Collections.singletonList(data("Bob", 50, null)) : null;
    }

    /**
     * 导出并读回完成监听收到的表格
     */
    private static Sheet export(SimpleExcelExported excel) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        excel.setLoadListener(SimpleExcelExportedTest::page);
        // The listener can't throw the checked exception from write, so it is rethrown unchecked.
        // The bytes are then parsed back as a fresh workbook.
        excel.setCompleteListener(wb -> {
            try {
                wb.write(out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        excel.exported();
        // Only the first sheet is inspected.
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
    }

    /**
     * 生成模板：第0行表头，第1行KEY（第1列为空）
     */
    private File template() throws Exception {
        // Written into the JUnit temp directory, so each test gets its own file.
        File file = new File(dir, "tpl.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            XSSFRow head = wb.createSheet().createRow(0);
            head.createCell(0).setCellValue("姓名");
            head.createCell(2).setCellValue("年龄");
            XSSFRow keys = wb.getSheetAt(0).createRow(1);
            XSSFCellStyle style = wb.createCellStyle();
            style.setDataFormat(wb.createDataFormat().getFormat("0.00"));
            keys.createCell(0).setCellValue("name");
            // Column 1 gets an empty key, so the export is expected to leave that data cell
            // absent, as the assertNull below checks.
            keys.createCell(1).setCellValue("");
            keys.createCell(2).setCellValue("age");
            // Only the age key carries a two-decimal format, which lets the test check that
            // template styles reach the data cells.
            keys.getCell(2).setCellStyle(style);
            wb.write(out);
        }
        return file;
    }

    @Test
    void exportsPagesToNewWorkbook() throws Exception {
        SimpleExcelExported excel = new SimpleExcelExported();
        excel.addTpl("name", "姓名", 0);
        excel.addTpl("age", "年龄", 1);
        excel.addTpl("time", "时间", 2);
        // The format callback receives the whole row map, so age 30 becomes "30岁".
        excel.addFormat("age", map -> map.get("age") + "岁");
        // The header goes in row 0 and data starts at row 1, so the three data rows end at index
        // 3.
        excel.setRowHeadIndex(0);
        excel.setRowDataIndex(1);
        Sheet sheet = export(excel);

        assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("时间", sheet.getRow(0).getCell(2).getStringCellValue());
        assertEquals(3, sheet.getLastRowNum());
        Row tom = sheet.getRow(1);
        assertEquals("Tom", tom.getCell(0).getStringCellValue());
        assertEquals("30岁", tom.getCell(1).getStringCellValue());
        // A Date value is expected as Hutool's default date-time text, while the string "未知" in
        // the next row passes through unchanged.
        assertEquals(cn.hutool.core.date.DateUtil.formatDateTime(new Date(0)), tom.getCell(2).getStringCellValue());
        assertEquals("未知", sheet.getRow(2).getCell(2).getStringCellValue());
        assertEquals("Bob", sheet.getRow(3).getCell(0).getStringCellValue());
    }

    @Test
    void exportsThroughTemplate() throws Exception {
        SimpleExcelExported excel = new SimpleExcelExported();
        excel.setTplpath(template());
        excel.setRowHeadIndex(0);
        excel.setRowDataIndex(1);
        Sheet sheet = export(excel);

        assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("年龄", sheet.getRow(0).getCell(2).getStringCellValue());
        assertEquals(3, sheet.getLastRowNum());
        Row tom = sheet.getRow(1);
        assertEquals("Tom", tom.getCell(0).getStringCellValue());
        assertNull(tom.getCell(1));
        // With no format, the integer 30 is written as the text "30" yet keeps the template's 0.00
        // style.
        assertEquals("30", tom.getCell(2).getStringCellValue());
        assertEquals("0.00", tom.getCell(2).getCellStyle().getDataFormatString());
        assertEquals("Bob", sheet.getRow(3).getCell(0).getStringCellValue());
    }

    @Test
    void failsAsApiException() throws Exception {
        SimpleExcelExported plain = new SimpleExcelExported();
        plain.setLoadListener(SimpleExcelExportedTest::page);
        // With no template and no columns, exported must still fail as APIException rather than as
        // a raw exception.
        assertThrows(APIException.class, plain::exported);

        plain.addTpl("name", "姓名", 0);
        // Once a column exists, a ready listener returning false yields code NO_READY.
        plain.setReadyListener(sheet -> false);
        assertEquals("NO_READY", assertThrows(APIException.class, plain::exported).getCode());

        SimpleExcelExported tpl = new SimpleExcelExported();
        tpl.setTplpath(template());
        tpl.setLoadListener(SimpleExcelExportedTest::page);
        tpl.setRowDataIndex(1);
        // Template mode must refuse with the same code when the ready listener returns false.
        tpl.setReadyListener(sheet -> false);
        assertEquals("NO_READY", assertThrows(APIException.class, tpl::exported).getCode());

        // The template only has rows 0 and 1, so starting data at row 5 is expected to fail as
        // well.
        tpl.setRowDataIndex(5);
        assertThrows(APIException.class, tpl::exported);
    }
}
