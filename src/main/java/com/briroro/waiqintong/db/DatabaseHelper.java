/*
 * Defines the app's local SQLite schema as CREATE TABLE IF NOT EXISTS statements and applies them
 * through Android's SQLiteOpenHelper lifecycle. On a fresh database, onCreate runs every statement
 * in turn. On an existing database with a lower stored version, onUpgrade steps from the old
 * version toward the new one and applies the work tied to versions 2 and 4. The default
 * constructor fixes the file name and schema version 5, which decides which of these callbacks the
 * framework runs when the database is first opened. Upgrade work only adds tables or columns; it
 * never drops or rewrites stored rows.
 */
package com.briroro.waiqintong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Handles database creation and upgrading tasks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Every statement here uses "if not exists", so running it again against a database that
     * already has the table does nothing instead of throwing; update5DB relies on this when it
     * reuses one of these constants.
     */
    private static final String SQL_TABLE_WORK_LOG = "create table if not exists t_work_log (id integer primary key autoincrement," +
            "type char(1),content varchar(2000),createtime datetime," +
            "handler_name varhcar(50),handler_id bigint,handlecontent varchar(2000),handletime datetime,server_id bigint)";

    /**
     * Unlike the autoincrement tables, the id here is a plain INTEGER PRIMARY KEY. In SQLite that
     * makes it an alias of the rowid, so an id supplied on insert is stored as given rather than
     * generated.
     */
    private static final String SQL_TABLE_PROMARY = "create table if not exists t_promary (id INTEGER PRIMARY KEY," +
            "promary_name varchar(50));";
    private static final String SQL_TABLE_CITY = "create table if not exists t_city (id INTEGER PRIMARY KEY," +
            "city_name varchar(50),pro_id integer);";
    /**
     * The contact columns of this table are repeated at the start of t_locus_terminal below, which
     * adds identity and location columns after them.
     */
    private static final String SQL_TABLE_Contact = "create table if not exists t_mobile_terminal (id integer primary key autoincrement," +
            "serverid integer,terminal_name char(100),nicke char(100),topimg char(50),mobile char(12),lastaddress char(500),autograph char(500),namePinyin char(20) )";

    private static final String SQL_TABLE_MESSAGE_GROUP = "create table if not exists t_message_group (id integer primary key autoincrement," +
            "type char(10),last_content varchar(200),createtime datetime,key char(200),noread int)";

    private static final String SQL_TABLE_ATTENDANCE = "create table if not exists t_attendance (id integer primary key autoincrement," +
            "lng double,lat double,createtime datetime,address varchar(500),server_id integer)";

    private static final String SQL_TABLE_Mark = "create table if not exists t_mark (id integer primary key autoincrement,serverid integer," +
            "mark_type char(20),mark_name char(100),mark_remark char(50),mark_address char(120),lat char(20),log char(20) , mark_img_path char(500) , createtime datetime )";
    private static final String SQL_TABLE_WORKLOG_MESSAGE="create table if not exists t_worklog_message (id integer primary key autoincrement," +
            "type char(1),content varchar(2000),createtime datetime," +
            "handler_name varhcar(50),handler_id bigint,handlecontent varchar(2000),handletime datetime,user_id bigint,user_name varchar(200)," +
            "msg_type char(8),server_id bigint,view_status char(1))";
    private static final String SQL_TABLE_NOTIFY="create table if not exists t_notify (id integer primary key autoincrement," +
            "status char(2),content varchar(2000),createtime datetime," +
            "title varhcar(50),createuser varchar(200),server_id bigint)";
    private static final String SQL_TABLE_APPLY="create table if not exists t_apply (id integer primary key autoincrement," +
            "content varchar(2000),createtime datetime," +
            "handler_name varhcar(50),handler_id bigint,handlecontent varchar(2000),handletime datetime,terminal_id bigint,terminal_name varchar(200),handle_status char(1),server_id bigint,apply_type char(2),user_type char(1))";
    private static final String SQL_TABLE_WORKTASK="create table if not exists t_work_task (id integer primary key autoincrement,task_id bigint," +
            "i_status char(1),o_status char(1),title varchar(200),  content varchar(2000),createtime datatime,dleve char(1),odate datatime," +
            "oplan integer,remark vachar(2000),createuser varchar(200),claim_time datatime)";
    private static final String SQL_TABLE_SIGN="create table if not exists t_sign (id integer primary key autoincrement,signInTime datetime," +
            "signOutTime datetime,signStatus char(1),markID bigint,markName varchar(200),markLng double,markLat double,markAddress varchar(500)," +
            "markType varchar(2),logLengh varchar(20),markImg varchar(200),visitID bigint,server_id bigint)";
    private static final String SQL_TABLE_VISIT="create table if not exists t_visit (id integer primary key autoincrement,serverid_id bigint," +
            "visit_content varchar(2000),create_time datetime,start_time datetime,over_time datetime,create_user varchar(200),status char(2)," +
            "handler_name varchar(20),handler_time datetime,visit_type char(2))";
    private static final String SQL_TABLE_VISIT_MESSAGE="create table if not exists t_visit_message (id integer primary key autoincrement,serverid_id bigint," +
            "visit_content varchar(2000),create_time datetime,terminal_id bigint,custom_id bigint)";
    private static final String SQL_TABLE_VISIT_POI="create table if not exists t_visit_poi (id integer primary key autoincrement,visit_id bigint," +
            "custom_id bigint,sign_in_time datetime,sign_out_time datetime,custom_name varchar(200))";
    private static final String SQL_TABLE_TERMINAL_LOCUS="create table if not exists t_terminal_locus (id integer primary key autoincrement," +
            "lng double,lat double,address varchar(200),loc_type varchar(10),createtime datetime,accuracy double)";

    /**
     * Column lengths in these declarations such as char(2) or varchar(500) are not enforced by
     * SQLite. Longer values are stored whole, so the limits only document intent.
     */
    private static final String SQL_TABLE_MESSAGE="create table if not exists t_imessage(id integer primary key autoincrement,msg_type char(2),ctime datetime," +
            "read_status char(1),terminal_id bigint,re_se_type char(2),re_se_status char(2),group_id bigint,content varchar(500),a_length bigint)";
    private static final String SQL_TABLE_MEVENT="create table if not exists t_mobile_event (id integer primary key autoincrement,type varchar(100)," +
                                                 "content varchar(2000),createtime datetime)";
    private static final String SQL_TABLE_Locus="create table if not exists t_locus_terminal (id integer primary key autoincrement,serverid integer,terminal_name char(100),nicke char(100),topimg char(50),mobile char(12),lastaddress char(500),autograph char(500),namePinyin char(20),imei char(50),lng double,lat double,address varchar(200)," +
                                                "distance char(50),locType char(50),locSource char(50),time char(50) )";
    /**
     * The public constants can be read by other classes, while the private ones are only used
     * inside this helper. The areaId column is already part of this definition, so a database
     * built by onCreate has it without running update2DB.
     */
    public static final String SQL_TABLE_CLIENTS="create table if not exists t_clients (id integer primary key autoincrement,name varchar(200)," +
            "fixedTelephone char(12),website char(200),address varchar(200),email char(200),createtime datatime,namePy varchar(10),telphone varchar(30),serverId bigint,areaId bigint)";
    /**
     * Like t_clients, this table carries areaId from the start. The upgrade path adds the same
     * column to older copies of the table.
     */
    public static final String SQL_TABLE_CLIENTS_CONTACT="create table if not exists t_clients_contact (id integer primary key autoincrement,contactName varchar(200),phoneNumber char(20)," +
            "officePhone char(20),email varchar(200),remarks varchar(200),clientsId bigint,serverId bigint,areaId bigint)";
    public static final String SQL_TABLE_CUSTOMVISIT="create table if not exists t_custom_visit (id integer primary key autoincrement,server_id bigint," +
            "custom_id bigint,content varchar(2000), createuser varchar(20),terminalId bigint,topImg varchar(30), createtime datetime)";

    public static final String SQL_TABLE_BIZ_JH_WORKLOG="create table if not exists biz_jh_workLog(id integer primary key autoincrement,serviceId bigint," +
            "type varchar(10),name varchar(10),terminalID varchar(30),createtime varchar(30)," +
            "focuslevel varchar(2),collaborative varchar(10),customer varchar(30),specification varchar(30),goods varchar(32)," +
            "channel varchar(20),stock integer,inventory integer,dispaly varchar(20)," +
            "surface varchar(10),layout varchar(20),purchasePrice double,price double," +
            "number varchar(10),other varchar(200),jpms varchar(200)," +
            "createuser varchar(10),storename varchar(20),objID varchar(10),imgPath varchar(20))";

    public static final String SQL_TABLE_BIZ_JH_COMMENTS="create table if not exists biz_jh_comment(id integer primary key autoincrement,workLogID" +
                                    " bigint,content varchar(200),createtime varchar(20),createuser varchar(20))";
    /**
     * The goods and specification tables share the same shape: a local autoincrement id, the
     * server-side id and one name column.
     */
    public static final String SQL_GOODS_TABLE="create table if not exists t_goods(id integer primary key autoincrement,serverId bigint,goodsName varchar(30))";
    public static final String SQL_SEPCIFICATION_TABLE="create table if not exists t_specification(id integer primary key autoincrement,serverId bigint,specification varchar(30))";
    private static final String SQL_TABLE_ALARM="create table if not exists t_alarm (id integer primary key autoincrement,paling_type varchar(20)," +
            "address varchar(200),lng double,lat double,paling_area varchar(200),createtime datetime,terminal_id bigint,terminal_name varchar(200))";
    /**
     * The param and url columns are plain text with no unique constraint, so nothing at the schema
     * level stops two rows with the same pair.
     */
    private static final String SQL_TABLE_CACHE="create table if not exists t_cache (id integer primary key autoincrement,param varchar(2000)," +
            "url varchar(200),content varchar(2000))";
    /**
     * The same statement text is also written out literally in update2DB. If this definition
     * changes, that copy must change with it, or upgraded and fresh databases will differ.
     */
    public static final String SQL_TABLE_AREA="create table if not exists t_area (id integer primary key,name varchar(30))";

    /**
     * The three draft tables store coordinates and times as varchar rather than double or
     * datetime, so callers must format and parse those values themselves.
     */
    public static final String SQL_DRAFT_MARK="create table if not exists t_draft_mark (id integer primary key,savetype varchar(5)," +
            "name varchar(20),remark varchar(200),address varchar(200),lng varchar(15),lat varchar(15),imagePath varchar(300),content varchar(80),createtime varchar(20))";
    public static final String SQL_DRAFT_APPLY="create table if not exists t_draft_apply (id integer primary key,type_flag integer,type_id integer," +
            "type varchar(5),content varchar(80),createtime varchar(20))";
    public static final String SQL_DRAFT_VISIT="create table if not exists t_draft_visit (id integer primary key,starttime varchar(20),endtime varchar(20)," +
            "selectid varchar(100),remark varchar(200),createtime varchar(20))";
    /**
     * This constant is run both by onCreate and by update5DB. It is the only table that the
     * version-5 upgrade introduces.
     */
    public static final String SQL_CRATE_NAMECARD_TABLE="create table if not exists t_namecard (id integer primary key,uid varchar(20),name varchar(20),email varchar(50)," +
            "mobile1 varchar(20),mobile2 varchar(20),tel1 varchar(20),tel2 varchar(20),fax varchar(20),companyName varchar(50),companyAddress varchar(50), website varchar(50)," +
            "title varchar(50),state integer)";

    /**
     * Lets the caller choose the file name, cursor factory and schema version. With a version
     * other than 5, the upgrade switch still only acts on the steps for versions 2 and 4.
     */
    public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) { super(context, name, factory, version); }
    /**
     * Opens the database file named "waiqintong" at version 5. A stored version below 5 leads the
     * framework to call onUpgrade with that old version and 5.
     */
    public DatabaseHelper(final Context context) { super(context, "waiqintong", null, 5); }
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Create all tables.
        db.execSQL(SQL_TABLE_WORK_LOG);
        db.execSQL(SQL_TABLE_PROMARY);
        db.execSQL(SQL_TABLE_CITY);
        db.execSQL(SQL_TABLE_Contact);
        db.execSQL(SQL_TABLE_MESSAGE_GROUP);
        db.execSQL(SQL_TABLE_ATTENDANCE);
        db.execSQL(SQL_TABLE_Mark);
        db.execSQL(SQL_TABLE_WORKLOG_MESSAGE);
        db.execSQL(SQL_TABLE_NOTIFY);
        db.execSQL(SQL_TABLE_APPLY);
        db.execSQL(SQL_TABLE_WORKTASK);
        db.execSQL(SQL_TABLE_SIGN);
        db.execSQL(SQL_TABLE_VISIT);
        db.execSQL(SQL_TABLE_VISIT_MESSAGE);
        db.execSQL(SQL_TABLE_VISIT_POI);
        db.execSQL(SQL_TABLE_TERMINAL_LOCUS);
        db.execSQL(SQL_TABLE_MESSAGE);
        db.execSQL(SQL_TABLE_MEVENT);
        db.execSQL(SQL_TABLE_Locus);
        // t_clients and t_clients_contact are created with areaId included, so on a fresh install
        // their state matches what update2DB produces on an upgrade.
        db.execSQL(SQL_TABLE_CLIENTS);
        db.execSQL(SQL_TABLE_CLIENTS_CONTACT);
        db.execSQL(SQL_TABLE_CUSTOMVISIT);
        db.execSQL(SQL_SEPCIFICATION_TABLE);
        db.execSQL(SQL_GOODS_TABLE);
        db.execSQL(SQL_TABLE_BIZ_JH_WORKLOG);
        db.execSQL(SQL_TABLE_BIZ_JH_COMMENTS);
        db.execSQL(SQL_TABLE_ALARM);
        db.execSQL(SQL_TABLE_CACHE);
        db.execSQL(SQL_TABLE_AREA);
        db.execSQL(SQL_DRAFT_MARK);
        db.execSQL(SQL_DRAFT_APPLY);
        db.execSQL(SQL_DRAFT_VISIT);
        // None of the tables declares a foreign key, so the order of these calls does not matter
        // to SQLite.
        db.execSQL(SQL_CRATE_NAMECARD_TABLE);
    }
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // Apply each version step in turn.
        for (int curVersion = oldVersion; curVersion < newVersion; curVersion++) {
            // Each pass handles the step from curVersion to curVersion + 1. For example, going
            // from 1 to 5 visits 1, 2, 3 and 4: step 2 runs update2DB, and step 4 runs update2DB
            // again and then update5DB. Steps 1 and 3 do nothing.
            switch (curVersion) {
                // Reached only when the stored version is 2 or lower, because the loop starts at
                // oldVersion.
                case 2:
                    update2DB(db);
                    break;
                // update2DB is run again here, so a database stored at version 3 or 4 still gets
                // t_area and the areaId columns. For example, going from 3 to 5 visits 3 (nothing)
                // and 4, which runs both methods. Running it twice on the 1 or 2 path is harmless:
                // the create is conditional and any failure of the column adds is swallowed.
                case 4:
                    update2DB(db);
                    update5DB(db);
                    break;
                // Any step number with no case, including versions at or above 5 if the newVersion
                // passed to the other constructor is higher, passes through with no schema change.
                default:
                    break;
            }
        }
    }
    /**
     * 升级到第二个版本的更新
     * @param db
     */
    private void update2DB(SQLiteDatabase db){
        // Conditional create, so calling this more than once, or on a database that already has
        // t_area, does nothing.
        db.execSQL("create table if not exists t_area (id integer primary key,name varchar(30))");
        // ALTER TABLE ADD COLUMN throws if the column already exists, for example on the second
        // run during the version-4 step. The empty catch lets the upgrade go on to the next
        // statement instead of failing the whole open.
        try{
            db.execSQL("alter table t_clients add column areaId bigint;");
        }catch (Exception e){}
        // This is handled on its own, separately from the t_clients change, so a failure adding
        // the column to one table does not skip the other.
        try{
            db.execSQL("alter table t_clients_contact add column areaId bigint;");
        }catch (Exception e){}
    }
    /**
     * 升级到第五个版本
     * @param db
     */
    private void update5DB(SQLiteDatabase db){
        // Reuses the onCreate definition, so the version-5 upgrade and a fresh install produce the
        // same name-card table. Because of "if not exists", a database that already has it is left
        // unchanged.
        db.execSQL(SQL_CRATE_NAMECARD_TABLE);
    }

}
