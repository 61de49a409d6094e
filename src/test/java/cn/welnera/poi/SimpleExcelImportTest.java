/*
 * Tests the importer by writing workbooks into a temp directory, configuring column readers and
 * listeners, and collecting the rows passed to the complete listener. The first test checks the
 * row range, filtering, and how each cell type is rendered as text. The second checks that a
 * refused ready check aborts with NO_READY before completion runs. The third runs four importers
 * at once over one file to check that date text stays correct across threads.
 */
package cn.welnera.poi;

import cn.welnera.common.exception.APIException;
import cn.welnera.poi.read.CellReader;
import cn.welnera.poi.read.RowValue;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 导入测试
 */
class SimpleExcelImportTest {
    @TempDir
    File dir;

    /**
     * 生成测试文件：第0行表头，第1行各种单元格，第2行缺失，第3行被过滤，第4行缺单元格，第5行在结束行之后
     */
    private File sample() throws Exception {
        File file = new File(dir, "import.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("姓名");
            XSSFRow row = sheet.createRow(1);
            row.createCell(0).setCellValue("Tom");
            row.createCell(1).setCellValue(30);
            XSSFCellStyle dateStyle = wb.createCellStyle();
            dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            row.createCell(2).setCellValue(LocalDateTime.of(2026, 1, 2, 3, 4, 5));
            row.getCell(2).setCellStyle(dateStyle);
            row.createCell(3).setCellValue(true);
            // A blank cell is expected to read as an empty string. The division-by-zero error cell
            // maps to a present key with a null value.
            row.createCell(4).setBlank();
            row.createCell(5).setCellErrorValue(FormulaError.DIV0.getCode());
            // The formula cell is expected back as its formula text "1+2", not as its result.
            row.createCell(6).setCellFormula("1+2");
            sheet.createRow(3).createCell(0).setCellValue("Drop");
            // Row 2 is never created, and row 4 has only column 1. Its large number checks that
            // the text comes back without scientific notation.
            sheet.createRow(4).createCell(1).setCellValue(12345678901234d);
            // Row 5 lies past the end row of 4, so it must not be imported.
            sheet.createRow(5).createCell(0).setCellValue("After");
            wb.write(out);
        }
        return file;
    }

    @Test
    void importsRowsWithinRangeThroughListeners() throws Exception {
        String[] names = {"name", "age", "time", "ok", "blank", "err", "formula"};
        SimpleExcelImport excel = new SimpleExcelImport();
        for (int i = 0; i < names.length; i++) {
            excel.addFeild(new CellReader(names[i], i));
        }
        excel.setStartRow(1);
        // Rows 1 to 4 are read inclusively, since row 4 appears in the result.
        excel.setEndRow(4);
        // Returning false drops a row, so row 3 ("Drop") is filtered out and only rows 1 and 4
        // remain.
        excel.setLoadListener(row -> !"Drop".equals(row.getCell("name")));
        List<RowValue> result = new ArrayList<>();
        excel.setCompleteListener(result::addAll);
        excel.imported(sample(), 0);

        assertEquals(2, result.size());
        RowValue first = result.get(0);
        // getIndex is the sheet row number, not the position in the result list.
        assertEquals(1, first.getIndex());
        assertEquals("Tom", first.getCell("name"));
        assertEquals("30", first.getCell("age"));
        // The typed getter converts the text "30" to an Integer.
        assertEquals(30, first.getCell("age", Integer.class));
        assertEquals("2026-01-02 03:04:05", first.getCell("time"));
        assertEquals("true", first.getCell("ok"));
        assertEquals("", first.getCell("blank"));
        assertTrue(first.getCells().containsKey("err"));
        assertNull(first.getCell("err"));
        assertEquals("1+2", first.getCell("formula"));
        RowValue second = result.get(1);
        assertEquals(4, second.getIndex());
        assertEquals("12345678901234", second.getCell("age"));
        // A missing cell leaves no key at all, unlike the blank cell, which maps to an empty
        // string.
        assertFalse(second.getCells().containsKey("name"));
    }

    @Test
    void refusesWhenNotReady() throws Exception {
        SimpleExcelImport excel = new SimpleExcelImport();
        excel.addFeild(new CellReader("name", 0));
        excel.setReadyListener(sheet -> false);
        // Completion must not run when readiness is refused; fail would break the test if it did.
        excel.setCompleteListener(rows -> fail("未准备时不应完成"));
        APIException e = assertThrows(APIException.class,
                () -> excel.imported(new FileInputStream(sample()), 0));
        assertEquals("NO_READY", e.getCode());
    }

    @Test
    void readsDatesOnSeveralThreads() throws Exception {
        File file = new File(dir, "dates.xlsx");
        LocalDateTime start = LocalDateTime.of(2000, 1, 1, 0, 0);
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = wb.createSheet();
            XSSFCellStyle style = wb.createCellStyle();
            style.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            // There are 2000 rows, each seven hours after the previous one, giving varied
            // date-times for the threads to format.
            for (int i = 0; i < 2000; i++) {
                XSSFCell cell = sheet.createRow(i).createCell(0);
                cell.setCellValue(start.plusHours(i * 7L));
                cell.setCellStyle(style);
            }
            wb.write(out);
        }
        // Collects mismatches from all threads; it is synchronized because four tasks add to it at
        // the same time.
        List<String> wrong = Collections.synchronizedList(new ArrayList<>());
        Runnable task = () -> {
            SimpleExcelImport excel = new SimpleExcelImport();
            excel.addFeild(new CellReader("time", 0));
            // Each row's expected text is rebuilt from its index, since row i holds start plus 7·i
            // hours.
            excel.setCompleteListener(rows -> rows.stream()
                    .filter(row -> !start.plusHours(row.getIndex() * 7L).format(fmt).equals(row.getCell("time")))
                    .forEach(row -> wrong.add(row.getCell("time"))));
            excel.imported(file, 0);
        };
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // Each task builds its own importer, so only code the importers share runs concurrently.
        // job.get rethrows any exception a task threw.
        for (Future<Object> job : pool.invokeAll(Collections.nCopies(4, Executors.callable(task)))) {
            job.get();
        }
        pool.shutdown();
        // An empty list means every thread formatted every date as expected.
        assertEquals(Collections.emptyList(), wrong);
    }
}
