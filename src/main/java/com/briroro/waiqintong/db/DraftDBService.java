/*
 * Stores unsent drafts in three SQLite tables through one shared database handle: marks in
 * t_draft_mark, applications and field logs together in t_draft_apply (told apart by type_flag 0
 * and 1), and attendance visits in t_draft_visit. open() must be called before any other method,
 * because every statement runs on mdb, which only open() assigns. Each table has an add method
 * with bound parameters, a delete by id, a delete of all rows, a list query that maps columns by
 * position into a value object, and a count query. Read methods catch exceptions and return what
 * they have so far, while add and delete methods let SQLException reach the caller.
 */
package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroro.waiqintong.vo.DraftApplyVO;
import com.briroro.waiqintong.vo.DraftMarkVO;
import com.briroro.waiqintong.vo.DraftVisitVO;

import java.util.ArrayList;
import java.util.List;

public class DraftDBService {
	
	private DatabaseHelper dbHelper=null;  //声明DatabaseHelper实例
	private SQLiteDatabase mdb;
	private Context mctx;
	private Cursor cursor=null;  //声明Cursor
	
	public DraftDBService(Context ctx){
		this.mctx=ctx;
	}
	//打开数据库，如果数据不存在则创建数据库。
	public void open() throws SQLException {
	    // The helper comes from DatabasesHelperManager rather than being constructed here, and mdb
	    // is opened writable because the add and delete methods change data.
	    dbHelper= (DatabaseHelper) DatabasesHelperManager.getHelper(DatabaseHelper.class, mctx);
	    mdb = dbHelper.getWritableDatabase();
	}
	
	//关闭数据库
	public void close(){
		// Only the helper reference is cleared; mdb keeps its value, and no database or cursor is
		// closed here.
		dbHelper = null;
	}
	
	/**
	 * 添加新的草稿拜访记录
	 */
	public void addMark(DraftMarkVO vo) {
		// The nine placeholders bind in the same order as the column list; id is left out of the
		// list, so the caller's object does not supply it.
		mdb.execSQL("insert into t_draft_mark (savetype,name,remark,address,lng,lat,imagePath,content,createtime) " +
				"values (?,?,?,?,?,?,?,?,?)", new Object[]{vo.getSavetype(),vo.getName(), 
						vo.getRemark(), vo.getAddress(), vo.getLng(), vo.getLat(), vo.getImagePath(),
						vo.getContent(), vo.getCreatetime()});
	}
	/**
	 * 删除一个拜访记录
	 */
	public void deleteMark(int id) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from t_draft_mark");
		// The int id is concatenated straight into the SQL, so no quoting is needed; an id with no
		// matching row deletes nothing.
		sql.append(" where id = " + id);
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * 删除数据库中所有草稿拜访
	 */
	public void deleteAllMark() {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from t_draft_mark");
		mdb.execSQL(sql.toString());
	}
	/**
	 * 查询所有草稿的拜访记录
	 */
	public List<DraftMarkVO> getAllMark() {
		String sql = "select * from t_draft_mark";
		Cursor c = null;
		List<DraftMarkVO> marks = new ArrayList<DraftMarkVO>();
		try {
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()) {
				// Column 0 is read as an int and columns 1–9 as strings, so this depends on the
				// table's physical column order; reordering or inserting a column in the schema
				// would shift every field passed to the constructor.
				DraftMarkVO vo = new DraftMarkVO(c.getInt(0), c.getString(1),c.getString(2),
						c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7),
						c.getString(8),c.getString(9));
		    	marks.add(vo);
		    }
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
		}
		return marks;
	}
	
	/**
	 * 获取草稿记录的数量
	 */
	public int getMarkAmount(){
		String sql = "select count(*) from t_draft_mark";
		Cursor c = null;
		int i = 0;
		try {
			c = mdb.rawQuery(sql, null);
			// A count(*) query always yields exactly one row, so the fallback value 0 is returned
			// only when the query throws.
			if(c.moveToNext()){
				i = c.getInt(0);
				// Returning inside try still runs the finally block, so the cursor is closed on
				// this path too.
				return i;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(c != null)
				c.close();
		}
		return i;
	}
	
	/*
	 * 草稿，审批表操作  
	 * type_flag 0:审批   1:外勤日志
	 */
	public void addApply(DraftApplyVO vo) {
		// type_flag decides which list a row appears in: 0 is returned by getAllApply, 1 by
		// getAllLog, and any other value is stored but returned by neither query.
		mdb.execSQL("insert into t_draft_apply (type_flag, type_id, type,content,createtime) " +
		"values (?,?,?,?,?)", new Object[]{vo.getTypeFlag(),vo.getTypeId(), 
				vo.getType(), vo.getContent(), vo.getCreatetime()});
	}
	/**
	 * 删除一个草稿单位（请假/出差/加班/私事）
	 */
	public void deleteApply(int id) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from t_draft_apply");
		sql.append(" where id = " + id);
		// This matches on id alone, so it removes the row whatever its type_flag.
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * 删除数据库中所有草稿审批
	 */
	public void deleteAllApply() {
		StringBuffer sql = new StringBuffer();
		// Only approval drafts (type_flag 0) are removed; field log drafts in the same table
		// survive.
		sql.append("delete from t_draft_apply where type_flag =0");
		mdb.execSQL(sql.toString());
	}
	/**
	 * 删除数据库中所有草稿外勤日志
	 */
	public void deleteAllLog() {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from t_draft_apply where type_flag =1");
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * 查询所有草稿的审批记录
	 */
	public List<DraftApplyVO> getAllApply() {
		String sql = "select * from t_draft_apply where type_flag=0";
		Cursor c = null;
		List<DraftApplyVO> applications = new ArrayList<DraftApplyVO>();
		try {
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()) {
				// Columns 0–2 are read as ints and 3–5 as strings, in table column order.
				DraftApplyVO vo = new DraftApplyVO(c.getInt(0),c.getInt(1), c.getInt(2),
						c.getString(3),c.getString(4),c.getString(5));
				applications.add(vo);
		    }
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
		}
		return applications;
	}
	/**
	 * 查询所有草稿外勤日志记录
	 */
	public List<DraftApplyVO> getAllLog() {
		String sql = "select * from t_draft_apply where type_flag=1";
		Cursor c = null;
		List<DraftApplyVO> applications = new ArrayList<DraftApplyVO>();
		try {
			c = mdb.rawQuery(sql, null);
			while (c.moveToNext()) {
				DraftApplyVO vo = new DraftApplyVO(c.getInt(0),c.getInt(1), c.getInt(2),
						c.getString(3),c.getString(4),c.getString(5));
				applications.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return applications;
	}
	/**
	 * 获取草稿审批数量
	 */
	public int getApplyAmount(){
		// The count is limited to type_flag 0, so it matches the size of the list from
		// getAllApply, not the whole table.
		String sql = "select count(*) from t_draft_apply where type_flag=0";
		Cursor c = null;
		int i = 0;
		try {
			c = mdb.rawQuery(sql, null);
			if(c.moveToNext()){
				i = c.getInt(0);
				return i;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(c != null)
				c.close();
		}
		return i;
	}
	/**
	 * 获取草稿外勤日志数量
	 */
	public int getLogAmount(){
		String sql = "select count(*) from t_draft_apply where type_flag=1";
		Cursor c = null;
		int i = 0;
		try {
			c = mdb.rawQuery(sql, null);
			if(c.moveToNext()){
				i = c.getInt(0);
				return i;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(c != null)
				c.close();
		}
		return i;
	}
	
	/*
	 * 考勤信息  增删查;
	 */
	public void addVisit(DraftVisitVO vo) {
		// As with the other inserts, id is not listed and is not taken from the value object.
		mdb.execSQL("insert into t_draft_visit (starttime,endtime,selectid,remark,createtime) " +
		"values (?,?,?,?,?)", new Object[]{vo.getStarttime(),vo.getEndtime(), 
				vo.getSelectid(), vo.getRemark(), vo.getCreatetime()});
	}
	/**
	 * 删除一个考勤记录
	 */
	public void deleteVisit(int id) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from t_draft_visit");
		sql.append(" where id = " + id);
		mdb.execSQL(sql.toString());
	}
	/**
	 * 删除数据库中所有草稿考勤信息
	 */
	public void deleteAllVisit() {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from t_draft_visit");
		mdb.execSQL(sql.toString());
	}
	/**
	 * 查询所有草稿考勤信息
	 */
	public List<DraftVisitVO> getAllVisit() {
		String sql = "select * from t_draft_visit";
		Cursor c = null;
		List<DraftVisitVO> visit = new ArrayList<DraftVisitVO>();
		try {
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()) {
				// Column 0 is read as an int and columns 1–5 as strings, in table column order.
				DraftVisitVO vo = new DraftVisitVO(c.getInt(0),
						c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getString(5));
				
				visit.add(vo);
		    }
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
		}
		
		return visit;
	}
	/**
	 * 获取草稿考勤信息数量
	 */
	public int getVisitAmount(){
		String sql = "select count(*) from t_draft_visit";
		Cursor c = null;
		int i = 0;
		try {
			c = mdb.rawQuery(sql, null);
			if(c.moveToNext()){
				i = c.getInt(0);
				return i;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(c != null)
				c.close();
		}
		return i;
	}
}
