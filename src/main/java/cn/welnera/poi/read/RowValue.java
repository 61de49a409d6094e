package cn.welnera.poi.read;

import cn.hutool.core.convert.Convert;
import cn.welnera.common.utils.objcet.ObjectUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 行数据。传递行数据与索引、单元格内容集合。
 */
public class RowValue implements Serializable {
	private static final long serialVersionUID = -3570953192040750221L;
	/**
	 * Keyed by CellReader name; values are stored as strings only, so typed reads convert on each
	 * call.
	 */
	private final Map<String, String> cells = new HashMap<>();
	private final Integer index;

	public RowValue(Integer index) {
		this.index = index;
	}

	/**
	 * 获当前行索引。
	 *
	 * @return 当前行索引
	 */
	public Integer getIndex() {
		return index;
	}

	/**
	 * 获取当前行所有单元格信息。
	 *
	 * @return Map&lt;String, String&gt;
	 */
	public Map<String, String> getCells() {
		// Returns the live map, not a copy, so edits change this row's cells.
		return cells;
	}

	/**
	 * 获取单元格值，返回结构依据指定类对象。
	 *
	 * @param key   KEY
	 * @param clazz VALUE对象类型
	 * @return VALUE对象
	 */
	public <T> T getCell(String key, Class<T> clazz) {
		// Converts the stored string with Hutool on every call; the result is not cached.
		return Convert.convert(clazz, cells.get(key));
	}

	/**
	 * 获取字符串格式单元格值。
	 *
	 * @param key KEY
	 * @return VALUE
	 */
	public String getCell(Object key) {
		// Keys are Strings, so a key of another type finds no cell and yields null.
		return cells.get(key);
	}

	/**
	 * 以单元格名称为 KEY 保存字符串格式的值。
	 */
	public String setCell(CellReader reader, Object value) {
		// A later cell with the same name overwrites the earlier one, whose value is returned.
		return cells.put(reader.getName(),ObjectUtil.toString(value));
	}

	public boolean isRead() {
		// True once at least one cell has been set.
		return cells != null && !cells.isEmpty();
	}
}
