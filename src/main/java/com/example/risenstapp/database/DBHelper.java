/*
 * Creates and edits a local SQLite store of app entries. On creation it builds two tables, app and
 * app2, with identical columns and seeds each with fixed rows. The other methods drop, query,
 * insert into, delete from or re-sort only the app table, and each takes the open database as an
 * argument. Every statement sits in an instanceof branch; because db is typed SQLiteDatabase, any
 * non-null db goes through the NBSSQLiteInstrumentation call.
 */
package com.example.risenstapp.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class DBHelper extends SQLiteOpenHelper {

    public final static String DATABASENAME = "apps.db";
    public final static String TABLENAME = "app";
    public final static String TABLENAME2 = "app2";
    /**
     * The two-argument constructor uses this version by default, and SQLiteOpenHelper compares it
     * with the stored version to decide whether onCreate or onUpgrade runs.
     */
    public final static int DATABASEVERSION = 1;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The caller supplies the file name; DATABASENAME is not applied here.
     */
    public DBHelper(Context context, String name) {
        this(context, name, DATABASEVERSION);
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * This runs only when the database has no schema yet, so the IF EXISTS drops do nothing on a
     * new file. appId is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it: the
     * seeded app rows get ids 1 to 12 and the app2 rows get ids 1 to 5.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String drop1 = "DROP TABLE IF EXISTS "+TABLENAME;
        String drop2 = "DROP TABLE IF EXISTS "+TABLENAME2;
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(drop1);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, drop1);
        }
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(drop2);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, drop2);
        }

        String sql = "create table if not exists " + TABLENAME + "(appId integer primary key,appName text not null,appIcon text not null,appPackageName text,appType integer not null,appSort integer not null,appUrl text,describe text)";
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }

        // appIcon holds the text of a resource name such as 'R.drawable.icon_xxdt', not a resource
        // id. appPackageName and appUrl stay null, and appSort runs from 0 to 11.
        String insert = "insert into " + TABLENAME + "('appName','appIcon','appType','appSort','describe') values('信息动态','R.drawable.icon_xxdt',0,0,'动态信息管理,包括部分应用管理'),('事务管理','R.drawable.icon_swgl',0,1,'事物管理类型app,可用来管理事物'),('头脑风暴','R.drawable.icon_tnfb',0,2,'挑战您的大脑,让脑力开发无处不在'),('创建文档','R.drawable.icon_ztzl',0,3,'暂无简介'),('协同工作','R.drawable.icon_xtgz',0,4,'暂无简介'),('云记事','R.drawable.icon_yjs',0,5,'暂无简介'),('邮箱','R.drawable.icon_yx',0,6,'暂无简介'),('奇迹清单','R.drawable.icon_qjqd',0,7,'暂无简介'),('待办事项','R.drawable.icon_dbsx',0,8,'暂无简介'),('快速提醒','R.drawable.icon_kstx',0,9,'暂无简介'),('微活动','R.drawable.icon_whd',0,10,'暂无简介'),('全能王','R.drawable.icon_qnw',0,11,'暂无简介')";
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(insert);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, insert);
        }
        
        
        String sql2 = "create table if not exists " + TABLENAME2 + "(appId integer primary key,appName text not null,appIcon text not null,appPackageName text,appType integer not null,appSort integer not null,appUrl text,describe text)";
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(sql2);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, sql2);
        }

        String insert2 = "insert into " + TABLENAME2 + "('appName','appIcon','appType','appSort','describe') values('公文处理','R.drawable.icon_gwcl',0,0,'公文处理系统'),('交流探讨','R.drawable.icon_jltt',0,1,'交流探讨系统'),('工作安排','R.drawable.icon_gzap',0,2,'领导日程安排'),('会议通知','R.drawable.icon_hytz',0,3,'会议通知系统'),('通讯录','R.drawable.icon_txl',0,4,'全区通讯录')";
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(insert2);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, insert2);
        }
        
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Drops only app and leaves app2 in place. onCreate does not rerun for an existing database,
     * so later inserts, updates and deletes on app fail with a missing-table error until the table
     * is created again.
     */
    public void droptable(SQLiteDatabase db) {

        String drop = "DROP TABLE IF EXISTS "+TABLENAME;
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(drop);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, drop);
        }
        
    }
    /**
     * Binds name as the only parameter, then closes the cursor at once and returns nothing.
     * Callers get no rows back; an SQL error surfaces as an exception.
     */
    public void select(SQLiteDatabase db,String name) {

        String sqlselect = "select * from app"
                + " where appName=?";
        // a select returns rows, which execSQL refuses; rawQuery runs it
        String[] args = new String[]{String.valueOf(name)};
        if(!(db instanceof SQLiteDatabase)){
        	db.rawQuery(sqlselect, args).close();
        }else{
            NBSSQLiteInstrumentation.rawQuery(db, sqlselect, args).close();
        }
        
    }

    // string values are bound as text; null is stored as "null" as before
    public void insert(SQLiteDatabase db,String name,String icon,String describe,int type,int sort) {
    	
        // String.valueOf never yields null, so the NOT NULL constraints on appName and appIcon are
        // always met. appPackageName and appUrl are left null.
        String insert = "insert into "+TABLENAME+"('appName','appIcon','appType','appSort','describe') values"
                + "(?,?,?,?,?)";
        Object[] args = new Object[]{String.valueOf(name), String.valueOf(icon), type, sort, String.valueOf(describe)};
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(insert, args);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, insert, args);
        }
        
    }

    /**
     * Same as the five-value insert, but also stores appPackageName; appUrl stays null.
     */
    public void insert(SQLiteDatabase db,String name,String icon,String PackageName ,String describe,int type,int sort) {

        String insert = "insert into "+TABLENAME+"('appName','appIcon','appPackageName','appType','appSort','describe') values"
                + "(?,?,?,?,?,?)";
        Object[] args = new Object[]{String.valueOf(name), String.valueOf(icon), String.valueOf(PackageName), type, sort, String.valueOf(describe)};
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(insert, args);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, insert, args);
        }
        
    }
    
    /**
     * Stores appUrl in place of describe, which stays null.
     */
    public void insert(SQLiteDatabase db,String name,String icon,String PackageName ,int type,int sort, String appUrl) {

        String insert = "insert into "+TABLENAME+"('appName','appIcon','appPackageName','appType','appSort','appUrl') values"
                + "(?,?,?,?,?,?)";
        Object[] args = new Object[]{String.valueOf(name), String.valueOf(icon), String.valueOf(PackageName), type, sort, String.valueOf(appUrl)};
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(insert, args);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, insert, args);
        }
        
    }

    /**
     * appName is not unique, so every row with that name is removed. A null name is bound as
     * "null" and matches only rows holding that text.
     */
    public void delete(SQLiteDatabase db,String name){

        String delete = "delete from "+TABLENAME+" where appName=?";
        Object[] args = new Object[]{String.valueOf(name)};
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(delete, args);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, delete, args);
        }
        
    }

    public void update(SQLiteDatabase db,String name,int sort){

        // sort is an int, so concatenation adds only digits; for example, sort 3 gives "set
        // appSort=3". name is bound as a parameter, and every row with that name is updated.
        String update = "update "+TABLENAME+" set appSort="+sort+" where appName=?";
        Object[] args = new Object[]{String.valueOf(name)};
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(update, args);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, update, args);
        }
        
    }

}
