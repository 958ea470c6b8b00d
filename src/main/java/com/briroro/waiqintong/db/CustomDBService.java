/*
 * Keeps local copies of clients (t_clients) and their contacts (t_clients_contact) in SQLite.
 * Contacts can be read, deleted, inserted or updated by client id, area id or serverId. As with
 * the area service, open must run first to get the writable database, and close only nulls the
 * helper. The read and delete methods for contacts create their table if it is missing. The insert
 * and update methods, and getLastServerId, expect their tables to exist and let SQLException reach
 * the caller.
 */
package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroro.waiqintong.vo.ClientsContactVO;
import com.briroro.waiqintong.vo.ClientsVO;

public class CustomDBService {
	private SQLiteDatabase mdb;
	private DatabaseHelper dbHelper = null;
	private Context mctx = null;

	public CustomDBService(Context ctx) {
		this.mctx = ctx;
	}

	/**
	 * Returns the highest serverId stored for the area, or 0 when it has none; a null areaId
	 * becomes "areaId = null", which matches no row and so gives 0.
	 */
	public Long getLastServerId(Long areaId) {
		Long serverId = 0L;
		String sql = "select serverId from t_clients where areaId = " + areaId
				+ " order by serverId desc limit 1";
		Cursor cu = mdb.rawQuery(sql, null);
		if (cu != null && cu.moveToFirst()) {
			serverId = cu.getLong(0);
		}
		return serverId;
	}

	public void open() throws SQLException {
		dbHelper = (DatabaseHelper) DatabasesHelperManager.getHelper(DatabaseHelper.class,mctx);
		mdb = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper = null;
	}

	// 查询客户的联系人
	public Cursor findClientsContactList(Long id) {
		String TB_CREATE = "create table if not exists t_clients_contact ("
				+ "id integer primary key autoincrement," + "contactName varchar(200),"
				+ "phoneNumber char(20)," + "officePhone char(20)," + "email varchar(200),"
				+ "remarks varchar(200)," + "clientsId bigint," + "serverId bigint,"
				+ "areaId bigint" + ")";
		mdb.execSQL(TB_CREATE);
		String sql = "select * from t_clients_contact where clientsId="+ id;
		Cursor cu = mdb.rawQuery(sql, null);
		return cu;
	}

	// 根据地区清空客户联系人
	public void delClientsContactList(Long areaId) {
		String TB_CREATE = "create table if not exists t_clients_contact ("
				+ "id integer primary key autoincrement," + "contactName varchar(200),"
				+ "phoneNumber char(20)," + "officePhone char(20)," + "email varchar(200),"
				+ "remarks varchar(200)," + "clientsId bigint," + "serverId bigint,"
				+ "areaId bigint" + ")";
		mdb.execSQL(TB_CREATE);
		// Removes every contact of the area in one statement, for example before contacts for that
		// area are reloaded.
		String sql = "delete from t_clients_contact where areaId = " + areaId;
		mdb.execSQL(sql);
	}

	// 根据id删除客户联系人并以serverId为依据
	public void delClientsContactById(Long serverId) {
		String TB_CREATE = "create table if not exists t_clients_contact ("
				+ "id integer primary key autoincrement," + "contactName varchar(200),"
				+ "phoneNumber char(20)," + "officePhone char(20)," + "email varchar(200),"
				+ "remarks varchar(200)," + "clientsId bigint," + "serverId bigint,"
				+ "areaId bigint" + ")";
		mdb.execSQL(TB_CREATE);
		// Matches on serverId, not on the local autoincrement id.
		String sql = "delete from t_clients_contact where serverId=" + serverId;
		this.mdb.execSQL(sql);
	}

	// 保存客户联系人
	public void saveClientsContact(ClientsContactVO vo) throws SQLException {
		StringBuffer sql = new StringBuffer("INSERT INTO t_clients_contact ");
		// The id column is left out so that SQLite assigns the next autoincrement value.
		sql.append("(contactName ,phoneNumber ,officePhone ,email ,remarks ,clientsId ,serverId ,areaId) VALUES (");
		sql.append("?,?,?,?,?,?,?,?)");

		// String.valueOf turns a null field into the text "null", which is stored as is instead of
		// SQL NULL; email and remarks are bound as is, so an unset value is stored as SQL NULL.
		this.mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getContactName()),
				String.valueOf(vo.getPhoneNumber()),
				String.valueOf(vo.getOfficePhone()),
				vo.getEmail(),
				vo.getRemarks(),
				String.valueOf(vo.getClientsId()),
				String.valueOf(vo.getServerId()),
				String.valueOf(vo.getAreaId()) });

	}

	// 保存客户
	public void saveClients(ClientsVO vo) throws SQLException {
		// All ten values go through String.valueOf, so any null field is stored as the text
		// "null".
		StringBuffer sql = new StringBuffer("INSERT INTO t_clients ");
		sql.append("(name,fixedTelephone,website,address,email,createtime,namePy,telphone,serverId,areaId) VALUES (");
		sql.append("?,?,?,?,?,?,?,?,?,?)");
		this.mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getName()),
				String.valueOf(vo.getFixedTelephone()),
				String.valueOf(vo.getWebsite()),
				String.valueOf(vo.getAddress()),
				String.valueOf(vo.getEmail()),
				String.valueOf(vo.getCreatetime()),
				String.valueOf(vo.getNamePy()),
				String.valueOf(vo.getTelphone()),
				String.valueOf(vo.getServerId()),
				String.valueOf(vo.getAreaId()) });

	}

	/**
	 * Rows are matched by serverId, so every contact with that serverId is changed. areaId and
	 * serverId keep their values.
	 */
	public void updateClientsContact(ClientsContactVO vo) throws SQLException {
		StringBuffer sql = new StringBuffer("update t_clients_contact set ");
		sql.append("contactName=?,");
		sql.append("phoneNumber=?,");
		sql.append("officePhone=?,");
		sql.append("email=?,");
		sql.append("remarks=?,");
		sql.append("clientsId=?");
		sql.append(" where serverId=?");
		// Unlike the insert, email and remarks also pass through String.valueOf here, so a null
		// becomes the text "null".
		this.mdb.execSQL(sql.toString(), new Object[] {
				String.valueOf(vo.getContactName()),
				String.valueOf(vo.getPhoneNumber()),
				String.valueOf(vo.getOfficePhone()),
				String.valueOf(vo.getEmail()),
				String.valueOf(vo.getRemarks()),
				String.valueOf(vo.getClientsId()),
				String.valueOf(vo.getServerId()) });

	}
}
