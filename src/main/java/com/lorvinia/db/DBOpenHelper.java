/*
 * Defines the local SQLite database file and its seven tables for user, chat message, group,
 * member, organisation and department data. SQLiteOpenHelper calls onCreate when the file is first
 * opened, and onUpgrade when DATABASE_VERSION is higher than the version stored in the file. Both
 * run the same seven CREATE TABLE IF NOT EXISTS steps, each held in its own private method. Each
 * step sends its SQL through NBSSQLiteInstrumentation.execSQL whenever the database is non-null.
 * No table refers to another, so the order of the steps carries no dependency.
 */
package com.lorvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * The helper caches the SQLiteDatabase it opens and hands the same object back on later get calls
 * until close is called.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * This is a file name under the app's database directory. Changing it makes the helper open a
     * new, empty file, and the existing tables stay behind in the old file.
     */
    private static final String DATABASE_NAME = "tcdatabase.db"; //数据库名称
    /**
     * This value is written into the file as its user version. Raising it to 2 makes an existing
     * version 1 file run onUpgrade(db, 1, 2) on its next open. Setting it below the stored value
     * sends the open to onDowngrade, which this class does not override.
     */
    private static final int DATABASE_VERSION = 1; //数据库版本

    /**
     * The constructor only records the name and version, with a null cursor factory meaning the
     * default one. The file is opened, and onCreate or onUpgrade run, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This runs only when the file is new, inside the helper's transaction. A statement that
        // throws therefore rolls back every table created before it, and the version is not
        // stored.
        CreateTableUserInfo(sqLiteDatabase);
        CreateTableUserMsg(sqLiteDatabase);
        CreateTableUserGroup(sqLiteDatabase);
        CreateTableUserMember(sqLiteDatabase);
        CreateTableActAndOrg(sqLiteDatabase);
        CreateTableUserMsgList(sqLiteDatabase);
        CreateTableDepartment(sqLiteDatabase);
    }

    /**
     * The stored version and the version passed to the constructor only differ when
     * DATABASE_VERSION is raised. This replays the same CREATE TABLE IF NOT EXISTS statements on
     * the database that already exists: tables that are missing are made, the others keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS skips any table that is already present. Column changes made to these
        // statements therefore never reach an existing table through this path; only a wholly new
        // table gets added.
        onCreate(db);
    }

    /**
     * 创建用户最后一条记录的数据库
     */
    private void CreateTableUserInfo(SQLiteDatabase db) {
        // instanceof is false only for null, so any database passed in takes the first branch. The
        // same test and branch shape repeat in every create method below.
        if (db instanceof SQLiteDatabase) {
            // AUTOINCREMENT on id means SQLite does not hand out the id of a deleted row again.
            // New rows always get a number above the largest id ever used.
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS \"UserInfo\" (\"userId\" TEXT DEFAULT 用户Id, \"userHeadUrl\" TEXT DEFAULT 头像URL, \"userName\" TEXT DEFAULT 用户名, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"userLastMsg\" TEXT DEFAULT 最后聊天记录, \"userLastTime\" TEXT DEFAULT 最后聊天时间,\"userType\" TEXT DEFAULT 是否在线)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"UserInfo\" (\"userId\" TEXT DEFAULT 用户Id, \"userHeadUrl\" TEXT DEFAULT 头像URL, \"userName\" TEXT DEFAULT 用户名, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"userLastMsg\" TEXT DEFAULT 最后聊天记录, \"userLastTime\" TEXT DEFAULT 最后聊天时间,\"userType\" TEXT DEFAULT 是否在线)");
        }
    }

    /**
     * 创建用户信息数据库
     */
    private void CreateTableUserMsg(SQLiteDatabase db) {
        // msgId is the INTEGER PRIMARY KEY, so it is the table's rowid. msgType, filepath and
        // isreaded have no DEFAULT and read as NULL when left out of an insert.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS \"UserMsg\" (\"msgId\" INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 消息ID, " +
                            "\"sendUserName\" TEXT DEFAULT 用户名, " +
                            "\"sendUserId\" TEXT DEFAULT 发送UserId, " +
                            "\"msgContent\" TEXT DEFAULT 消息内容, " +
                            "\"receiveUserName\" TEXT DEFAULT 接受者UserName, " +
                            "\"receiveUserId\" TEXT DEFAULT 接受者Userid, " +
                            "\"sendTime\" TEXT DEFAULT 发送时间, " +
                            "\"receiveTime\" TEXT DEFAULT 接受时间, " +
                            "\"msgType\" TEXT," +
                            "\"filepath\" TEXT," +
                            "\"isreaded\" TEXT," +
                            "\"fileSize\" Text DEFAULT 文件大小)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"UserMsg\" (\"msgId\" INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 消息ID, " +
                    "\"sendUserName\" TEXT DEFAULT 用户名, \"sendUserId\" TEXT DEFAULT 发送UserId, " +
                    "\"msgContent\" TEXT DEFAULT 消息内容, " +
                    "\"receiveUserName\" TEXT DEFAULT 接受者UserName, " +
                    "\"receiveUserId\" TEXT DEFAULT 接受者Userid, " +
                    "\"sendTime\" TEXT DEFAULT 发送时间, " +
                    "\"receiveTime\" TEXT DEFAULT 接受时间, " +
                    "\"msgType\" TEXT," +
                    "\"filepath\" TEXT," +
                    "\"isreaded\" TEXT," +
                    "\"fileSize\" Text DEFAULT 文件大小)");

        }
    }

    /**
     * 创建组的数据库
     */
    private void CreateTableUserGroup(SQLiteDatabase db) {
        // UserGroup has no primary key or unique constraint, so the same groupId can be stored
        // more than once. Duplicate rows are told apart only by SQLite's hidden rowid.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS \"UserGroup\" (\"groupId\" TEXT, \"groupDesc\" TEXT, \"groupManager\" TEXT)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"UserGroup\" (\"groupId\" TEXT, \"groupDesc\" TEXT, \"groupManager\" TEXT)");
        }
    }

    /**
     * Members point at groups only through the groupId text. Nothing in the schema requires a
     * matching UserGroup row to exist, and deleting a group leaves its members in place.
     */
    private void CreateTableUserMember(SQLiteDatabase db) {
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS \"UserMember\" (\"userId\" TEXT, \"userName\" TEXT, \"userType\" TEXT DEFAULT 类型：1表示管理员；0表示普通用户, \"groupId\" TEXT, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"avatarid\" TEXT)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"UserMember\" (\"userId\" TEXT, \"userName\" TEXT, \"userType\" TEXT DEFAULT 类型：1表示管理员；0表示普通用户, \"groupId\" TEXT, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"avatarid\" TEXT)");
        }
    }

    private void CreateTableActAndOrg(SQLiteDatabase db) {
        //主键ID，父级UuId，组织全称，判断是否是人员，人员姓名，电话，邮件，部门，职务，短号，所属部门，登陆账号，电话，父级的层级编码,本部门还是组织树
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS \"ActAndOrg\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "\"crUuid\" TEXT DEFAULT 父级UuId, " +
                            "\"crorgFullName\" TEXT DEFAULT 组织全称, " +
                            "\"crmmNodeType\" TEXT DEFAULT 判断是否是人员：U是人，其他是部门, " +
                            "\"cractName\" TEXT DEFAULT 人员姓名, " +
                            "\"cractMobile\" TEXT DEFAULT 电话, " +
                            "\"cractEmail\" TEXT DEFAULT 邮件, " +
                            "\"cractDepartment\" TEXT DEFAULT 部门, " +
                            "\"cractFullName\" TEXT DEFAULT 职务, " +
                            "\"cractVirtualNum\" TEXT DEFAULT 短号, " +
                            "\"relevanceOrgPath\" TEXT DEFAULT 所属部门, " +
                            "\"cractCode\" TEXT DEFAULT 政务通登陆账号, " +
                            "\"cractOfficeNum\" TEXT DEFAULT 固定电话, " +
                            "\"crorgLevelCode\" TEXT DEFAULT 父级的层级编码, " +
                            "\"crType\" TEXT DEFAULT 判断是本部门还是组织树1本部门，2组织树)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"ActAndOrg\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "\"crUuid\" TEXT DEFAULT 父级UuId, " +
                    "\"crorgFullName\" TEXT DEFAULT 组织全称, " +
                    "\"crmmNodeType\" TEXT DEFAULT 判断是否是人员：U是人，其他是部门, " +
                    "\"cractName\" TEXT DEFAULT 人员姓名, " +
                    "\"cractMobile\" TEXT DEFAULT 电话, " +
                    "\"cractEmail\" TEXT DEFAULT 邮件, " +
                    "\"cractDepartment\" TEXT DEFAULT 部门, " +
                    "\"cractFullName\" TEXT DEFAULT 职务, " +
                    "\"cractVirtualNum\" TEXT DEFAULT 短号, " +
                    "\"relevanceOrgPath\" TEXT DEFAULT 所属部门, " +
                    "\"cractCode\" TEXT DEFAULT 政务通登陆账号, " +
                    "\"cractOfficeNum\" TEXT DEFAULT 固定电话, " +
                    "\"crorgLevelCode\" TEXT DEFAULT 父级的层级编码, " +
                    "\"crType\" TEXT DEFAULT 判断是本部门还是组织树1本部门，2组织树)");

        }
    }

    /**
     * The key is an auto id rather than userId or userMyId. The schema therefore allows several
     * rows for the same pair of accounts, and any one-row-per-conversation rule must be kept by
     * the code that writes here.
     */
    private void CreateTableUserMsgList(SQLiteDatabase db) {
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS \"UserMsgList\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"userId\" TEXT DEFAULT 用户Id, \"userLastMsg\" TEXT DEFAULT 最后发送或者接受到的消息, \"userLastTime\" TEXT DEFAULT 最后发送或者接受消息的时间, \"userMyId\" TEXT DEFAULT 登陆账号的UserId, \"userAvatar\" TEXT DEFAULT 用户的头像, \"userName\" TEXT DEFAULT 用户名)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"UserMsgList\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"userId\" TEXT DEFAULT 用户Id, \"userLastMsg\" TEXT DEFAULT 最后发送或者接受到的消息, \"userLastTime\" TEXT DEFAULT 最后发送或者接受消息的时间, \"userMyId\" TEXT DEFAULT 登陆账号的UserId, \"userAvatar\" TEXT DEFAULT 用户的头像, \"userName\" TEXT DEFAULT 用户名)");
        }
    }

    /**
     * The table is named UserDepartment, not Department, and queries must use that name. SQLite
     * column names are case-insensitive, so cractdepartment also matches cractDepartment.
     */
    private void CreateTableDepartment(SQLiteDatabase db) {
        if (db instanceof SQLiteDatabase) {
            // This column set overlaps ActAndOrg but differs in places: cmmNodeType here is
            // crmmNodeType there, and uuid, cractCrorgUuid and addTime exist only here. Queries
            // written for one table cannot be pointed at the other unchanged.
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS \"UserDepartment\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"uuid\" TEXT, \"crorgLevelCode\" TEXT, " +
                            "\"crorgFullName\" TEXT, \"cmmNodeType\" TEXT, \"cractName\" TEXT, " +
                            "\"cractMobile\" TEXT, \"cractEmail\" TEXT, \"cractdepartment\" TEXT, " +
                            "\"cractFullName\" TEXT, \"cractVirtualNum\" TEXT, \"cractOfficeNum\" TEXT, " +
                            "\"relevanceOrgPath\" TEXT, \"cractCode\" TEXT, \"cractCrorgUuid\" TEXT,  \"addTime\" TEXT)");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"UserDepartment\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"uuid\" TEXT, \"crorgLevelCode\" TEXT, " +
                    "\"crorgFullName\" TEXT, \"cmmNodeType\" TEXT, \"cractName\" TEXT, " +
                    "\"cractMobile\" TEXT, \"cractEmail\" TEXT, \"cractdepartment\" TEXT, " +
                    "\"cractFullName\" TEXT, \"cractVirtualNum\" TEXT, \"cractOfficeNum\" TEXT, " +
                    "\"relevanceOrgPath\" TEXT, \"cractCode\" TEXT, \"cractCrorgUuid\" TEXT,  \"addTime\" TEXT)");

        }
    }
}
