/*
 * Exposes one SQLite table of apps, with a name, two extra name columns and a score, through
 * Android's ContentProvider interface under the authority in PROVIDER_NAME. The static UriMatcher
 * sorts each incoming URI into the whole table (apps) or a single row (apps/#), and insert, query,
 * delete, update and getType branch on that code. onCreate opens the database through
 * DatabaseHelper and keeps it in a static field that every other method uses, the static deleteAll
 * included, so none of them works before the provider has been created. Writes call notifyChange
 * so that cursors registered by query can refresh.
 */
package telsavex.DemoJumpPoke;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AppsProvider extends ContentProvider {

    /**
     * 1. 定義存取的URI
     */
    static final String PROVIDER_NAME = "telsavex.games.all.provider";

    //我們的Provider prefix
    static final String URL = "content://" + PROVIDER_NAME + "/apps"; 
    
    //真正存取的URL是 content://telsavex.games.all.provider/apps
    static final Uri CONTENT_URI = Uri.parse(URL);    

    /**
     * 2. 定義SQLite的資料表結構
     */

    // 欄位ID
    static final String APP_ID = "_id";      
    
    // 欄位應用程式名稱
    static final String APP_NAME = "name";
       
    // 欄位分數
    static final String APP_SCORE = "score";

    /**
     * Extra name columns kept beside name; CREATE_DB_TABLE declares every column NOT NULL, so an
     * insert that leaves one out fails and insert throws SQLException.
     */
    static final String APP_NAME_TW = "name_tw";    
    static final String APP_NAME_CN = "name_cn";

    
    
    // 設定SQLite的檔案名稱和版本號碼
    static final String DATABASE_NAME = "I2Games";   
    /**
     * Raising this makes DatabaseHelper.onUpgrade drop and recreate the table, which discards
     * every stored row.
     */
    static final int DATABASE_VERSION = 1;

    // 資料表名稱
    static final String TABLE_NAME = "DataApps";   
    
    // 用來產生SQL的指令
    static final String CREATE_DB_TABLE = 
            " CREATE TABLE " + TABLE_NAME +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " name TEXT NOT NULL, " +
            " name_tw TEXT NOT NULL, " +
            " name_cn TEXT NOT NULL, " +
            " score TEXT NOT NULL);";

    /**
     * 3. 客戶端可以使用的資料項目Maps屬性
     */
    
    private static HashMap<String, String> APPS_PROJECTION_MAP;
    
    /**
     * 4. 定義整數的常數識別碼
     */
    static final int APP = 1;    
    static final int APPID = 2;
    static final UriMatcher uriMatcher;
    
    static {
    
        // Maps each column a client may request to itself; query installs it only for the
        // whole-table URI, where strict mode checks requested columns against it.
        APPS_PROJECTION_MAP = new HashMap<String, String>();        
        APPS_PROJECTION_MAP.put(APP_ID, APP_ID);        
        APPS_PROJECTION_MAP.put(APP_NAME, APP_NAME);
        APPS_PROJECTION_MAP.put(APP_SCORE, APP_SCORE);
        APPS_PROJECTION_MAP.put(APP_NAME_TW, APP_NAME_TW);
        APPS_PROJECTION_MAP.put(APP_NAME_CN, APP_NAME_CN);

        
        /**
         * 5. 定義輸入架構
         */
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        // apps是指對全部資料的存取
        uriMatcher.addURI(PROVIDER_NAME, "apps", APP);      
        
        // apps/7是指資料表中id=7的某一筆特定資料
        uriMatcher.addURI(PROVIDER_NAME, "apps/#", APPID);        
    }

    
    /**
     * 6. Database宣告
     */
    private static SQLiteDatabase db;
    
    /**
     * 7. 建立資料庫DatabaseHelper
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        // 建構子
        DatabaseHelper(Context context) {
            // The name and version decide which file is opened and whether onCreate or onUpgrade
            // runs; the null factory gives default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }       

        // 需要覆寫onCreate與onUpgrade兩個函式
        @Override
        public void onCreate(SQLiteDatabase db) {   
            
            // 執行建立資料表格的sql語法
            db.execSQL(CREATE_DB_TABLE);            
        }

        /**
         * Upgrading drops the table and rebuilds it, so no row survives a version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
                                                 int newVersion) {
            
            // 刪除原有的資料庫表格
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);            
            
            // 呼叫onCreate建立新版的表格
            onCreate(db);
        }
    }    
    
    /**
     * 8. onCreate()中取得DatabaseHelper物件
     */
    @Override
    public boolean onCreate() {
    
        Context context = getContext();        
        DatabaseHelper dbHelper = new DatabaseHelper(context);  
        
        // 取得資料庫物件
        db = dbHelper.getWritableDatabase();
        
        // getWritableDatabase creates or upgrades the file before returning, and the boolean tells
        // the system whether the provider loaded.
        return (db == null)? false:true;
    }

    /**
     * 9. 實作新增資料的函式insert()
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {        
        
        // 以insert()指定資料表名稱為第一個參數
        long rowID = db.insert(    TABLE_NAME, "", values);    
        
        if (rowID > 0){
        
            // 在row成功被新增之後，產生指向新增資料的URI
            Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);            

            // 當資料有更新時，通知該URI的掛接者
            getContext().getContentResolver().notifyChange(_uri, null);            
            return _uri;
        }         
        
        // 當更新發生問題時可擲回例外
        throw new SQLException("Failed to add a record into " + uri);
    }
    
    /**
     * 10. 實作查詢資料的函式query()
     */
    @Override
    public Cursor query(Uri uri, 
                        String[] projection, 
                        String selection,
                        String[] selectionArgs, 
                        String sortOrder) {
        
        // 建立sqlite的查詢語法物件
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        // 設定要查詢的資料表
        qb.setTables(TABLE_NAME);
        
        // 設定為嚴謹模式
        qb.setStrict(true);  
        
        // 檢查是否傳入整數的識別碼
        switch (uriMatcher.match(uri)) {
        
            // Whole-table queries limit columns through the projection map, while selection,
            // arguments and sort order still come from the caller.
            case APP:
                // 若是傳入apps就直接設定提供外部存取的query Map物件
                qb.setProjectionMap(APPS_PROJECTION_MAP);
                break;
                
            // For apps/7, getPathSegments() is [apps, 7], so index 1 is the row id; this clause is
            // ANDed with any selection the caller passes.
            case APPID:
                // 設定單筆資料的查詢where條件
                qb.appendWhere( APP_ID + "=" + uri.getPathSegments().get(1));                
                break;
            default:               
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // 若沒有傳入資料排序的SQL語法指定為預設排序
        if (TextUtils.isEmpty(sortOrder)){
            // With no sort given, rows come back ordered by name.
            sortOrder = APP_NAME;
        }
        
        // 執行SQL查詢語法，結果儲存在Cursor物件
        Cursor c =  qb.query(db,   projection, selection, 
                            selectionArgs, null, null, sortOrder);     
        
        // 設定Cursor監聽該URI的資料變更
        c.setNotificationUri(getContext().getContentResolver(), uri);        
        // 回傳查詢結果的游標
        return c;
    }

    // 實作刪除資料的函式-delete()
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        
        int match = uriMatcher.match(uri);
        
        // 檢查是否傳入整數的識別碼
        switch (match){
            case APP:
                // The caller's selection goes through unchanged, so a null selection deletes every
                // row.
                count = db.delete(TABLE_NAME, selection, selectionArgs);
                break;
            // For apps/7 with selection score=? and args [10], the clause becomes _id=? AND
            // (score=?) with args [7, 10].
            case APPID:
                // The "?" for _id is bound to the id in the URI, ahead of the caller's own args.
                count = db.delete( TABLE_NAME, APP_ID +  "=?" + 
                        (!TextUtils.isEmpty(selection)? " AND (" + 
                                selection + ")" : ""), 
                           DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                                   selectionArgs == null ? new String[0] : selectionArgs));
                break;
            default: 
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // 當資料有更新時，通知URI的掛接這
        getContext().getContentResolver().notifyChange(uri, null);
        // notifyChange has already run at this point, even when count is 0.
        return count;
    }
    
    // 刪除資料表中的全部資料
    public static void deleteAll() {
        // Acts on the static db directly, skipping the URI matcher and change notification, and
        // needs onCreate to have set db first.
        db.delete(TABLE_NAME, null, null);
    }

    
    /**
     * 14. 實作更新資料的函式update()
     */    
    @Override
    public int update(Uri uri, ContentValues values, String selection, 
            String[] selectionArgs) {
        int count = 0;

        // 取出傳入的整數識別碼，判斷是要查詢全部資料或ID的特定一筆資料
        int match = uriMatcher.match(uri);
        switch (match){
        
            // The caller's selection goes through unchanged, so a null selection updates every
            // row; either branch returns the count of rows changed.
            case APP:
                // 更新多筆資料方式
                count = db.update(  TABLE_NAME, values, 
                                    selection, selectionArgs);
                break;
            // Same binding as delete: the id in the URI comes first.
            case APPID:
                // 更新id的特定一筆資料之方式
                count = db.update(TABLE_NAME, values, APP_ID + 
                        "=?" + 
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""),
                        DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                                   selectionArgs == null ? new String[0] : selectionArgs));
                break;
            default: 
                throw new IllegalArgumentException("Unknown URI " + uri );
        }

        // 當資料有更新時，通知該URI的掛接者
        getContext().getContentResolver().notifyChange(uri, null);   
        return count;
    }    
    
    // 定義存取會用到的MIME Type
    @Override
    public String getType(Uri uri) {
    
        // 判斷是否為查詢整筆資料
        switch (uriMatcher.match(uri)){

            // The dir type stands for the apps collection and the item type for a single apps/#
            // row.
            case APP:

                // 回傳整筆資料的MIME Type
                return "vnd.android.cursor.dir/vnd.example.apps";
            case APPID:

                // 回傳單筆資料的MIME Type
                return "vnd.android.cursor.item/vnd.example.apps";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }    
    
}
