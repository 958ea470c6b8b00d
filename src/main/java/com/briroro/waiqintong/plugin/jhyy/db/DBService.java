/*
 * Wraps the DatabaseHelper database to store specifications, goods, work logs and work log
 * comments locally. open must run first: it builds the helper and stores the writable database in
 * mdb, which every other method uses, so calls made before it throw NullPointerException. Save
 * methods insert one row with bound parameters, delete methods empty a whole table, and find
 * methods return a raw Cursor over a table, creating the table when needed. close shuts the
 * helper.
 */
package com.briroro.waiqintong.plugin.jhyy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroro.waiqintong.db.DatabaseHelper;
import com.briroro.waiqintong.plugin.jhyy.vo.CommentsVO;
import com.briroro.waiqintong.plugin.jhyy.vo.GoodsVO;
import com.briroro.waiqintong.plugin.jhyy.vo.SpecificationVO;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;

public class DBService {
	private Context mctx;
	/**
	 * Null until open, so calling close before open does nothing.
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * Set by open; close does not clear it.
	 */
	private SQLiteDatabase mdb;

	public DBService(Context ctx) {
		this.mctx = ctx;
	}

	/**
	 * 方法名称: saveSpecification 
	 * 内容摘要: 保存规格
	 * @param vo
	 * @return void
	 */
	public void saveSpecification(SpecificationVO vo) {
		// Values are bound as parameters, not spliced into the SQL; String.valueOf turns a null
		// object value into the text null, which is stored as is.
		StringBuffer sql = new StringBuffer("INSERT INTO t_specification ");
		sql.append("(serverId, specification) VALUES (?,?);");

		mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getServerId()),
				String.valueOf(vo.getSpecification()) });
	}
	
	/**
	 * 方法名称: saveGoods 
	 * 内容摘要: 保存商品
	 * @param vo
	 * @return void
	 */
	public void saveGoods(GoodsVO vo) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_goods ");
		sql.append("(serverId, goodsName) VALUES (?,?);");

		mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getServerId()),
				String.valueOf(vo.getGoodsName()) });
	}
	
	/**
	 * 方法名称: delGoods 
	 * 内容摘要: 删除商品信息
	 * @return void
	 */
	public void  delGoods() {
		// Any failure here, such as a missing t_goods table, is swallowed, whereas
		// delSpecification lets it propagate.
		try {
			String sql = "delete from t_goods";
			mdb.execSQL(sql);
		}catch (Exception e) {
		}
	}
	
	/**
	 * 方法名称: delSpecification 
	 * 内容摘要: 删除所有规格
	 * @return void
	 */
	public void delSpecification() {
		String sql = "delete from t_specification";
		mdb.execSQL(sql);
		
	}
	
	
	/**
	 * 
	 * @Title: findSpecificationList
	 * @Description: 查询所有规格
	 * @return Cursor  
	 * @throws SQLException
	 */
	public Cursor findSpecificationList() throws SQLException {
		Cursor cursor;
		try{
			String sql = "select * from t_specification";
			// The caller owns the returned Cursor and must close it.
			cursor = mdb.rawQuery(sql, null);
		}catch (Exception e) {
			mdb.execSQL("create table if not exists t_specification(id integer primary key autoincrement,serverId bigint,specification varchar(30))");
			String sql = "select * from t_specification";
			cursor = mdb.rawQuery(sql, null);
		}				
		return cursor;
	}
	
	/**
	 * 
	 * @Title: findGoodsList
	 * @Description: 找到所有商品
	 * @return Cursor  
	 * @throws SQLException
	 */
	public Cursor findGoodsList() throws SQLException {
		Cursor cursor;
		try{
			String sql = "select * from t_goods";
			cursor = mdb.rawQuery(sql, null);						
		}catch (Exception e) {	
			// Same recovery as for specifications: create t_goods, then select again.
			mdb.execSQL("create table if not exists t_goods(id integer primary key autoincrement,serverId bigint,goodsName varchar(30))");
			String sql = "select * from t_goods";
			cursor = mdb.rawQuery(sql, null);
		}
		return cursor;
	}
	
	/**
	 * 
	 * 方法名称: findWorkLogList 
	 * 内容摘要: 查询本地工作日志
	 * @throws SQLException
	 * @return Cursor
	 */
	public Cursor findWorkLogList() throws SQLException {
		Cursor cursor;
		try {
			// Creating the table before the select on every call means the query normally finds it
			// even on a fresh database.
			mdb.execSQL("create table if not exists biz_jh_workLog(id integer primary key autoincrement,serviceId bigint,type varchar(10),name varchar(10),terminalID varchar(30),createtime varchar(30),focuslevel varchar(2),collaborative varchar(10),customer varchar(30),specification varchar(30),goods varchar(32),channel varchar(20),stock integer,inventory integer,dispaly varchar(20),surface varchar(10),layout varchar(20),purchasePrice double,price double,number varchar(10),other varchar(200),jpms varchar(200),createuser varchar(10),storename varchar(20),objID varchar(10),imgPath varchar(20))");
			String sql = "select * from biz_jh_workLog";
			cursor = mdb.rawQuery(sql, null);
		} catch (Exception e) {
			mdb.execSQL("create table if not exists biz_jh_workLog(id integer primary key autoincrement,serviceId bigint,type varchar(10),name varchar(10),terminalID varchar(30),createtime varchar(30),focuslevel varchar(2),collaborative varchar(10),customer varchar(30),specification varchar(30),goods varchar(32),channel varchar(20),stock integer,inventory integer,dispaly varchar(20),surface varchar(10),layout varchar(20),purchasePrice double,price double,number varchar(10),other varchar(200),jpms varchar(200),createuser varchar(10),storename varchar(20),objID varchar(10),imgPath varchar(20))");
			String sql = "select * from biz_jh_work";
			cursor = mdb.rawQuery(sql, null);
		}
		return cursor;
	}

	/**
	 * 方法名称: delWorkLog 
	 * 内容摘要: 删除本地工作日志
	 * @return void
	 */
	public void delWorkLog() {
		String sql = "delete from biz_jh_workLog";
		mdb.execSQL(sql);
	}

	/**
	 * 方法名称: saveWorkLog 
	 * 内容摘要: 保存工作日志
	 * @param vo
	 * @return void
	 */
	public void saveWorkLog(WorkLogVO vo) {

		StringBuffer sql = new StringBuffer("INSERT INTO biz_jh_workLog ");
		sql.append("(serviceId,type,name,terminalID,createtime,focuslevel,collaborative,customer,specification,goods,channel,stock,inventory,dispaly,surface,layout,purchasePrice,price,number,other,jpms,createuser,storename,objID,imgPath) VALUES (");
		// 25 placeholders match the 25 columns; the value array below must keep the same order.
		sql.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
		// All values, including stock, inventory and the prices, are bound as text; SQLite's type
		// affinity stores numeric text as numbers in integer or double columns, e.g. "12" bound to
		// stock is stored as 12.
		mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getServiceId()),
				String.valueOf(vo.getType()),
				String.valueOf(vo.getName()),
				String.valueOf(vo.getTerminalID()),
				String.valueOf(vo.getCreatetime()),
				String.valueOf(vo.getFocuslevel()),
				String.valueOf(vo.getCollaborative()),
				String.valueOf(vo.getCustomer()),
				String.valueOf(vo.getSpecification()),
				String.valueOf(vo.getGoods()),
				String.valueOf(vo.getChannel()),
				String.valueOf(vo.getStock()),
				String.valueOf(vo.getInventory()),
				String.valueOf(vo.getDispaly()),
				String.valueOf(vo.getSurface()),
				String.valueOf(vo.getLayout()),
				String.valueOf(vo.getPurchasePrice()),
				String.valueOf(vo.getPrice()),
				String.valueOf(vo.getNumber()),
				String.valueOf(vo.getOther()),
				String.valueOf(vo.getJpms()),
				String.valueOf(vo.getCreateuser()),
				String.valueOf(vo.getStorename()),
				String.valueOf(vo.getObjID()),
				String.valueOf(vo.getImgPath()) });
	}
	/**
	 * 
	 * 方法名称: saveLogComment 
	 * 内容摘要: 保存工作日志的评论
	 * @param vo
	 * @return void
	 */
	public void saveLogComment(CommentsVO vo) {
		// Needs biz_jh_comment to exist; delLogComment and findLogCommet are the methods here that
		// create it.
		StringBuffer sql = new StringBuffer("INSERT INTO biz_jh_comment ");
		sql.append("(workLogID, content,createtime,createuser) VALUES (?,?,?,?);");

		mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getWorkLogID()),
				String.valueOf(vo.getContent()),
				String.valueOf(vo.getCreatetime()),
				String.valueOf(vo.getCreateuser()) });
	}

	/**
	 * 
	 * 方法名称: delLogComment 
	 * 内容摘要: 删除所有的工作日志评论
	 * @return void
	 */
	public void delLogComment() {
		// Creating the table first makes the delete succeed even on a fresh database.
		mdb.execSQL("create table if not exists biz_jh_comment(id integer primary key autoincrement,workLogID bigint,content varchar(200),createtime varchar(20),createuser varchar(20))");
		String sql = "delete from biz_jh_comment";
		mdb.execSQL(sql);
	}

	/**
	 * 
	 * 方法名称: findLogCommet 
	 * 内容摘要: 查询工作日志的评论
	 * @param workID
	 * @throws SQLException
	 * @return Cursor
	 */
	public Cursor findLogCommet(Long workID) throws SQLException {
		Cursor cursor;
		try {
			// workID is concatenated into the SQL; a null gives workLogID=null, which matches no
			// rows in SQL.
			String sql = "select * from biz_jh_comment where workLogID="+workID;
			cursor = mdb.rawQuery(sql, null);
		} catch (Exception e) {
			// When the filtered query fails, the comment table is created and queried again.
			mdb.execSQL("create table if not exists biz_jh_comment(id integer primary key autoincrement,workLogID bigint,content varchar(200),createtime varchar(20),createuser varchar(20))");
			String sql = "select * from biz_jh_comment";
			cursor = mdb.rawQuery(sql, null);
		}
		return cursor;
	}

	/**
	 * Returns this so calls can chain, e.g. new DBService(ctx).open().findGoodsList().
	 */
	public DBService open() throws SQLException {
		dbHelper = new DatabaseHelper(mctx);
		mdb = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
