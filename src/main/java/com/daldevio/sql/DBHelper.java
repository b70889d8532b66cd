/*
 * Defines the SQLite schema for the app's single database file and creates or upgrades it through
 * the platform's SQLiteOpenHelper callbacks. Three tables share one column layout built once in
 * CSQL, while the zip, zip-mark and rule tables each have their own layout. Every statement uses
 * "IF NOT EXISTS", so onCreate and onUpgrade run the same six statements and can be repeated
 * without harm. DatabaseService holds one instance and reaches the database only through
 * getWritableDatabase.
 */
package com.daldevio.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 描述: 数据库管理者对象类
 */
public class DBHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "db_jack_qsbk.db";//数据库名称
	/**
	 * SQLiteOpenHelper compares this number with the one stored in the file; a higher value here
	 * makes the next open call onUpgrade.
	 */
	private final static int DATABASE_VERSION = 50;//数据库版本号
	public final static String TABLE_NAME = "qsbk"; //表名

	/**
	 * Has the same columns as TABLE_NAME, because both are built from CSQL.
	 */
	public final static String TABLE_SHOUCANG = "qsbk_sc"; //表名

	public final static String TABLE_PINGLUN = "qsbk_pl"; //表名

	public final static String TABLE_ZIP = "qsbk_zip"; //表名

	public final static String TABLE_ZIP_MARK = "qsbk_zip_mark"; //表名
	public final static String TABLE_RULE_CC = "qsbk_rule_content"; //cc抓取的规则表名

	/**
	 * The name "_id" is kept on every table, and queries in DatabaseService read it at cursor
	 * position 0.
	 */
	public final static String COLUMN_ID = "_id"; //自动递增的主键ID
	public final static String COLUMN_DATE = "date"; //日期,varchar(20) 列
	public final static String COLUMN_TITLE = "title";//标题, varchar(100) 列
	public final static String COLUMN_PICURL = "picurl"; //图片地址,varchar(100) 列
	public final static String COLUMN_CONTENTS = "contents"; //内容, text 列
	public final static String COLUMN_AUTHOR = "author"; //作者,varchar(100) 列
	/**
	 * Because of the UNIQUE constraint, inserting a second row with an existing md5key fails, and
	 * SQLiteDatabase.insert then returns -1.
	 */
	public final static String COLUMN_MD5KEY = "md5key"; //md5值，唯一性
	//用作本地下载评论
	public final static String COLUMN_COMMENT = "comment"; //评论内容
	public final static String COLUMN_COMMENTURL = "commenturl"; //评论地址
	/**
	 * The column list is shared by the TABLE_NAME, TABLE_SHOUCANG and TABLE_PINGLUN tables. Its
	 * column order (id, date, title, picurl, contents, author, md5key, comment, commenturl) is the
	 * order DatabaseService.getQueryContentList reads by position.
	 */
	public final static String CSQL = new StringBuffer().append(" (").
			append(COLUMN_ID).append("  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,").
			append(COLUMN_DATE).append(" VARCHAR(20) NOT NULL,").
			append(COLUMN_TITLE).append(" VARCHAR(100),").
			append(COLUMN_PICURL).append(" VARCHAR(100),").
			append(COLUMN_CONTENTS).append(" text,").
			append(COLUMN_AUTHOR).append(" VARCHAR(100) ,").
			append(COLUMN_MD5KEY).append(" VARCHAR(20)  UNIQUE NOT NULL ,").
			append(COLUMN_COMMENT).append(" VARCHAR(100), ").
			append(COLUMN_COMMENTURL).append(" VARCHAR(100) )").toString();

	/**
	 * Each statement joins the shared column list to its table name, giving "Create table IF NOT
	 * EXISTS qsbk (...)" and the like.
	 */
	private final static String CREATE_TABLE = new StringBuffer().append("Create table IF NOT EXISTS ").
			append(TABLE_NAME).append(CSQL).toString();
	private final static String CREATE_TABLE_SC = new StringBuffer().append("Create table IF NOT EXISTS ").
			append(TABLE_SHOUCANG).append(CSQL).toString();
	private final static String CREATE_TABLE_PL = new StringBuffer().append("Create table IF NOT EXISTS ").
			append(TABLE_PINGLUN).append(CSQL).toString();

	/**
	 * Holds one row per "theday", with a record count and a file name.
	 * DatabaseService.saveOrUpdate keeps this one row per day by updating instead of inserting.
	 */
	private final static String CREATE_TABLE_ZIP = new StringBuffer().append("Create table IF NOT EXISTS ").
			append(TABLE_ZIP).append(" (").
			append(COLUMN_ID).append("  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,").
			append("theday").append("  VARCHAR(20) NOT NULL,").
			append("totalrecord").append("  VARCHAR(20) NOT NULL,").
			append("filename").append("  VARCHAR(30) NOT NULL").
			append(")").toString();

	/**
	 * Stores bookmarks. Each row records a day, a page, an integer position "pindex" and a read
	 * time.
	 */
	private final static String CREATE_TABLE_ZIP_MARK = new StringBuffer().append("Create table IF NOT EXISTS ").
			append(TABLE_ZIP_MARK).append(" (").
			append(COLUMN_ID).append("  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,").
			append("theday").append("  VARCHAR(20) NOT NULL,").
			append("page").append("  VARCHAR(20) NOT NULL,").
			append("pindex").append("  int(11) NOT NULL,").
			append("readtime").append("  VARCHAR(30) NOT NULL").
			append(")").toString();

	/**
	 * Every rule column is NOT NULL, so an insert must supply all sixteen values or SQLite rejects
	 * it.
	 */
	private final static String CREATE_TABLE_RULE_CC = new StringBuffer().append("Create table IF NOT EXISTS ").
			append(TABLE_RULE_CC).append(" (").
			append(COLUMN_ID).append("  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,").
			append("today_list").append("  VARCHAR(255) NOT NULL,").
			append("today_content").append("  VARCHAR(255) NOT NULL,").
			append("today_picUrlHtml").append("  VARCHAR(255) NOT NULL,").
			append("today_picUrl").append("  VARCHAR(255) NOT NULL,").
			append("today_tag").append("  VARCHAR(255) NOT NULL,").
			append("today_commentHtml").append("  VARCHAR(255) NOT NULL,").
			append("today_comment").append("  VARCHAR(255) NOT NULL,").
			append("today_commentUrl").append("  VARCHAR(255) NOT NULL,").
			append("today_author").append("  VARCHAR(255) NOT NULL,").
			append("today_nextPageHtml").append("  VARCHAR(255) NOT NULL,").
			append("today_nextPage").append("  VARCHAR(255) NOT NULL,").
			append("firstPage").append("  VARCHAR(255) NOT NULL,").
			append("c_list").append("  VARCHAR(255) NOT NULL,").
			append("c_name").append("  VARCHAR(255) NOT NULL,").
			append("c_comment").append("  VARCHAR(255) NOT NULL,").
			append("c_floor").append("  VARCHAR(255) NOT NULL").
			append(")").toString();

	/**
	 * Nothing is opened here. The file is created or opened on the first getWritableDatabase call.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_TABLE_SC);
		db.execSQL(CREATE_TABLE_PL);
		db.execSQL(CREATE_TABLE_ZIP);
		db.execSQL(CREATE_TABLE_ZIP_MARK);
		db.execSQL(CREATE_TABLE_RULE_CC);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//数据库升级操作为修改版本号，新建表，
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_TABLE_SC);
		db.execSQL(CREATE_TABLE_PL);
		db.execSQL(CREATE_TABLE_ZIP);
		db.execSQL(CREATE_TABLE_ZIP_MARK);
		db.execSQL(CREATE_TABLE_RULE_CC);
	}
}
