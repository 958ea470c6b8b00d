/*
 * Wraps the app's local SQLite database with one method per read or write. Each method builds a
 * SQL string and runs it on the writable handle cached in mdb. It then either returns a live
 * Cursor, maps rows into value objects by column position, or returns nothing. open() must run
 * first: it obtains a DatabaseHelper from DatabasesHelperManager into a static field and takes its
 * writable database, while the province and city methods go through that helper directly. A
 * returned Cursor belongs to the caller, who must close it; most methods that build objects close
 * their own cursor. Several save methods act as upserts keyed on the local id, and several inserts
 * read the new row id back with LAST_INSERT_ROWID.
 */
package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.AttendanceVO;
import com.briroro.waiqintong.vo.CacheVO;
import com.briroro.waiqintong.vo.CityVO;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.waiqintong.vo.CustomVisitVO;
import com.briroro.waiqintong.vo.IMessageVO;
import com.briroro.waiqintong.vo.LocusTerminalVO;
import com.briroro.waiqintong.vo.MarkVO;
import com.briroro.waiqintong.vo.MessageGroup;
import com.briroro.waiqintong.vo.MeventVO;
import com.briroro.waiqintong.vo.MobileTerminalVO;
import com.briroro.waiqintong.vo.MyProfileVO;
import com.briroro.waiqintong.vo.NotifyVO;
import com.briroro.waiqintong.vo.PromaryVO;
import com.briroro.waiqintong.vo.SignVO;
import com.briroro.waiqintong.vo.TerminalLocusVO;
import com.briroro.waiqintong.vo.VisitMarkVO;
import com.briroro.waiqintong.vo.VisitMessageVO;
import com.briroro.waiqintong.vo.VisitVO;
import com.briroro.waiqintong.vo.WorkLogVO;
import com.briroro.waiqintong.vo.WorkTaskVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQL is built by string concatenation except in the contact and client searches, which bind their
 * LIKE patterns as arguments. Numeric values are appended bare, so a null Long becomes the SQL
 * keyword NULL, while a null placed inside quotes becomes the four-letter text null.
 */
public class DBService {

	/**
	 * Static, so every DBService instance shares the helper set by the latest open() and cleared
	 * by any instance's close(). getpromaryCount, savePromary, saveCity, findCity and
	 * findPromaryAll use it instead of mdb.
	 */
	private static DatabaseHelper dbHelper = null;

	/**
	 * Context handed to DatabasesHelperManager in open(); no other method reads it.
	 */
	private Context mctx = null;

	/**
	 * Cursor slot written by getpromaryCount, findCity and findPromaryAll, each call replacing the
	 * last value; the other methods use their own local cursors.
	 */
	private Cursor cursor = null;

	/**
	 * Writable database taken from the helper in open(). It stays null until then, so any method
	 * that uses it throws NullPointerException if open() has not run; close() leaves it set.
	 */
	private SQLiteDatabase mdb;

	/**
	 * Only stores the context; no database is opened here, so open() must follow before any query.
	 */
	public DBService(Context ctx) {
		this.mctx = ctx;

	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling each quote, e.g. it's becomes
	 * it''s. String.valueOf turns null into the text null, so a null field is stored as that text
	 * rather than as SQL NULL. Only some callers route values through here.
	 */
	private static String esc(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Counts the visit stops recorded for one customer by stepping through every matching row;
	 * returns 0 when none match.
	 */
	public int findVisitCount(Long customId) {
		String sql = "select * from t_visit_poi where custom_id = "+customId;
		Cursor c = mdb.rawQuery(sql, null);
		int count = 0;
		while(c.moveToNext()){
			count ++;
		}
		return count;
	}
	
	/**
	 * Returns up to size messages of one group, oldest first by ctime. LIMIT 0,size means offset 0
	 * and at most size rows, and in SQLite a negative size lifts the limit. The group id is
	 * compared as quoted text, and the caller must close the cursor.
	 */
	public Cursor findIMessageList(Long groupID,int size){
		String sql = "select * from t_imessage where group_id = '"+groupID+"' order by ctime asc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * Newest requests first for one user type, capped at size rows as in findIMessageList; caller
	 * closes the cursor.
	 */
	public Cursor findApplyList(int size,String userType){
		String sql = "select * from t_apply where user_type = '"+userType+"' order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * The left join keeps every stop of the visit even when no t_visit row matches, in which case
	 * position 6 (visit_content) is null. The join pairs the stop's visit_id with the visit's
	 * serverid_id, so visitID here is the server-side visit id. Stops come back in ascending local
	 * id order; caller closes the cursor.
	 */
	public Cursor findVisitMarkListByVisitID(Long visitID){
		String sql = "select tvp.id,tvp.visit_id,tvp.custom_id,tvp.sign_in_time,tvp.sign_out_time,tvp.custom_name,tv.visit_content from t_visit_poi tvp left join t_visit tv on tv.serverid_id=tvp.visit_id where tvp.visit_id = "+visitID + " order by tvp.id asc";
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * At most 50 location rows with no ORDER BY, so SQLite picks which 50. deleteLocus takes the
	 * ids of rows as a comma-separated list; caller closes the cursor.
	 */
	public Cursor findTerminalLocus(){
		String sql = "select * from t_terminal_locus limit 0,50";
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * Tasks with the given i_status, newest first. startWorkTask sets i_status to Y, so a claimed
	 * task shows up under Y from then on.
	 */
	public Cursor findWorkTaskList(int size, String i_status){
		String sql = "select * from t_work_task where i_status = '"+i_status+"' order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}

	/**
	 * Deletes by the server-assigned id; deleteApplyByID below deletes by the local row id.
	 */
	public void deleteApply(Long serverID) {
		String sql = "delete from t_apply where server_id = " +serverID;
		mdb.execSQL(sql);
	}
	
	public void deleteApplyByID(Long id) {
		String sql = "delete from t_apply where id = " +id;
		mdb.execSQL(sql);
	}

	/**
	 * ids is a ready comma-separated list placed inside IN (...), e.g. 3,7,9 deletes those three
	 * rows. An empty string gives IN (), which SQLite accepts and which matches no row.
	 */
	public void deleteLocus(String ids) {
		String sql = "delete from t_terminal_locus where id in ("+ids+")";
		System.out.println("--------------执行的SQL语句是:"+sql);
		mdb.execSQL(sql);
		
	}
	
	/**
	 * timeType is spliced in as a column name, such as sign_in_time or sign_out_time, the two time
	 * columns saveVisitMark fills. The stop is matched by visit id and customer id together, so
	 * poiID is the customer id.
	 */
	public void updateVisitPOI(Long visitID,Long poiID,String timeType,String time){
		StringBuffer sql = new StringBuffer("UPDATE t_visit_poi set ");
		sql.append(timeType).append(" = '").append(time).append("'");
		sql.append(" where (visit_id = ").append(visitID);
		sql.append(" and custom_id = ").append(poiID).append(")");
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Matches both ids at once; the caller owns and closes the returned cursor.
	 */
	public Cursor findVisitPOIByMarkIDAndVisitID(Long visitID,Long markID){
		String sql = "select * from t_visit_poi where mark_id = "+markID +" and visit_id = "+visitID;
		return mdb.rawQuery(sql, null);
	}

	/**
	 * Reads the whole event queue that saveMevent fills; deleteMevnet and deleteAllMevnet remove
	 * rows from it.
	 */
	public Cursor findAllMevent() {
		String sql = "select * from t_mobile_event";
		return mdb.rawQuery(sql, null);
	}

	/**
	 * id is a comma-separated id list, as in deleteLocus, so one call can remove several events.
	 */
	public void deleteMevnet(String id) {
		String sql = "delete from t_mobile_event where id in ("+id+");";
		mdb.execSQL(sql);		
	}
	
	public void deleteAllMevnet() {
		String sql = "delete from t_mobile_event;";
		mdb.execSQL(sql);		
	}
	
	/**
	 * Writes both the sign-out time and the new status to one sign row chosen by local id.
	 */
	public void updateSignout(Long id,String status,String signOutTime){
		StringBuffer sql = new StringBuffer("UPDATE t_sign set ");
		sql.append("signOutTime = '").append(signOutTime).append("',");
		sql.append("signStatus = '").append(status).append("'");
		sql.append(" where id = ").append(id);
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Sign records for any mark id in markIDS (a comma-separated list), newest sign-out first, at
	 * most size. Positions are fixed: 0 id, 1 sign-in, 2 sign-out, 3 status, 4 mark id, 5 name, 6
	 * lng, 7 lat, 8 address, 9 type, 10 length, 11 image, 12 visit id, 13 server id. Returns an
	 * empty list when nothing matches and null if the query or mapping throws.
	 */
	public List<SignVO> findSginVO(String markIDS,int size){
		List<SignVO> signList = new ArrayList<SignVO>();
		Cursor c = null;
		try{
			// signOutTime is sorted by its stored text, so the order is chronological only while
			// every value uses one sortable format.
			String sql = "select * from t_sign where markID in ("+markIDS+") order by signOutTime desc limit 0,"+size;
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()){
				SignVO vo = new SignVO();
				vo.setId(c.getLong(0));
				vo.setLengh(c.getString(10));
				vo.setMarkAddress(c.getString(8));
				vo.setMarkID(c.getLong(4));
				vo.setMarkImg(c.getString(11));
				vo.setMarkLat(c.getString(7));
				vo.setMarkLng(c.getString(6));
				vo.setMarkName(c.getString(5));
				vo.setMarkType(c.getString(9));
				vo.setServerID(c.getLong(13));
				vo.setSignInTime(c.getString(1));
				vo.setSignOutTime(c.getString(2));
				vo.setSignStatus(c.getString(3));
				vo.setVisitID(c.getLong(12));
				signList.add(vo);
			}
			return signList;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on the return path as well as after an exception, so the cursor is closed
			// either way.
			if(c!=null)c.close();
		}
		return null;
	}
	
	/**
	 * Overload that looks up one sign row by mark and status, filling only id and server id
	 * (position 13). Returns the first match, or null when none matches or the query fails.
	 */
	public SignVO findSginVO(Long markID, String status) {
		String sql = "select * from t_sign where markID = "+markID +" and signStatus = '"+status+"'";
		Cursor c = null;
		try {
			c = mdb.rawQuery(sql, null);
			while (c.moveToNext()) {
				SignVO vo = new SignVO();
				vo.setId(c.getLong(0));
				vo.setServerID(c.getLong(13));
				// The loop body returns on its first pass, so the loop acts as a check on the
				// first row only.
				return vo;
			}
			
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null)
				c.close();
		}
		return null;
	}
	
	/**
	 * True when at least one sign row has this mark and status; false when none does or the query
	 * throws.
	 */
	public boolean checkSign(Long markID,String status){
		String sql = "select * from t_sign where markID = "+markID +" and signStatus = '"+status+"'";
		Cursor c = null;
		try{
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
		}
		return false;
	}
	
	/**
	 * Sets read_status of one message by local id; updateIMessageResdStatus below does the same
	 * for re_se_status.
	 */
	public void updateIMessageReadStatus(Long imID,String status){
		StringBuffer sql = new StringBuffer("UPDATE t_imessage set ");
		sql.append("read_status = '").append(status).append("'");
		sql.append(" where id = ").append(imID);
		mdb.execSQL(sql.toString());
	}
	
	public void updateIMessageResdStatus(Long imID,String status){
		StringBuffer sql = new StringBuffer("UPDATE t_imessage set ");
		sql.append("re_se_status = '").append(status).append("'");
		sql.append(" where id = ").append(imID);
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Inserts one message and returns its new local row id, or 0 when the id cannot be read back.
	 * Only content is passed through esc; terminal id, group id and length are appended bare.
	 */
	public Long saveIMessage(IMessageVO vo){
		Long id = 0l;
		StringBuffer sql = new StringBuffer("INSERT INTO t_imessage ");
		sql.append("(msg_type,ctime,read_status,terminal_id,re_se_type,re_se_status,group_id,content,a_length) VALUES (");
		sql.append("'").append(vo.getMsgType()).append("',");
		sql.append("'").append(vo.getCtime()).append("',");
		sql.append("'").append(vo.getReadStatus()).append("',");
		sql.append(vo.getTerminalID()).append(",");
		sql.append("'").append(vo.getReseType()).append("',");
		sql.append("'").append(vo.getReseStatus()).append("',");
		sql.append(vo.getGroupID()).append(",");
		sql.append("'").append(esc(vo.getContent())).append("',");
		sql.append(vo.getLength()).append(")");
		mdb.execSQL(sql.toString());
		// LAST_INSERT_ROWID is tracked per connection, so running it right after the insert on the
		// same mdb yields this row's id. Another insert on the connection in between would change
		// the result.
		Cursor cursor = mdb.rawQuery("select LAST_INSERT_ROWID()", null);
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return id;
	}

	/*--常规事件抛送表--*/
	public void saveMevent(MeventVO vo) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_mobile_event ");
		sql.append("(type,content,createtime) VALUES (");
		sql.append("'").append(vo.getType()).append("',");
		sql.append("'").append(vo.getContent()).append("',");
		sql.append("'").append(vo.getTime()).append("');");
		mdb.execSQL(sql.toString());
	}
	
	/*--抛送报警表--*/
	public void saveAlarm(String type,String address,String area,Double lng,Double lat,String createtime,Long terminalId,String terminalName) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_alarm ");
		sql.append("(paling_type,address,lng,lat,paling_area,createtime,terminal_id,terminal_name) VALUES (");
		sql.append("'").append(type).append("',");
		sql.append("'").append(address).append("',");
		sql.append(lng).append(",");
		sql.append(lat).append(",");
		sql.append("'").append(area).append("',");
		sql.append("'").append(createtime).append("',");
		sql.append(terminalId).append(",");
		sql.append("'").append(terminalName).append("');");
		mdb.execSQL(sql.toString());
	}	
	
	/**
	 * The column list leaves out signOutTime, which updateSignout fills later. getLengh is stored
	 * in logLengh, and findSginVO reads the length back from position 10. Mark lng/lat, visit id
	 * and server id are appended without quotes.
	 */
	public void saveSign(SignVO vo){
		StringBuffer sql = new StringBuffer("INSERT INTO t_sign ");
		sql.append("(signInTime,signStatus,markID,markName,markLng,markLat,markAddress,markType,logLengh,markImg,visitID,server_id) VALUES (");
		sql.append("'").append(vo.getSignInTime()).append("',");
		sql.append("'").append(vo.getSignStatus()).append("',");
		sql.append(vo.getMarkID()).append(",");
		sql.append("'").append(vo.getMarkName()).append("',");
		sql.append(vo.getMarkLng()).append(",");
		sql.append(vo.getMarkLat()).append(",");
		sql.append("'").append(vo.getMarkAddress()).append("',");
		sql.append("'").append(vo.getMarkType()).append("',");
		sql.append("'").append(vo.getLengh()).append("',");
		sql.append("'").append(vo.getMarkImg()).append("',");
		sql.append(vo.getVisitID()).append(",").append(vo.getServerID()).append(");");
		mdb.execSQL(sql.toString());		
	}	

	public void delSign(Long id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");

		String sql = "delete from t_sign where id=" + id;
		mdb.execSQL(sql);

	}	
	
	/**
	 * Adds one stop to a visit, with visitID and customId bare and the times and name quoted.
	 * findVisitCount counts these rows per customer, and updateVisitPOI later rewrites one time
	 * column.
	 */
	public void saveVisitMark(VisitMarkVO vo){
		StringBuffer sql = new StringBuffer("INSERT INTO t_visit_poi ");
		sql.append("(visit_id,custom_id,sign_in_time,sign_out_time,custom_name) VALUES (");
		sql.append(vo.getVisitID()).append(",");
		sql.append(vo.getCustomId()).append(",");
		sql.append("'").append(vo.getSignInTime()).append("',");
		sql.append("'").append(vo.getSignOutTime()).append("',");
		sql.append("'").append(vo.getCustomName()).append("'");
		sql.append(");");
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Matches the local id; updateVisitByServerId below matches serverid_id instead.
	 */
	public void updateVisit(Long id,String status){
		StringBuffer sql = new StringBuffer("update t_visit set status = '");
		sql.append(status).append("' where id = ").append(id);
		mdb.execSQL(sql.toString());
	}
	
	public void updateVisitByServerId(Long id,String status){
		StringBuffer sql = new StringBuffer("update t_visit set status = '");
		sql.append(status).append("' where serverid_id = ").append(id);
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Records who handled the visit and when, along with the new status, for the visit with this
	 * server id.
	 */
	public void updateVisitHandle(Long serverId,String status,String handlerName,String handlerTime){
		StringBuffer sql = new StringBuffer("update t_visit set status = '");
		sql.append(status).append("',handler_name = '").append(handlerName).append("',handler_time='").append(handlerTime);
		sql.append("' where serverid_id = ").append(serverId);
		System.out.println("-------------SQL语句是:"+sql.toString());
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * lng, lat and accuracy are written bare; address, location type and time are quoted.
	 */
	public void saveTerminalLocus(TerminalLocusVO vo){
		StringBuffer sql = new StringBuffer("INSERT INTO t_terminal_locus ");
		sql.append("(lng,lat,address,loc_type,createtime,accuracy) VALUES (");
		sql.append(vo.getLng()).append(",");
		sql.append(vo.getLat()).append(",");
		sql.append("'").append(vo.getAddress()).append("',");
		sql.append("'").append(vo.getLocType()).append("',");
		sql.append("'").append(vo.getCreatetime()).append("',");
		sql.append(vo.getAccuracy()).append(")");
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Returns all location rows, newest first by createtime text, so the first row is the most
	 * recent. There is no limit, so the cursor spans the whole table; caller closes it.
	 */
	public Cursor findLastLoscus(){
		String sql = "select * from t_terminal_locus order by createtime desc";
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * Inserts one visit and returns its local row id via LAST_INSERT_ROWID on the same connection,
	 * or 0 if it cannot be read. serverID is the only bare value.
	 */
	public Long saveVisit(VisitVO vo){
		Long id = 0l;
		StringBuffer sql = new StringBuffer("INSERT INTO t_visit ");
		sql.append("(serverid_id,visit_content,create_time,start_time,over_time,create_user,status,handler_name,handler_time,visit_type) VALUES (");
		sql.append(vo.getServerID()).append(",");
		sql.append("'").append(vo.getContent()).append("',");
		sql.append("'").append(vo.getCreateTime()).append("',");
		sql.append("'").append(vo.getStartTime()).append("',");
		sql.append("'").append(vo.getOverTime()).append("',");
		sql.append("'").append(vo.getCreateUser()).append("',");
		sql.append("'").append(vo.getStatus()).append("',");
		sql.append("'").append(vo.getHandlerName()).append("',");
		sql.append("'").append(vo.getHandlerTime()).append("',");
		sql.append("'").append(vo.getType()).append("');");
		mdb.execSQL(sql.toString());
		Cursor cursor = mdb.rawQuery("select LAST_INSERT_ROWID()", null);
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return id;
	}

	public void delVisit(Long id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");

		String sql = "delete from t_visit where id=" + id;
		mdb.execSQL(sql);

	}	
	
	/**
	 * Terminal id and server id are bare numbers; every other value is quoted text.
	 */
	public void saveApply(ApplyVO vo){
		StringBuffer sql = new StringBuffer("INSERT INTO t_apply ");
		sql.append("(content,createtime,terminal_id,terminal_name,handle_status,server_id,apply_type,user_type) VALUES (");
		sql.append("'").append(vo.getContent()).append("',");
		sql.append("'").append(vo.getCreatetime()).append("',");
		sql.append(vo.getTerminalId()).append(",");
		sql.append("'").append(vo.getTerminalName()).append("',");
		sql.append("'").append(vo.getHandleStatus()).append("',");
		sql.append(vo.getServerId()).append(",");
		sql.append("'").append(vo.getApplyType()).append("',");
		sql.append("'").append(vo.getUserType()).append("');");
		mdb.execSQL(sql.toString());
	}	

	/**
	 * Fills the handling fields of the request with this server id; handleId goes in as a bare
	 * number.
	 */
	public void updateApplyHandle(String handleName,Long handleId,String handleContent,String handleTime,String handleStatus,Long serverID){
		StringBuffer sql = new StringBuffer("UPDATE t_apply set ");
		sql.append("handler_name = '").append(handleName).append("', ");
		sql.append("handler_id = ").append(handleId).append(", ");
		sql.append("handlecontent = '").append(handleContent).append("', ");
		sql.append("handletime = '").append(handleTime).append("',");
		sql.append("handle_status = '").append(handleStatus).append("'");
		sql.append(" where server_id = ").append(serverID);		
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Stores the remark text and sets o_status to Y, the same flag finishWorkTask sets without a
	 * remark.
	 */
	public void updateWorkTaskById(Long taskId,String content){
		StringBuffer sql = new StringBuffer("UPDATE t_work_task set ");
		sql.append("remark = '").append(content).append("',");
		sql.append("o_status = '").append("Y").append("'");
		sql.append(" where task_id = ").append(taskId);	
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * lng and lat are appended bare after empty-string prefixes that add nothing; the server id is
	 * bare too.
	 */
	public void saveAttendance(AttendanceVO vo){
		StringBuffer sql = new StringBuffer("INSERT INTO t_attendance ");
		sql.append("(lng,lat,createtime,address,server_id) VALUES (");
		sql.append("").append(vo.getLng()).append(",");
		sql.append("").append(vo.getLat()).append(",");
		sql.append("'").append(vo.getTime()).append("',");
		sql.append("'").append(vo.getAddress()).append("',");
		sql.append(vo.getServerID()).append(");");
		mdb.execSQL(sql.toString());
	}	

	public void delAttendance(Long id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");

		String sql = "delete from t_attendance where id=" + id;
		mdb.execSQL(sql);

	}	
	
	/**
	 * type, content and time are quoted; the server id is bare.
	 */
	public void saveWorklog(WorkLogVO worklog){
		StringBuffer sql = new StringBuffer("INSERT INTO t_work_log ");
		sql.append("(type,content,createtime,server_id) VALUES (");
		sql.append("'").append(worklog.getType()).append("',");
		sql.append("'").append(worklog.getContent()).append("',");
		sql.append("'").append(worklog.getCreatetime()).append("',");
		sql.append(worklog.getServerId()).append(");");
		mdb.execSQL(sql.toString());
	}
	
	public void delWorklog(Long id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");

		String sql = "delete from t_work_log where id=" + id;
		mdb.execSQL(sql);

	}	
	
	/**
	 * Sets server_id on every work log whose content equals the given text, so two logs with the
	 * same text both receive this id.
	 */
	public void updateWorklog(String createtime,Long serverid,String content){
		StringBuffer sql = new StringBuffer("UPDATE t_work_log set ");
		sql.append(" server_id=").append(serverid);
		sql.append(" where content='").append(content).append("'");
		System.out.println(sql.toString());
		mdb.execSQL(sql.toString());
	}
	/**
	 * Also matches by exact content, updating the user on every message with that text.
	 */
	public void updateWorklogMessage(Long user_id,String user_name,String content){
		StringBuffer sql = new StringBuffer("UPDATE t_worklog_message set ");
		sql.append("user_id=").append(user_id);
		sql.append(", user_name='").append(user_name).append("'");
		sql.append(" where content='").append(content).append("'");
		System.out.println(sql.toString());
		mdb.execSQL(sql.toString());
	}	
	/**
	 * status, content, time, title and creator are quoted; the server id is bare.
	 */
	public void saveNotify(NotifyVO notify){
		StringBuffer sql = new StringBuffer("INSERT INTO t_notify ");
		sql.append("(status,content,createtime,title,createuser,server_id) VALUES (");
		sql.append("'").append(notify.getStatus()).append("',");
		sql.append("'").append(notify.getContent()).append("',");
		sql.append("'").append(notify.getCreatetime()).append("',");
		sql.append("'").append(notify.getTitle()).append("',");
		sql.append("'").append(notify.getCreateUser()).append("',");
		sql.append(notify.getServerId()).append(");");
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * id is matched against server_id, not the local row id. Name and content go through esc.
	 * handlerId is appended without quotes, so SQL reads it as a number, or as NULL when it is
	 * null.
	 */
	public void updateWorkLogMessageByID(
			Long id,
			String handlerName,
			String handlerId,
			String handleContent,
			String handleTime)
	{
		StringBuffer sql = new StringBuffer("UPDATE t_worklog_message set ");
		sql.append("handler_name = '").append(esc(handlerName)).append("', ");
		sql.append("handler_id = ").append(handlerId).append(", ");
		sql.append("handlecontent = '").append(esc(handleContent)).append("', ");
		sql.append("handletime = '").append(handleTime).append("'");
		sql.append(" where server_id = ").append(id);
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Upsert keyed on the local id: a non-null id updates that row, and a null id inserts a new
	 * one.
	 */
	public void saveWorklogMessage(WorkLogVO vo){
		if(vo.getId()!=null){
			StringBuffer sql = new StringBuffer("UPDATE t_worklog_message set ");
			sql.append("type = '").append(vo.getType()).append("', ");
			sql.append("content = '").append(esc(vo.getContent())).append("', ");
			sql.append("createtime = '").append(vo.getCreatetime()).append("', ");
			// Null handler fields are left out of the SET list, so an update keeps whatever
			// handler values the row already has.
			if(vo.getHandlerName()!=null) sql.append("handler_name = '").append(esc(vo.getHandlerName())).append("', ");
			if(vo.getHandlerId()!=null) sql.append("handler_id = ").append(vo.getHandlerId()).append(", ");
			if(vo.getHandleContent()!=null) sql.append("handlecontent = '").append(esc(vo.getHandleContent())).append("', ");
			if(vo.getHandletime()!=null)sql.append("handletime = '").append(vo.getHandletime()).append("', ");
			sql.append("user_id = ").append(vo.getUserId()).append(", ");
			sql.append("user_name = '").append(esc(vo.getUserName())).append("', ");
			sql.append("msg_type = '").append(vo.getMsgType()).append("', ");
			sql.append("server_id = ").append(vo.getServerId()).append(", ");
			// view_status is the last assignment before WHERE, so it ends with a space rather than
			// a comma.
			sql.append("view_status = '").append(vo.getViewStatus()).append("' ");
			sql.append(" where id = ").append(vo.getId());
			mdb.execSQL(sql.toString());
		}else{
			StringBuffer sql = new StringBuffer("INSERT INTO t_worklog_message ");
			sql.append("(type,content,createtime");
			// Each optional column is added only under the same null test used for its value
			// below, and in the same order, so the column list and the VALUES list stay aligned.
			// Example: with only handlerName and handletime set, the columns are type, content,
			// createtime, handler_name, handletime, user_id, user_name, msg_type, server_id,
			// view_status, and the values follow that order.
			if(vo.getHandlerName()!=null) sql.append(",handler_name");
			if(vo.getHandlerId()!=null) sql.append(",handler_id");
			if(vo.getHandleContent()!=null) sql.append(",handlecontent");
			if(vo.getHandletime()!=null)sql.append(",handletime");
			sql.append(",user_id,user_name,msg_type,server_id,view_status) VALUES (");
			sql.append("'").append(vo.getType()).append("',");
			sql.append("'").append(esc(vo.getContent())).append("',");
			sql.append("'").append(vo.getCreatetime()).append("',");
			if(vo.getHandlerName()!=null)sql.append("'").append(esc(vo.getHandlerName())).append("',");
			if(vo.getHandlerId()!=null)sql.append(vo.getHandlerId()).append(",");
			if(vo.getHandleContent()!=null) sql.append("'").append(esc(vo.getHandleContent())).append("',");
			if(vo.getHandletime()!=null) sql.append("'").append(vo.getHandletime()).append("',");
			sql.append(vo.getUserId()).append(",");
			sql.append("'").append(esc(vo.getUserName())).append("',");
			sql.append("'").append(vo.getMsgType()).append("',");
			sql.append(vo.getServerId()).append(",");
			sql.append("'").append(vo.getViewStatus()).append("');");
			mdb.execSQL(sql.toString());
		}
	}
	
	/**
	 * Upsert keyed on the local id like saveWorklogMessage; every value, including the numeric
	 * ids, is written as quoted text.
	 */
	public void saveVisitMessage(VisitMessageVO vo){
		if(vo.getId()!=null){
			StringBuffer sql = new StringBuffer("UPDATE t_visit_message set ");
			sql.append("serverid_id = '").append(vo.getServerID()).append("', ");
			sql.append("visit_content = '").append(vo.getContent()).append("', ");
			sql.append("create_time = '").append(vo.getCreatetime()).append("', ");
			sql.append("terminal_id = '").append(vo.getTerminalID()).append("', ");
			sql.append("custom_id = '").append(vo.getCustomID()).append("'");
			sql.append(" where id = ").append(vo.getId());
			mdb.execSQL(sql.toString());
		}else{
			StringBuffer sql = new StringBuffer("INSERT INTO t_visit_message ");
			sql.append("(serverid_id,visit_content,create_time,terminal_id,custom_id) VALUES (");
			sql.append("'").append(vo.getServerID()).append("',");
			sql.append("'").append(vo.getContent()).append("',");
			sql.append("'").append(vo.getCreatetime()).append("',");
			sql.append("'").append(vo.getTerminalID()).append("',");
			sql.append("'").append(vo.getCustomID()).append("');");
			mdb.execSQL(sql.toString());
		}
	}
	
	/**
	 * The status argument is matched against visit_type, not the status column.
	 */
	public Cursor findVisitList(int size,String status){
		String sql="select * from t_visit where visit_type = '"+status+"' order by create_time desc limit 0,"+size;
		System.out.println("-------------执行的SQL语句是:"+sql);
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * Only messages whose view_status is V, newest first, at most size; caller closes the cursor.
	 */
	public Cursor findWorklogMessageList(int size){
		String sql="select * from t_worklog_message where view_status = 'V' order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}
	
	public Cursor findVisitMessageList(int size){
		String sql="select * from t_visit_message order by create_time desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}
	
	public Cursor findNotifyMessageList(int size){
		String sql="select * from t_notify order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * id is a server id, and the newest matching row by createtime is taken. Positions 1 to 12
	 * follow the order of saveWorklogMessage's full column list, with 0 as the local id. Returns
	 * null when no row matches or on failure.
	 */
	public WorkLogVO findWorklogMessageByID(Long id){
		Cursor c = null;
		try{
			String sql = "select * from t_worklog_message where server_id = "+id +" order by createtime desc limit 0,1";
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()){
				WorkLogVO vo = new WorkLogVO();
				vo.setId(c.getLong(0));
				vo.setType(c.getString(1));
				vo.setContent(c.getString(2));
				vo.setCreatetime(c.getString(3));
				vo.setHandlerName(c.getString(4));
				vo.setHandlerId(c.getString(5));
				vo.setHandleContent(c.getString(6));
				vo.setHandletime(c.getString(7));
				vo.setUserId(c.getLong(8));
				vo.setUserName(c.getString(9));
				vo.setMsgType(c.getString(10));
				vo.setServerId(c.getLong(11));
				vo.setViewStatus(c.getString(12));
				return vo;
			}
			return null;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
		}
		return null;
	}
	/**
	 * Looks up by serverid_id, newest by create_time. Positions 1 to 5 follow saveVisitMessage's
	 * column order, with 0 as the local id.
	 */
	public VisitMessageVO findVisitMessageByID(Long id){
		Cursor c = null;
		try{
			String sql = "select * from t_visit_message where serverid_id = "+id +" order by create_time desc limit 0,1";
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()){
				VisitMessageVO vo = new VisitMessageVO();
				vo.setId(c.getLong(0));
				vo.setServerID(c.getLong(1));
				vo.setContent(c.getString(2));
				vo.setCreatetime(c.getString(3));
				vo.setTerminalID(c.getLong(4));
				vo.setCustomID(c.getLong(5));
				return vo;
			}
			return null;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
		}
		return null;
	}	
	
	public void saveMyProfile(MyProfileVO myprofile) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_my_profile");
		sql.append("'").append(myprofile.getName()).append("',");
		sql.append("'").append(myprofile.getSex()).append("',");
		sql.append("'").append(myprofile.getArea()).append("',");
		sql.append("'").append(myprofile.getHeadImage()).append("',");
		sql.append("'").append(myprofile.getServerId()).append(");");
		mdb.execSQL(sql.toString());	
	}
	
	/**
	 * Uses the helper's readable database rather than mdb. count(*) always yields one row, so the
	 * else branch only guards an empty cursor.
	 */
	public int getpromaryCount(){
		int count = 0;
		String sql = "select count(*) from t_promary";
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
		if(cursor.moveToNext()){
			count = cursor.getInt(0);
			cursor.close();
		}else{
			cursor.close();
		}
		return count;
	}

	/**
	 * Writes through dbHelper rather than mdb, using the caller's id as the row id.
	 */
	public void savePromary(PromaryVO vo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuffer sql = new StringBuffer("INSERT INTO t_promary ");
		sql.append("(id,promary_name) VALUES (");
		sql.append(vo.getId()).append(",");
		sql.append("'").append(vo.getName()).append("');");
		db.execSQL(sql.toString());
		
	}
	
	/**
	 * pro_id links the city to a province id, the key findCity filters by.
	 */
	public void saveCity(CityVO vo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuffer sql = new StringBuffer("INSERT INTO t_city ");
		sql.append("(id,city_name,pro_id) VALUES (");
		sql.append(vo.getId()).append(",");
		sql.append("'").append(vo.getName()).append("',");
		sql.append(vo.getProId()).append(");");
		db.execSQL(sql.toString());
		
	}
	
	/**
	 * Cities of one province, mapped from positions 0 id, 1 name and 2 pro_id. If the query or
	 * mapping throws, the list is returned with whatever rows were added before the failure.
	 */
	public List<CityVO> findCity(Long proid){
		List<CityVO> contactsList = new ArrayList<CityVO>();
		try{
			String sql = "select * from t_city where pro_id = "+proid;
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			while(cursor.moveToNext()){
				CityVO vo = new CityVO();
				vo.setId(cursor.getLong(0));
				vo.setName(cursor.getString(1));
				vo.setProId(cursor.getLong(2));
				contactsList.add(vo);
			}
			cursor.close();
			return contactsList;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return contactsList;	
	}	
	
	/**
	 * All provinces from positions 0 id and 1 name; on failure the partly filled list is returned.
	 */
	public List<PromaryVO> findPromaryAll(){
		List<PromaryVO> contactsList = new ArrayList<PromaryVO>();
		try{
			String sql = "select * from t_promary";
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			while(cursor.moveToNext()){
				PromaryVO vo = new PromaryVO();
				vo.setId(cursor.getLong(0));
				vo.setName(cursor.getString(1));
				contactsList.add(vo);
			}
			cursor.close();
			return contactsList;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return contactsList;	
	}	
	
	/**
	 * Sets the group's preview text. Exceptions are printed and swallowed, so the caller gets no
	 * signal when the update fails.
	 */
	public void updateMessageGroupByID(String lastContent,Long id){
		try{
			StringBuffer sql = new StringBuffer("UPDATE t_message_group ");
			sql.append("set last_content = '").append(lastContent).append("' where id = ").append(id);
			mdb.execSQL(sql.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the unread count only when both id and type match; failures are printed, not thrown.
	 */
	public void updateMessageGroupNoread(int noread,Long id,String type){
		try{
			StringBuffer sql = new StringBuffer("UPDATE t_message_group ");
			sql.append("set noread = ").append(noread).append(" where id = ").append(id);
			sql.append(" and type = '").append(type).append("'");
			mdb.execSQL(sql.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * serverId is a comma-separated list, so several notifications change at once, e.g. 4,9
	 * updates both.
	 */
	public void updateNotifyStatus(String status,String serverId){
		try{
			StringBuffer sql = new StringBuffer("UPDATE t_notify ");
			sql.append("set status = '").append(status).append("' where server_id in (").append(serverId).append(")");
			mdb.execSQL(sql.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Claims a task by setting i_status to Y and storing the claim time, matched by task_id.
	 */
	public void startWorkTask(Long taskId,String claimtime){
		try{
			StringBuffer sql = new StringBuffer("UPDATE t_work_task ");
			sql.append("set i_status = '").append("Y").append("', ");
			sql.append("claim_time = '").append(claimtime);
			sql.append("' where task_id = ").append(taskId);
			System.out.println("认领任务sql "+sql.toString());
			mdb.execSQL(sql.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the task finished through o_status alone, leaving remark and claim time as they are.
	 */
	public void finishWorkTask(Long taskId){
		try{
			StringBuffer sql = new StringBuffer("UPDATE t_work_task ");
			sql.append("set o_status = '").append("Y").append("' where task_id = ").append(taskId);
			mdb.execSQL(sql.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every value, task id included, goes in as quoted text.
	 */
	public void saveTask(WorkTaskVO vo){
		StringBuffer sql = new StringBuffer("INSERT INTO t_work_task ");
		sql.append("(task_id,i_status,o_status,title,content,createtime,dleve,odate,oplan,remark,createuser,claim_time) VALUES (");
		sql.append("'").append(vo.getTaskId()).append("',");
		sql.append("'").append(vo.getI_status()).append("',");
		sql.append("'").append(vo.getO_status()).append("',");
		sql.append("'").append(vo.getTitle()).append("',");
		sql.append("'").append(vo.getContent()).append("',");
		sql.append("'").append(vo.getCreatetime()).append("',");
		sql.append("'").append(vo.getDleve()).append("',");
		sql.append("'").append(vo.getOdate()).append("',");
		sql.append("'").append(vo.getOplan()).append("',");
		sql.append("'").append(vo.getRemark()).append("',");
		sql.append("'").append(vo.getCreateuser()).append("',");
		sql.append("'").append(vo.getClaimtime()).append("');");
		mdb.execSQL(sql.toString());
	}
	
	/**
	 * Upsert keyed on the group's id. With an id, the row is overwritten in full; without one, a
	 * row is inserted and the new id from LAST_INSERT_ROWID is set on m. Returns the same object
	 * either way.
	 */
	public MessageGroup saveMessageGroup(MessageGroup m){
		if(m.getId()!=null){
			StringBuffer sql = new StringBuffer("UPDATE t_message_group ");
			sql.append("set type = '").append(m.getType()).append("', ");
			sql.append("last_content = '").append(m.getLastContent()).append("', ");
			sql.append("createtime = '").append(m.getCreatetime()).append("', ");
			sql.append("key = '").append(m.getKey()).append("', ");
			sql.append("noread = ").append(m.getNoread()).append(" where id = ").append(m.getId());
			mdb.execSQL(sql.toString());
		}else{
			StringBuffer sql = new StringBuffer("INSERT INTO t_message_group ");
			sql.append("(type,last_content,createtime,key,noread) VALUES (");
			sql.append("'").append(m.getType()).append("',");
			sql.append("'").append(m.getLastContent()).append("',");
			sql.append("'").append(m.getCreatetime()).append("',");
			sql.append("'").append(m.getKey()).append("',");
			sql.append(m.getNoread()).append(");");
			mdb.execSQL(sql.toString());
			Cursor cursor = mdb.rawQuery("select LAST_INSERT_ROWID()", null);
			try {
				if (cursor.moveToFirst()) {
					// m gets the new id only when the read-back row exists; otherwise its id stays
					// null.
					m.setId(cursor.getLong(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return m;
	}
	
	/**
	 * Columns map by position: 0 id, 1 type, 2 last content, 3 time, 4 key, 5 unread count, the
	 * order saveMessageGroup writes. Returns null when no row matches or on failure.
	 */
	public MessageGroup findMessageGroupByID(Long id){
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer("select * from t_message_group where id = ").append(id);
			cursor = mdb.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				MessageGroup group = new MessageGroup();
				group.setId(cursor.getLong(0));
				group.setType(cursor.getString(1));
				group.setLastContent(cursor.getString(2));
				group.setCreatetime(cursor.getString(3));
				group.setKey(cursor.getString(4));
				group.setNoread(cursor.getInt(5));
				return group;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}finally { 
			if (cursor != null) cursor.close();
		}
		return null;
	}
	
	/**
	 * Returns the first group with this key, or null when none has it or the query fails.
	 */
	public MessageGroup checkMessageGroupByKEY(String key){
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer("select * from t_message_group where key = '");
			sql.append(key).append("'");
			cursor = mdb.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				MessageGroup group = new MessageGroup();
				group.setId(cursor.getLong(0));
				group.setType(cursor.getString(1));
				group.setLastContent(cursor.getString(2));
				group.setCreatetime(cursor.getString(3));
				group.setKey(cursor.getString(4));
				group.setNoread(cursor.getInt(5));
				return group;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}finally { 
			if (cursor != null) cursor.close();
		}
		return null;
	}
	
	/**
	 * Same mapping keyed by type; when several groups share a type, only the first row SQLite
	 * returns is used.
	 */
	public MessageGroup checkMessageGroup(String type){
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer("select * from t_message_group where type = '");
			sql.append(type).append("'");
			cursor = mdb.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				MessageGroup group = new MessageGroup();
				group.setId(cursor.getLong(0));
				group.setType(cursor.getString(1));
				group.setLastContent(cursor.getString(2));
				group.setCreatetime(cursor.getString(3));
				group.setKey(cursor.getString(4));
				group.setNoread(cursor.getInt(5));
				return group;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}finally { 
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Newest work logs first by createtime, at most size rows; caller closes the cursor.
	 */
	public Cursor findWorklogList(int size) {
		String sql="select * from t_work_log order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}

	/**
	 * Newest alarms first, capped at size rows; caller closes the cursor.
	 */
	public Cursor findAlarmList(int size) {
		String sql="select * from t_alarm order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * Newest attendance records first, capped at size rows; caller closes the cursor.
	 */
	public Cursor findAttendanceList(int size) {
		String sql="select * from t_attendance order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}	

	/**
	 * Message groups newest first by createtime, at most size; caller closes the cursor.
	 */
	public Cursor findMessagegroupList(int size) {
		String sql="select * from t_message_group order by createtime desc limit 0,"+size;
		return mdb.rawQuery(sql, null);
	}

	public void delMessagegroupList(Long id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");

		String sql = "delete from t_message_group where id=" + id;
		mdb.execSQL(sql);
		
	}

	/**
	 * All seven values go in as quoted text, in the column order listed.
	 */
	public void saveContact(MobileTerminalVO moble) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_mobile_terminal ");
		sql.append("(serverid,terminal_name,nicke,topimg,mobile,autograph,namePinyin) VALUES (");
		sql.append("'").append(moble.getServerID()).append("',");
		sql.append("'").append(moble.getTerminal_name()).append("',");
		sql.append("'").append(moble.getNicke()).append("',");
		sql.append("'").append(moble.getTopimg()).append("',");
		sql.append("'").append(moble.getMobile()).append("',");
		sql.append("'").append(moble.getAutograph()).append("',");
		sql.append("'").append(moble.getNamePinyin()).append("');");
		mdb.execSQL(sql.toString());
		
	}
	
	/**
	 * Distance, location type, source and time go through toString() first, so a null in any of
	 * them throws NullPointerException before the insert. A null in any other field is stored as
	 * the text null.
	 */
	public void saveLocus(LocusTerminalVO moble) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_locus_terminal ");
		sql.append("(serverid,terminal_name,nicke,topimg,mobile,autograph,namePinyin,imei,lng,lat,address,distance,locType,locSource,time) VALUES (");
		sql.append("'").append(moble.getServerID()).append("',");
		sql.append("'").append(moble.getTerminal_name()).append("',");
		sql.append("'").append(moble.getNicke()).append("',");
		sql.append("'").append(moble.getTopimg()).append("',");
		sql.append("'").append(moble.getMobile()).append("',");
		sql.append("'").append(moble.getAutograph()).append("',");
		sql.append("'").append(moble.getNamePinyin()).append("',");
		sql.append("'").append(moble.getImei()).append("',");
		sql.append("'").append(moble.getLng()).append("',");
		sql.append("'").append(moble.getLat()).append("',");
		sql.append("'").append(moble.getAddress()).append("',");
		sql.append("'").append(moble.getDistance().toString()).append("',");
		sql.append("'").append(moble.getLocType().toString()).append("',");
		sql.append("'").append(moble.getLocSource().toString()).append("',");
		sql.append("'").append(moble.getTime().toString()).append("');");
		mdb.execSQL(sql.toString());
		
	}
	
	/**
	 * id is a comma-separated list of server ids. The names at position 2 are joined with commas
	 * and the trailing comma is removed, e.g. rows A and B give A,B. Returns null when no row
	 * matches or on failure.
	 */
	public String findContactNameByID(String id){
		String sql = "select * from t_mobile_terminal where serverid in ("+id+")";
		Cursor c = null;
		StringBuffer names = new StringBuffer();
		try{
			c = mdb.rawQuery(sql, null);
			while(c.moveToNext()){
				names.append(c.getString(2)).append(",");
			}
			// lastIndexOf is -1 only when no row was appended, since every name is followed by a
			// comma.
			if(names.lastIndexOf(",")>-1){
				String result = names.substring(0, names.lastIndexOf(","));
				return result;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
		}
		return null;
	}
	
	/**
	 * Fills the caller's list instead of returning one. The pattern is bound as an argument and
	 * wrapped in %, so a row matches when its name, pinyin or mobile contains param. Any % or _
	 * inside param still act as LIKE wildcards.
	 */
	public void findContactByParam(List<MobileTerminalVO> contactList,String param){
		String sql = "select * from t_mobile_terminal where terminal_name like ? or namePinyin like ? or mobile like ?";
		String like = "%"+param+"%";
		Cursor c = null;
		try{
			c = mdb.rawQuery(sql, new String[]{like, like, like});
			// Cleared only after rawQuery succeeds, so a query that fails to run leaves the old
			// contents. A failure while reading rows leaves the list partly filled.
			contactList.clear();
			while(c.moveToNext()){
				MobileTerminalVO vo = new MobileTerminalVO();
				vo.setTerminal_name(c.getString(2));
				vo.setServerID(c.getLong(1));
				vo.setTopimg(c.getString(4));
				vo.setMobile(c.getString(5));
				vo.setAutograph(c.getString(7));
				vo.setNicke(c.getString(3));
				contactList.add(vo);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
		}
	}

	/**
	 * Same search but returns a new list and maps more columns, including 6 as last address and 8
	 * as pinyin. On failure the rows added so far are returned.
	 */
	public List<MobileTerminalVO> findContactByParam(String param) {
		String sql = "select * from t_mobile_terminal where terminal_name like ? or namePinyin like ? or mobile like ?";
		String like = "%"+param+"%";
		Cursor c = null;
		List<MobileTerminalVO> contactList = new ArrayList<MobileTerminalVO>();
		try{
			c = mdb.rawQuery(sql, new String[]{like, like, like});
			while(c.moveToNext()){
				MobileTerminalVO mobile = new MobileTerminalVO();
				mobile.setServerID(c.getLong(1));
				mobile.setTerminal_name(c.getString(2));
				mobile.setNicke(c.getString(3));
				mobile.setTopimg(c.getString(4));
				mobile.setMobile(c.getString(5));
				mobile.setLastaddress(c.getString(6));
				mobile.setAutograph(c.getString(7));
				mobile.setNamePinyin(c.getString(8));
				contactList.add(mobile);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
		}
		return contactList;
	}
	
	/**
	 * The whole contact table, with no ordering or limit; caller closes the cursor.
	 */
	public Cursor findContactList(int size) {
		String sql = "select * from t_mobile_terminal";
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * The whole locus table as filled by saveLocus; caller closes the cursor.
	 */
	public Cursor findLocusList(){
		String sql = "select * from t_locus_terminal";
		return mdb.rawQuery(sql, null);
	}

	/**
	 * ids is a comma-separated server id list, as in findContactNameByID.
	 */
	public Cursor findContactListByID(String ids) {
		String sql = "select * from t_mobile_terminal where serverid in ("+ids+")";
		return mdb.rawQuery(sql, null);
	}
	
	/**
	 * createtime is stamped here from the device clock as yyyy-MM-dd HH:mm:ss. Text order equals
	 * time order in that format, which findMarkList relies on when it sorts. Lat and log are
	 * stored as quoted text.
	 */
	public void saveMark(MarkVO mark) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createTime = sdf.format(new Date());
		StringBuffer sql = new StringBuffer("INSERT INTO t_mark ");
		sql.append("(serverid,mark_type,mark_name,mark_remark,mark_address,lat,log,mark_img_path,createtime) VALUES (");
		sql.append("'").append(mark.getServerid()).append("',");
		sql.append("'").append(mark.getMark_type()).append("',");
		sql.append("'").append(mark.getMark_name()).append("',");
		sql.append("'").append(mark.getMark_remark()).append("',");
		sql.append("'").append(mark.getMark_address()).append("',");
		sql.append("'").append(mark.getLat()).append("',");
		sql.append("'").append(mark.getLog()).append("',");
		sql.append("'").append(mark.getMark_img_path()).append("',");
		sql.append("'").append(createTime).append("');");
		mdb.execSQL(sql.toString());

	}
	
	public void delMark(int id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");

		String sql = "delete from t_mark where id=" + id;
		mdb.execSQL(sql);

	}

	/**
	 * Sorted by the createtime saveMark stamps, newest first; caller closes the cursor.
	 */
	public Cursor findMarkList(int size) {
		String sql = "select * from t_mark order by createtime desc";
		return mdb.rawQuery(sql, null);
	}

	/**
	 * Returns the first contact with this server id, mapped from positions 0 to 6, or null when
	 * none matches or on failure.
	 */
	public MobileTerminalVO findContactByID(Long terminalID) {
		String sql = "select * from t_mobile_terminal where serverid = "+terminalID;
		Cursor c = mdb.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				MobileTerminalVO vo = new MobileTerminalVO();
				vo.setId(c.getLong(0));
				vo.setServerID(c.getLong(1));
				vo.setTerminal_name(c.getString(2));
				vo.setNicke(c.getString(3));
				vo.setTopimg(c.getString(4));
				vo.setMobile(c.getString(5));
				vo.setLastaddress(c.getString(6));
				return vo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Positions 0 to 10 follow the t_clients columns created in findClientsById. SQLite column
	 * names are case-insensitive, so serverid matches serverId. Returns the first match or null.
	 */
	public ClientsVO findClientsByID(Long custom_id) {
		String sql = "select * from t_clients where serverid = "+custom_id;
		Cursor c = mdb.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				ClientsVO vo = new ClientsVO();
				vo.setId(c.getLong(0));
				vo.setName(c.getString(1));
				vo.setFixedTelephone(c.getString(2));
				vo.setWebsite(c.getString(3));
				vo.setAddress(c.getString(4));
				vo.setEmail(c.getString(5));
				vo.setCreatetime(c.getString(6));
				vo.setNamePy(c.getString(7));
				vo.setTelphone(c.getString(8));
				vo.setServerId(c.getLong(9));
				vo.setAreaId(c.getLong(10));
				return vo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	/**
	 * Empties the contact table; saveContact adds rows back one at a time.
	 */
	public void delContactList() {
		String sql = "delete from t_mobile_terminal";
		mdb.execSQL(sql);
		
	}
	
	/**
	 * Empties the locus table that saveLocus fills.
	 */
	public void delLocusList() {
		String sql = "delete from t_locus_terminal";
		mdb.execSQL(sql);
		
	}	

	/**
	 * Starts from where 1=1 so each optional filter can be added with a leading and. areaId is
	 * inlined and the keyword is bound. Example: keyWords shop and areaId 5 give ...and areaId=5
	 * and name like ? with the argument %shop%. A null areaId, or a null or empty keyword, drops
	 * that filter; caller closes the cursor.
	 */
	public Cursor findClientsList(String keyWords,Long areaId) {
		String sql = "select * from t_clients where 1=1 ";
		List<String> args = new ArrayList<String>();
		if(areaId!=null){
			sql = sql+" and areaId="+areaId;
		}
		if(keyWords!=null&&!keyWords.equals("")){
			sql = sql+" and name like ?";
			args.add("%"+keyWords+"%");
		}
		System.out.println(sql);
		return mdb.rawQuery(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * Creates t_clients if absent, so on a fresh database the query returns an empty cursor
	 * instead of failing.
	 */
	public Cursor findClientsById(Long id) {
		mdb.execSQL("create table if not exists t_clients " + "(id integer primary key autoincrement,"
				+ "name varchar(200)," + "fixedTelephone char(12),website char(200),address varchar(200),email char(200),"
				+ "createtime datatime," + "namePy varchar(10)," + "telphone varchar(30),serverId bigint,areaId bigint)");
		String sql = "select * from t_clients where serverId="+id;
		return mdb.rawQuery(sql, null);
	}

	/**
	 * Removes every client of one area in a single statement.
	 */
	public void delClientsList(Long areaId) {
		String sql = "delete from t_clients where areaId = "+areaId;
		mdb.execSQL(sql);
		
	}

	/**
	 * Deletes the client's visit records first, then the client row itself, both keyed by the
	 * server id.
	 */
	public void delClientsById(Long id) {
		delClientsVisitById(id);
		String sql = "delete from t_clients where serverId="+id;
		mdb.execSQL(sql);
	}

	/**
	 * Creates the table if missing, so the delete still runs on a database where t_custom_visit
	 * was never made or was dropped by delCustomVisitList.
	 */
	public void delClientsVisitById(Long id) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");
		String sql = "delete from t_custom_visit where custom_id="+id;
		mdb.execSQL(sql);
	}
	
	/**
	 * True when a client with this server id exists. The close sits in its own try, so a failure
	 * there is printed rather than thrown.
	 */
	public boolean checkCustom(Long customId) throws SQLException {
		StringBuffer sql = new StringBuffer("select * from t_clients where serverId = ");
		sql.append(customId);
		Cursor c = mdb.rawQuery(sql.toString(), null);
		try {
			if (c.moveToNext()) {
				return true;
			} else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Inserts a client and returns its local row id, or 0 if it cannot be read back. serverId is
	 * quoted, but the bigint column's integer affinity stores numeric text as an integer. areaId
	 * is not written here.
	 */
	public Long saveCustom(ClientsVO vo) throws SQLException {
		Long id = 0l;
		StringBuffer sql = new StringBuffer("INSERT INTO t_clients ");
		sql.append("(name,fixedTelephone,website,address,email,createtime,namePy,telphone,serverId) VALUES (");
		sql.append("'").append(esc(vo.getName())).append("',");
		sql.append("'").append(vo.getFixedTelephone()).append("',");
		sql.append("'").append(vo.getWebsite()).append("',");
		sql.append("'").append(esc(vo.getAddress())).append("',");
		sql.append("'").append(vo.getEmail()).append("',");
		sql.append("'").append(vo.getCreatetime()).append("',");
		sql.append("'").append(vo.getNamePy()).append("',");
		sql.append("'").append(vo.getTelphone()).append("',");
		sql.append("'").append(vo.getServerId()).append("');");
		mdb.execSQL(sql.toString());
		Cursor cursor = mdb.rawQuery("select LAST_INSERT_ROWID()", null);
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)cursor.close();
		}
		return id;
	}

	/**
	 * Overwrites every field listed for the client whose serverId equals the quoted id; integer
	 * affinity makes the quoted number compare equal to the stored integer. areaId is left
	 * unchanged.
	 */
	public void updateClients(ClientsVO vo) throws SQLException {
		StringBuffer sql = new StringBuffer("update t_clients set ");
		sql.append("name='").append(esc(vo.getName())).append("',");
		sql.append("fixedTelephone='").append(vo.getFixedTelephone()).append("',");
		sql.append("website='").append(vo.getWebsite()).append("',");
		sql.append("address='").append(esc(vo.getAddress())).append("',");
		sql.append("email='").append(vo.getEmail()).append("',");
		sql.append("createtime='").append(vo.getCreatetime()).append("',");
		sql.append("namePy='").append(vo.getNamePy()).append("',");
		sql.append("telphone='").append(vo.getTelphone()).append("'");
		sql.append(" where serverId='").append(vo.getServerId()).append("'");
		mdb.execSQL(sql.toString());		
	}

	/**
	 * Creates the table if absent, then inserts one visit note with every value quoted.
	 */
	public void saveCustomVisit(CustomVisitVO vo) {
		mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
				+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
				+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");
		StringBuffer sql = new StringBuffer("INSERT INTO t_custom_visit ");
		sql.append("(server_id ,custom_id, content ,createuser, terminalId, topImg ,createtime ) VALUES (");
		sql.append("'").append(vo.getServerID()).append("',");
		sql.append("'").append(vo.getCustomID()).append("',");
		sql.append("'").append(vo.getContent()).append("',");
		sql.append("'").append(vo.getCreateuser()).append("',");
		sql.append("'").append(vo.getTerminalID()).append("',");
		sql.append("'").append(vo.getTopImg()).append("',");
		sql.append("'").append(vo.getCreatetime()).append("');");
		mdb.execSQL(sql.toString());
		
	}
	
	
	/**
	 * Stores param, url and content of one cache entry as quoted text.
	 */
	public void saveCache(CacheVO vo) {
		StringBuffer sql = new StringBuffer("INSERT INTO t_cache ");
		sql.append("(param, url, content) VALUES (");
		sql.append("'").append(vo.getParam()).append("',");
		sql.append("'").append(vo.getUrl()).append("',");
		sql.append("'").append(vo.getContent()).append("');");
		System.out.println(sql.toString());
		mdb.execSQL(sql.toString());
		
	}

	/**
	 * Makes sure t_cache exists, then opens a cursor over all entries. If that throws, the same
	 * two steps run once more, and an exception there reaches the caller. Caller closes the
	 * cursor.
	 */
	public Cursor findCache() {
		Cursor cursor;
		try {
			mdb.execSQL("create table if not exists t_cache "
					+ "(id integer primary key autoincrement,"
					+ "param varchar(2000)," 
					+ "url varchar(200)," 
					+ "content varchar(2000))");
			String sql = "select * from t_cache";
			cursor = mdb.rawQuery(sql, null);
		} catch (Exception e) {
				mdb.execSQL("create table if not exists t_cache "
						+ "(id integer primary key autoincrement,"
						+ "param varchar(2000)," 
						+ "url varchar(200)," 
						+ "content varchar(2000))");
			String sql = "select * from t_cache";
			cursor = mdb.rawQuery(sql, null);

		}
		return cursor;
	}

	/**
	 * Same create-then-query with one retry as findCache, filtered to one local id.
	 */
	public Cursor findCacheByID(Long id) {
		
		Cursor cursor;
		try {
			mdb.execSQL("create table if not exists t_cache "
					+ "(id integer primary key autoincrement,"
					+ "param varchar(2000)," 
					+ "url varchar(200)," 
					+ "content varchar(2000))");
			String sql = "select * from t_cache where id="+id;
						
			cursor = mdb.rawQuery(sql, null);
		} catch (Exception e) {
			
				mdb.execSQL("create table if not exists t_cache "
						+ "(id integer primary key autoincrement,"
						+ "param varchar(2000)," 
						+ "url varchar(200)," 
						+ "content varchar(2000))");
			String sql = "select * from t_cache where id="+id;
			cursor = mdb.rawQuery(sql, null);

		}
		return cursor;
	}

	public void delCache(Long id) {
		String sql = "delete from t_cache where id="+id;
		System.out.println(sql);
		mdb.execSQL(sql);
	}

	/**
	 * Same create-then-query with one retry as findCache, for the visits of one customer id.
	 */
	public Cursor findCustomVisitList(Long id) throws SQLException {
		Cursor cursor;
		try {
			mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
					+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
					+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");
			String sql = "select * from t_custom_visit where custom_id="+id;
			cursor = mdb.rawQuery(sql, null);
		} catch (Exception e) {
			mdb.execSQL("create table if not exists t_custom_visit " + "(id integer primary key autoincrement,"
					+ "server_id bigint," + "custom_id bigint," + "content varchar(2000), createuser varchar(20),"
					+ "terminalId bigint," + "topImg varchar(30), createtime datetime)");
			String sql = "select * from t_custom_visit where custom_id="+id;
			cursor = mdb.rawQuery(sql, null);
		}
		
		return cursor;
	}

	/**
	 * Drops the whole table rather than deleting rows, ignoring any error. Methods that touch
	 * t_custom_visit recreate it with create table if not exists.
	 */
	public void delCustomVisitList() {
		try {
			mdb.execSQL("DROP TABLE IF EXISTS t_custom_visit");
		} catch (Exception e) {
		}		
	}

	/**
	 * Must run before any other method. It obtains a DatabaseHelper from DatabasesHelperManager
	 * for this context and caches its writable database in mdb.
	 */
	public void open() throws SQLException {
		dbHelper = (DatabaseHelper) DatabasesHelperManager.getHelper(DatabaseHelper.class, mctx);
		mdb = dbHelper.getWritableDatabase();
	}

	/**
	 * Only clears the static helper; mdb is untouched, so mdb-based methods keep working on the
	 * open database. The helper-based province and city methods throw NullPointerException until
	 * open() runs again, and because the helper is static this applies to every instance.
	 */
	public void close() {
		dbHelper = null;
	}
}
