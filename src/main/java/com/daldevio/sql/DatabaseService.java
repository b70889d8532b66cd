/*
 * Wraps DBHelper with the reads and writes the app needs: inserting rows, per-day upserts,
 * counting and deleting by date, grouping rows by date, and mapping cursors onto Content, GuiDang,
 * ZipContent, BookMark and QBRuleDesc objects. Each method gets the database from the helper and
 * opens its own cursor. Every query method closes its cursor before it returns. Readers pick
 * columns by position, so each select list must keep the column order its mapping code expects.
 * The rule table is kept to a single row: insertQBRuleDesc overwrites that row, and getQBRuleDesc
 * reads only the first row.
 */
package com.daldevio.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.daldevio.Constans;
import com.daldevio.entity.BookMark;
import com.daldevio.entity.Content;
import com.daldevio.entity.GuiDang;
import com.daldevio.entity.ZipContent;
import com.daldevio.gather.QBRuleDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 数据库连接操作对象层
 */
public class DatabaseService {

	/**
	 * Created once per service. Every method takes its database from this helper.
	 */
	private DBHelper dbHelper;
	private Context mContext;

	public DatabaseService(Context context) {
		mContext = context;
		this.dbHelper= new DBHelper(mContext);
	}

	/**
	 * 插入表数据
	 * @param values//数据内容对象
	 * @param tablename //表名
	 * @return ID
	 */
	public long insert(ContentValues values,String tablename) {
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate md5key.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.insert(tablename, null, values);
	}

    /**
     * 插入数据 如果存在则更新
     * @param theday 日期
     * @param values 数据内容对象
     * @param tablename 表名
     */
	public void saveOrUpdate(String theday,ContentValues values,String tablename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Existence is checked in the zip table by "theday". The day value is quoted with
		// sqlEscapeString, and a null day becomes the text 'null'.
		String sql = "select _id,theday,totalrecord,filename from qsbk_zip where theday=" + DatabaseUtils.sqlEscapeString(String.valueOf(theday));
		Cursor cursor = db.rawQuery(sql, null);
		// If at least one row exists for the day, every row with that "theday" in tablename is
		// overwritten. Otherwise a new row is inserted through insert().
		if (cursor.moveToNext()) {
			String[] whereArgs = {theday};
			db.update(tablename, values, "theday=?", whereArgs);
		}else {
            insert(values,tablename);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
	}

    /**
     * 查询糗百内容
     * @param sql 需要执行的sql
     * @param args 参数
     * @return  返回列表数据内容
     */
    public ArrayList<Content> getQueryContentList(String sql,String[] args) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<Content> contentList = new ArrayList<Content>();
		// The caller's SQL must select the nine CSQL columns in schema order, because the loop
		// reads them by index 0 to 8. Any other order fills the wrong fields.
		Cursor cursor = db.rawQuery(sql, args);
		while(cursor.moveToNext()) {
			Content content = new Content();
			int _id = cursor.getInt(0);
			String date = cursor.getString(1);
			String title = cursor.getString(2);
			String picurl = cursor.getString(3);
			String contents = cursor.getString(4);
			String author = cursor.getString(5);
			String md5key = cursor.getString(6);
			String pinglun = cursor.getString(7);
			String pinglunurl = cursor.getString(8);
			content.setId(_id);
			content.setDate(date);
			content.setTitle(title);
			content.setPicurl(picurl);
			content.setContents(contents);
			content.setAuthor(author);
			content.setMd5key(md5key);
			content.setPinglun(pinglun);
			content.setPinglunurl(pinglunurl);
			contentList.add(content);
		}
	    if (!cursor.isClosed()) {
			cursor.close();
	    }
		return contentList;
	}

    /**
     * 查询数据记录的长度
     * @param DateAry 日期条件
     * @param tablename 表名
     * @return 返回长度
     */
	public long getCount(String[] DateAry,String tablename) {
		StringBuilder selectBuilder = new StringBuilder();
		// Both bounds are inclusive, and they are compared as text, so dates only sort correctly
		// if they are written in a fixed-width form.
		selectBuilder.append("select count(*) from ").append(tablename).append(" where ").
				append(DBHelper.COLUMN_DATE).append(" >= ?").append(" and ").append(DBHelper.COLUMN_DATE).append(" <= ?");
		long length = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// DateAry must hold exactly two strings, the lower bound and then the upper bound. If no
		// row matches, count(*) still returns one row, so the result is 0.
		Cursor c = db.rawQuery(selectBuilder.toString(),DateAry);
		if (c.moveToFirst()) {
			length = c.getLong(0);
		}
		c.close();
		return length;
	}

    /**
     * 根据日期删除数据
     * @param date 数据日期
     * @param tablename  表名
     */
	public void delete(String date, String tablename) {
		StringBuilder deleteBuilder = new StringBuilder();
		// Removes every row whose date is less than or equal to the given date, as a text
		// comparison. For example, a date of "b" deletes the rows dated "a" and "b" but keeps the
		// rows dated "c".
		deleteBuilder.append("delete from ").append(tablename).append(" where ").
				append(DBHelper.COLUMN_DATE).append(" <= " + DatabaseUtils.sqlEscapeString(String.valueOf(date)));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(deleteBuilder.toString());
	}

    /**
     * 根据ID删除数据
     * @param id 数据ID
     */
	public void deleteScById(int id) {
		StringBuilder deleteBuilder = new StringBuilder();
		deleteBuilder.append("delete from ").append(DBHelper.TABLE_SHOUCANG).append(" where ").
				append(DBHelper.COLUMN_ID).append(" = '"+id+"'");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(deleteBuilder.toString());
	}

    /**
     * 归档数据分组
     * @param tablename 表名
     * @return 返回归档列表
     */
	public List<GuiDang> getGuiDangList(String tablename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<GuiDang> guiDangList = new ArrayList<GuiDang>();
		// Returns one GuiDang per distinct date with its row count. For example, three rows dated
		// "x" and one dated "y" give [("x",3),("y",1)].
		String sql = "select date,count(1) as count from " +tablename+" group by date";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			GuiDang gd = new GuiDang();
			String date = cursor.getString(0);
			int count = cursor.getInt(1);
			gd.setDate(date);
			gd.setCount(count);
			guiDangList.add(gd);
		}
		if (!cursor.isClosed()) {
			cursor.close();
	    }
		return guiDangList;
	}

    /**
     * 查询压缩包数据列表
     * @return 返回压缩包对象列表
     */
	public List<ZipContent> getZipContentList() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<ZipContent> zipList = new ArrayList<ZipContent>();
		// Rows are ordered by "theday" as text.
		String sql = "select _id,theday,totalrecord,filename from qsbk_zip order by theday ";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			ZipContent zip = new ZipContent();
			int id = cursor.getInt(0);
			String theday = cursor.getString(1);
			String totalrecord = cursor.getString(2);
			String filename = cursor.getString(3);
			zip.setId(id);
			zip.setTheday(theday);
			zip.setTotalrecord(totalrecord);
			zip.setFilename(filename);
			zipList.add(zip);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return zipList;
	}

    /**
     *  获取书签
     * @return 返回书签列表
     */
	public List<BookMark> getBookMarkList() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<BookMark> bookMarkList = new ArrayList<BookMark>();
		// Rows are sorted by day first, and bookmarks for the same day are then sorted by read
		// time.
		String sql = "select _id,theday,page,pindex,readtime from qsbk_zip_mark order by theday,readtime ";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			BookMark mark = new BookMark();
			int id = cursor.getInt(0);
			String theday = cursor.getString(1);
			String page = cursor.getString(2);
			int pindex = cursor.getInt(3);
			String readtime = cursor.getString(4);
			mark.setId(id);
			mark.setTheday(theday);
			mark.setPage(page);
			mark.setPindex(pindex);
			mark.setReadtime(readtime);
			bookMarkList.add(mark);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return bookMarkList;
	}

    /**
     * 根据ID删除书签
     * @param id 表ID
     */
	public void deleteBookmarkById(int id) {
		StringBuilder deleteBuilder = new StringBuilder();
		deleteBuilder.append("delete from ").append(DBHelper.TABLE_ZIP_MARK).append(" where ").
				append(DBHelper.COLUMN_ID).append(" = '" + id + "'");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(deleteBuilder.toString());
	}

    /**
     *qbRuleDesc
     * @return QB的规则描述
     */
	public QBRuleDesc getQBRuleDesc() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The _id column comes first so that setValueRule can start reading at index 1. The
		// sixteen rule columns follow in the same order as the setter calls.
		String sql = "select _id,"+
							"today_list," +
							"today_content,"+
							"today_picUrlHtml,"+
							"today_picUrl,"+
							"today_tag,"+
							"today_commentHtml,"+
							"today_comment,"+
							"today_commentUrl,"+
							"today_author,"+
							"today_nextPageHtml,"+
							"today_nextPage,"+
							"firstPage,"+
							"c_list,"+
							"c_name,"+
							"c_comment,"+
							"c_floor "+
							"from " +DBHelper.TABLE_RULE_CC+" ";
		Cursor cursor = db.rawQuery(sql, null);
		QBRuleDesc qbRuleDesc = new QBRuleDesc();
		try {
			// Only the first row is used.
			if(cursor.moveToFirst()){
				setValueRule(cursor, qbRuleDesc);
			}else{
				// 本地没有规则时从网络获取后重新查询
				Constans.getQBRuleDesc4Http();
				// The first cursor is closed before the query is run again. The second query
				// returns data only if Constans.getQBRuleDesc4Http stored a row in the meantime.
				// If it did not, setValueRule finds no row and the fields keep their defaults.
				cursor.close();
				cursor = db.rawQuery(sql, null);
				setValueRule(cursor,qbRuleDesc);
			}
		} catch (Exception e) {
			// Any failure, including one from the network call, is replaced by an empty
			// QBRuleDesc, so callers never get an exception or a null from this method.
			qbRuleDesc = new QBRuleDesc();
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return qbRuleDesc;
	}

    /**
     * 设置抓取规则
     * @param cursor 游标
     * @param qbRuleDesc  规则
     */
    private void setValueRule(Cursor cursor, QBRuleDesc qbRuleDesc) {
        if (cursor.moveToFirst()) {
            // The index starts at 1 to skip _id and goes up by one per setter, so setter order
            // must match the select list exactly.
            int i = 1;
            qbRuleDesc.setToday_list(cursor.getString(i++));
            qbRuleDesc.setToday_content(cursor.getString(i++));
            qbRuleDesc.setToday_picUrlHtml(cursor.getString(i++));
            qbRuleDesc.setToday_picUrl(cursor.getString(i++));
            qbRuleDesc.setToday_tag(cursor.getString(i++));
            qbRuleDesc.setToday_commentHtml(cursor.getString(i++));
            qbRuleDesc.setToday_comment(cursor.getString(i++));
            qbRuleDesc.setToday_commentUrl(cursor.getString(i++));
            qbRuleDesc.setToday_author(cursor.getString(i++));
            qbRuleDesc.setToday_nextPageHtml(cursor.getString(i++));
            qbRuleDesc.setToday_nextPage(cursor.getString(i++));
            qbRuleDesc.setFirstPage(cursor.getString(i++));
            qbRuleDesc.setC_list(cursor.getString(i++));
            qbRuleDesc.setC_name(cursor.getString(i++));
            qbRuleDesc.setC_comment(cursor.getString(i++));
            qbRuleDesc.setC_floor(cursor.getString(i++));
        }
    }

    /**
     * 插入qbRuleDesc。
     * @param values 内容
     * @param tablename 表名
     */
	public void insertQBRuleDesc(ContentValues values,String tablename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select _id from " + DBHelper.TABLE_RULE_CC;
		Cursor cursor = db.rawQuery(sql, null);
		// An exception reaches the caller; the cursor is closed either way.
		try{
			if(cursor.moveToNext()){
				// A null where clause updates every row. Combined with the insert branch, this
				// keeps the rule table at one row when it starts empty.
				db.update(tablename, values, null, null);
			}else{
				insert(values, tablename);
			}
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
