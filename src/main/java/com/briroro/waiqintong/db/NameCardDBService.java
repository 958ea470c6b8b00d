/*
 * Saves, reads, updates and deletes business cards in the t_namecard table. The constructor opens
 * the database at once, so an instance can be used as soon as it is built. Insert and update
 * statements are built from the nameCardColumn array, skipping position 0 (id), and their
 * placeholders are bound from NamecardVO.getNotIdAllFieldValue(). Reads map cursor columns 0–13 by
 * position into setters, so the array, the table layout and that value array have to keep the same
 * order.
 */
package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroro.waiqintong.vo.NamecardVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存，读取，更改，删除名片
 */
public class NameCardDBService {

	private DatabaseHelper dbHelper = null; // 声明DatabaseHelper实例
	private SQLiteDatabase mdb;
	private Context mctx;
	/**
	 * Index 0 is the id used in where clauses; indexes 1–13 are the 13 columns written by insert
	 * and update.
	 */
	private String[] nameCardColumn = {"id","uid","name","email","mobile1","mobile2","tel1","tel2","fax",
			"companyName","companyAddress","website","title","state"};
	private String table = "t_namecard"; 

	public NameCardDBService(Context context) {
		this.mctx = context;
		open();
	}

	// 打开数据库，如果数据不存在则创建数据库。
	public void open() throws SQLException {
		dbHelper = (DatabaseHelper) DatabasesHelperManager.getHelper(DatabaseHelper.class, mctx);
		mdb = dbHelper.getReadableDatabase();
	}

	// 关闭数据库
	public void close() {
		// Only the helper reference is cleared; mdb is left assigned and the database is not
		// closed.
		if (dbHelper != null)
			dbHelper = null;
	}
	
	/**
	 * 添加新的名片
	 * @param vo
	 */
	public void insertNameCard(NamecardVO vo){
		StringBuffer sb = new StringBuffer();
		StringBuffer valueSb = new StringBuffer();
		sb.append("insert into ").append(table).append( " (");
		// With 14 names, lastColumns is 13: the loop emits columns 1–12, each with a comma and a
		// "?,", and the block below adds "state" and a final "?", giving 13 columns and 13
		// placeholders.
		int lastColumns = nameCardColumn.length - 1; 
		for (int i = 1; i < lastColumns; i++) {
			sb.append(nameCardColumn[i]).append(",");
			valueSb.append("?").append(",");
		}
		if (lastColumns >= 0) {
			sb.append( nameCardColumn[lastColumns]);
			valueSb.append("?");
		}
		sb.append(") values (").append(valueSb).append(")");
		
		// getNotIdAllFieldValue must supply 13 values in the order uid … state to line up with the
		// placeholders.
		mdb.execSQL(sb.toString(), vo.getNotIdAllFieldValue());
	}
	
	/**
	 * 删除一张名片
	 * @param vo: 某一张名片
	 */
	public void delNameCard(NamecardVO vo){
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(table);
		sb.append(" where id=").append(vo.getId());
		mdb.execSQL(sb.toString());
	}
	/**
	 * 删除一张名片
	 * @param id : 某一张名片
	 */
	public void delNameCard(int id){
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(table);
		// nameCardColumn[0] is "id", so this builds the same where clause as the overload taking a
		// NamecardVO.
		sb.append(" where ").append(nameCardColumn[0]).append(" = ");
		sb.append(id);
		mdb.execSQL(sb.toString());
	}
	/**
	 * 更改一张名片的内容
	 * @param vo : 某一张名片
	 */
	public void updateNameCard(NamecardVO vo){
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		int lastColumn =  nameCardColumn.length - 1; 
		// The same loop shape builds "uid=?, … ,title=?" and the line below adds "state=?", so 13
		// values bind in column order.
		for (int i = 1; i < lastColumn; i++) {
			sb.append(nameCardColumn[i]).append("=?,");
		}
		if (lastColumn >= 0)
			sb.append(nameCardColumn[lastColumn]).append("=?");
		// The id is concatenated after the set clause, so the bound values cover only the 13 set
		// columns.
		sb.append(" where id =");
		sb.append(vo.getId());
		mdb.execSQL(sb.toString(), vo.getNotIdAllFieldValue());
	}
	
	/**
	 * 获取所有本地存储的名片
	 */
	public List<NamecardVO> findAllNameCard() {
		List<NamecardVO> list = new ArrayList<NamecardVO>();
		String sql = "select * from " + table;
		Cursor c = mdb.rawQuery(sql, new String[]{});
		while(c.moveToNext()) {
			NamecardVO vo = new NamecardVO();
			vo.setId(c.getInt(0));
		    vo.setUid(c.getString(1));
		    vo.setName(c.getString(2));
		    vo.setEmail(c.getString(3));
		    vo.setMobile1(c.getString(4));
		    vo.setMobile2(c.getString(5));
		    vo.setTel1(c.getString(6));
		    vo.setTel2(c.getString(7));
		    vo.setFax(c.getString(8));
		    vo.setCompanyName(c.getString(9));
		    vo.setCompanyAddress(c.getString(10));
		    vo.setWebsite(c.getString(11));
		    vo.setTitle(c.getString(12));
		    // state is read as a short, unlike the other fields, which are read as strings.
		    vo.setState(c.getShort(13));
		    list.add(vo);
		}
		c.close();
		return list;
	}
	
	/**
	 * 根据id获取一张名片
	 * @param id
	 * @return null or 一张名片
	 */
	public NamecardVO findOneNamecard(int id){
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(table);
		sb.append(" where id=").append(id);
		Cursor c = mdb.rawQuery(sb.toString(), null);
		NamecardVO vo = null;
		// Only the first matching row is used; when no card has this id, the method returns null.
		if (c.moveToNext()) {
			vo = new NamecardVO();
			vo.setId(c.getInt(0));
		    vo.setUid(c.getString(1));
		    vo.setName(c.getString(2));
		    vo.setEmail(c.getString(3));
		    vo.setMobile1(c.getString(4));
		    vo.setMobile2(c.getString(5));
		    vo.setTel1(c.getString(6));
		    vo.setTel2(c.getString(7));
		    vo.setFax(c.getString(8));
		    vo.setCompanyName(c.getString(9));
		    vo.setCompanyAddress(c.getString(10));
		    vo.setWebsite(c.getString(11));
		    vo.setTitle(c.getString(12));
		    vo.setState(c.getShort(13));
		}
		c.close();
		return vo;
	}
	
}
