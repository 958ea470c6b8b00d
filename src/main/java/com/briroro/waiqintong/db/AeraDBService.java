/*
 * Reads and writes the t_area table (id, name) through the writable database of the helper from
 * DatabasesHelperManager. open must run before any query. close only drops the helper reference
 * and leaves mdb in place. When the query in findAreaList fails, it creates the table, so the
 * first call on a fresh database returns an empty list.
 */
package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroro.waiqintong.vo.AreaVO;

import java.util.ArrayList;
import java.util.List;

public class AeraDBService {
	private SQLiteDatabase mdb;
	private DatabaseHelper dbHelper = null;
	private Context mctx = null;

	public AeraDBService(Context ctx) {
		this.mctx = ctx;
	}

	public void open() throws SQLException {
		dbHelper = (DatabaseHelper) DatabasesHelperManager.getHelper(DatabaseHelper.class,mctx);
		mdb = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper = null;
	}

	public void deleteAll() {
		String sql = "delete from t_area";
		this.mdb.execSQL(sql);
	}

	// 查询地区，可按名称模糊匹配
	public List<AreaVO> findAreaList(String name) {
		List<AreaVO> group = new ArrayList<AreaVO>();
		String sql = "select * from t_area ";
		String[] args = null;
		// A null or empty name lists every row; a name such as "bei" is bound as "%bei%" and
		// matches any name that contains it.
		if (name != null && !name.equals("")) {
			sql += " where name like ? ";
			args = new String[] { "%" + name + "%" };
		}
		Cursor c = null;
		try {
			System.out.println(sql);
			c = mdb.rawQuery(sql, args);
			while (c.moveToNext()) {
				AreaVO vo = new AreaVO();
				// Reads by position, so it relies on select * returning id first and name second.
				vo.setId(c.getLong(0));
				vo.setName(c.getString(1));
				group.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			/*
			 * 如果表不存在就创建一个
			 */
			String TB_CREATE = "create table if not exists t_area ("
					+ "id integer primary key,name varchar(30)"
					+ ")";
			// Nothing is retried after the table is created; this call still returns whatever rows
			// were collected before the failure.
			mdb.execSQL(TB_CREATE);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return group;
	}

	// 保存地区
	public void saveDept(AreaVO vo) {
		try {
			StringBuffer sql = new StringBuffer("INSERT INTO t_area ");
			sql.append("(id,name) VALUES (?,?)");

			// Both values are bound as text; a null name is stored as the string "null". Any
			// failure, such as a duplicate id, is printed and swallowed.
			this.mdb.execSQL(sql.toString(), new Object[] {
					String.valueOf(vo.getId()),
					String.valueOf(vo.getName()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
