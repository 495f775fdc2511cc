/*
 * Keeps one shared SQLiteOpenHelper for the app's local SQLite store, builds thirteen tables when
 * the database file is new, and moves older files forward one version at a time. getInstance
 * creates the helper on its first call and returns that same object afterwards. Callers run
 * openDatabase before getDatabase, because the cached handle stays null until then.
 * SQLiteOpenHelper chooses the callback: onCreate for a file with no schema, onUpgrade when the
 * stored version is below DATABASE_VERSION. Most upgrade steps rebuild a table through
 * migrateTable, which renames the old table, creates the current shape, copies a listed set of
 * columns and drops the renamed copy.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Both constructors are private, so outside code gets a helper only through getInstance.
 * setInstance can therefore only put back a helper obtained that way, or null.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Shared helper, read and written only inside the two synchronized static methods, so both use
	 * the class lock. It is null before the first getInstance call and again after
	 * setInstance(null).
	 */
	private static DatabaseHelper instance;
	/**
	 * Handle cached by openDatabase and closed by close. It is null until openDatabase first runs.
	 * After close it still points at the same, now closed, object.
	 */
	private SQLiteDatabase database;
	/**
	 * Schema version given to SQLiteOpenHelper. When an existing file holds a lower version, the
	 * next open calls onUpgrade with the stored number as oldVersion and this value as newVersion.
	 * onUpgrade runs the switch case for each version from oldVersion up to this value minus one.
	 * A step that takes files from version N to N+1 is therefore keyed on N: raising this to 15
	 * would make the existing case 14 run for files at 14.
	 */
	private static final int DATABASE_VERSION = 14;

	/**
	 * The account id is the database name, so each distinct accountId gives a separate database
	 * file, and the fixed DATABASE_VERSION applies to all of them. A null name would give
	 * SQLiteOpenHelper an in-memory database instead of a file.
	 */
	private DatabaseHelper(Context context, String name) {
		// Passes a null cursor factory, so queries use SQLite's default cursors.
		this(context, name, null, DATABASE_VERSION);
	}

	/**
	 * Only records its arguments through SQLiteOpenHelper. No file is opened or created here.
	 * Creation or upgrade happens on the first getWritableDatabase call, which makes getInstance
	 * cheap even though it runs under a lock.
	 */
	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper keeps version here and compares it with the number stored in the file
		// when the database is first opened.
		super(context, name, factory, version);
	}
	/**
	 * The context and accountId matter only on the call that creates the helper. Once instance is
	 * set, later calls return it unchanged even when accountId names another database. A different
	 * accountId takes effect only after setInstance(null) has cleared the field. The class-level
	 * lock stops two threads that call at the same time from each building a helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context, String accountId) {
		// Lazy creation. It opens nothing, so the first caller pays only for object construction
		// here.
		if (instance == null)
			instance = new DatabaseHelper(context, accountId);
		// Every caller gets the same object, so the database field below is shared state for the
		// whole process.
		return instance;
	}
	/**
	 * Replaces the shared helper under the same lock as getInstance. Passing null makes the next
	 * getInstance build a fresh helper with that call's context and accountId. The previous
	 * helper's handle is not closed here; it stays open unless close was called on that helper
	 * first.
	 */
	public static synchronized void setInstance(DatabaseHelper instance) {
		// The static field is named explicitly because the parameter has the same name and would
		// otherwise hide it.
		DatabaseHelper.instance = instance;
	}
	/**
	 * Opens nothing. It returns null until openDatabase has run. After close it returns the closed
	 * handle, so callers that may follow close should call openDatabase again first.
	 */
	public SQLiteDatabase getDatabase() {
		// The returned handle is the helper's own cached object, so closing it directly has the
		// same effect as calling close on the helper.
		return database;
	}
	/**
	 * Opens lazily and reuses the result. A call while the handle is open does nothing, and a call
	 * after close gets a new writable handle. The first getWritableDatabase on a new or older file
	 * is where onCreate or onUpgrade runs, so schema and migration errors appear here.
	 */
	public void openDatabase() {
		// The isOpen test lets openDatabase recover after close() without building a new helper,
		// because close leaves the field pointing at the closed handle.
		if (database == null || !database.isOpen()){
			// If getWritableDatabase throws, the assignment never happens and the field keeps its
			// earlier value, which may be null or a closed handle.
			database = getWritableDatabase();
		}
	}
	/**
	 * Closes only the handle that openDatabase cached and leaves the field set to it. openDatabase
	 * checks isOpen rather than null for that reason.
	 */
	@Override
	public void close() {
		// With this guard, calling close twice, or before openDatabase ever ran, does nothing
		// instead of touching a null or already closed handle.
		if (this.database != null && this.database.isOpen())
			this.database.close();
	}
	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, inside the transaction it holds
	 * around this callback, so the statements take effect together. Each create uses "if not
	 * exists" and is skipped when the table is present. The same table text is repeated in
	 * onUpgrade. Fresh installs get their shape here and upgraded files get it from the strings
	 * there, so a column change must be made in both places. SQLite does not enforce the varchar
	 * lengths. Columns declared long get NUMERIC affinity and Double gets REAL.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//用户登录信息
		db.execSQL("create table  if not exists USER_LOGIN( " 
				+ " id 									varchar(100)	  not null "
				+ " , login_num       					varchar(32)		  "			
				+ " , resident_name  					varchar(32)		  "
				+ " , password  						    varchar(32)		  "
				+ " , identification  					varchar(20)	 	  "	
				+ " , typeId  							    integer	  default 0 "
				+ " , contactUsPhoneNum  				varchar(1000)	  	  default 0 "
				+ " , headerImagUrl  					varchar(1000)  		  default 0 "
				+ " , nick_name  						    varchar(32)		  "
				+ " , is_resident  						integer		   default 0 "
				+ " , token  						        varchar(1000)		  "
				+ " , imUserId  						    varchar(50)		  "
				+ " , imUserPwd  						    varchar(50)		  "
				+ " , mood 						            varchar(50)		  "
				+ " , eshopUserId  						varchar(50)		  "
				+ " , eshopUserPwd  					varchar(50)		  "
                + " , residentId  						    varchar(50)		  "
				+ " ,  primary key(id) );"
				);
		//圈子
		db.execSQL("create table  if not exists CIRCLE( " 
				+ " id 										varchar(32)	 "
				+ " 	not null     "
				+ " , Name       							    varchar(32)		  "			
				+ " , Time  							            long		  "			
				+ " , Address  						        varchar(200)		  "			
				+ " , Content  						        varchar(1000)	 	  "			
				+ " , ImageUrl  					        varchar(1000)		  "
				+ " , IsLike 							        Integer "
				+ "			default 0	 "
				+ ", CountIsLike 					          Integer	 "
				+ "			default 0	 "
				+ ", CountComments 					        Integer	"
				+ "			default 0	"
				+ ", BlockCode 						varchar(100)		  "
				+ ", UpdateTime 					            long		  "
				+ ", headUrl 						varchar(100)		  "
				+ ", thumbnailImageUrl  					varchar(1000)	 "
				+ "			"
				+ ", identityCheckFlag  			Integer	"
				+ "			default 1	"
				+ ", sendPersonPhoneNum  					varchar(11)		  "
				+ "			   "
				+ ", category  						  Integer"
				+ "			default 0 	"
                + ", residentid       		varchar(32)		  "
				+ "			   "
				+ ", fileType       			Integer"
				+ "			default 0 	"
				+ ", videoPath       			varchar(200)		  "
				+ "			 	"
				+ ", videoFilePath       			varchar(200)		  "
				+ "			 	"
				+ ", source       			Integer		  "
				+ " 	default 1	"
				+ ", lostStatus       			Integer		  "
				+ " 	default 0	"
				+ ", contentUrl       					varchar(1000)		  "
				+ " 		 "
				+ " ,  primary key(id) );"
				);
		//圈子评论
		db.execSQL("create table  if not exists CIRCLE_COMMENTS( " 
				+ " id 										varchar(32)	 "
				+ " 	not null "
				+ ", Circle_Id 								varchar(32)	 "
				+ " 		not null"
				+ ", Name       							    varchar(32)		  "
				+ "			 		"
				+ ", Time  									long		  "
				+ "					"
				+ ", AnswerPersionID  					varchar(32)		  "
				+ "			   	"
				+ ", AnswerPersionName  					varchar(200)		  "
				+ " 		"
				+ ", Content  						        varchar(1000)	 	  "
				+ "		 	"
				+ ", headUrl 						varchar(100)		  "
				+ "			  	"
				+ " ,  primary key(id) );"
				);
		//圈子点赞
		db.execSQL("create table  if not exists CIRCLE_LIKE( " 
				+ " id 										varchar(32)	 "
				+ " 	not null"
				+ ", Circle_Id 								varchar(32)	 "
				+ " 		not null"
				+ ", LikePersionID  					varchar(32)		  "
				+ "			"
				+ ", LikePersionName  					varchar(200)		  "
				+ "			 "
				+ " ,  primary key(id) );"
				);
		//用户小区信息
		db.execSQL("create table  if not exists USER_COMMUNITY( " 
				+ " id 										integer	 "
				+ " 	primary key autoincrement"
				+ ", login_ID       						varchar(32)		  "
				+ "			   "
				+ ", login_num       						varchar(32)		  "
				+ "			   "
				+ ", block_code  					    varchar(100)		  "
				+ "			   "
				+ ", block_name  					    varchar(100)		  "
				+ "			   "
				+ ", watch_level  						varchar(20)		  "
				+ "			     "
				+ ", watch_num  					        integer		  "
				+ "		default 0 "
				+ ", index_url  					        varchar(200)		  "
				+ "			    "
				+ ", opendoor_pwd  					varchar(20)		  "
				+ "			   "
				+ ", validate  					            long		  "
				+ "			 "
				+ ", watch_number_date  					        long		  "
				+ "			 "
				+ ", isInstall  					            integer		  "
				+ "	"
				+ " default 1"
				+ ", blockType  					            integer		  "
				+ "	"
				+ " default 1"
				+ ", latitude  					            Double		  "
				+ "	default 999"
				+ ",longitude  					            Double		  "
				+ "	default 999"
                + ", specialFlag  					            integer      "
                + "                  default 0"
                + ", appOpendoorType  					            integer      "
                + "                  default 1"
                + ", dynamicConfigJson  					            varchar(3000)      "
                + "                  "
				+ " );"
				);
		//公告表
		db.execSQL("create table  if not exists PUBLIC_NOTICE( " 
				+ " id 										varchar(32)	 "
				+ " 	not null"
				+ ", title 								varchar(50)	 "
				+ " 		not null"
				+ ", synopsis  					varchar(100)		  "
				+ "			"
				+ ", thumbnails  					varchar(200)		  "
				+ "			  "
				+ ", content  						    text		  "
				+ "				 "
				+ ", platfromId  					varchar(32)		  "
				+ "			   "
				+ ", platfromName  					varchar(32)		  "
				+ "			   "
				+ ", platformType  					Integer		  "
				+ " default 0 "
				+ ", issueDate  					      long		  "
				+ "				 "
				+ ", isRead  						    Integer		  "
				+ "	  default 0 "
				+ ", isReadUpload  					Integer		  "
				+ "	  default 0 "
				+ " ,  primary key(id) );"
				);
		//通知类表
		db.execSQL("create table  if not exists SYS_NOTICE( " 
				+ " id 										varchar(32)	 "
				+ " 	not null"
				+ ", type 								Integer	 "
				+ "	  default 0 "
				+ ", title  					varchar(100)		  "
				+ "			"
				+ ", msg  						    text		  "
				+ "				 "
				+ ", reason  					varchar(200)	 "
				+ "			   "
				+ ", sendDate  					long		  "
				+ "				 "
				+ ", isRead  						    Integer		  "
				+ "	  default 0 "
				+ ", backgroundPicPath  					varchar(1000)		  "
				+ "			   "
				+ ", contentUrl  					varchar(1000)		  "
				+ "			   "
				+ " ,  primary key(id) );"
				);
		//点击门锁次数
		db.execSQL("create table  if not exists DOOR_CLICK( " 
				+ " id 										Integer"
				+ " 	primary key autoincrement"
				+ ", click_num 								Integer	 "
				+ "	  default 0 "
				+ ", door_sn  					varchar(100)		  "
				+ "			"
				+ " );"
				);
		//门铃信息
		db.execSQL("create table  if not exists DOOR_INFO( " 
				+ " id 										        varchar(32)"
				+ "		not null"
				+ ", doorlockType 								varchar(10)	 "
				+ "			"
				+ ", doorAlias  					             varchar(20)		  "
				+ "			"
				+ ", doorName  					varchar(50)		  "
				+ "			"
				+ ", blockCode  					                        varchar(32)		  "
				+ "			"
				+ ", blockName  					                        varchar(50)		  "
				+ "			"
				+ ", equipmentAddress  					varchar(200)		  "
				+ "			"
				+ ", insert_date  					long		  "
				+ "				 "
				+ ", valid_flag  					    Integer		  "
				+ "	"
				+ ", wifiMac  					varchar(50)		  "
				+ "			"
				+ ", latitudes  					    Double		  "
				+ "				 "
				+ ", longitudes  					Double		  "
				+ "			" 
				+ " , primary key(id) "
				+ " );"
				);
		//客服列表
		db.execSQL("create table  if not exists CUSTOMER_SERVICE( " 
				+ " id 									  Integer"
				+ "				primary key autoincrement"
				+ ", customer_head 									  varchar(200)		  "
				+ "				"
				+ ", customer_name 												varchar(20)		  "
				+ "				"
				+ ", customer_id  												 varchar(50)		  "
				+ "				"
				+ " );"
				);

		// slideshowsninfo has no primary key. Its id is required but may repeat, and uuid has no
		// constraint, so a reload that inserts the same slide twice keeps both rows unless the
		// caller deletes first. SQLite's hidden rowid is the only unique value per row. Every
		// column except uuid and id gets a default, so an insert can supply just id.
		db.execSQL("create table if not exists slideshowsninfo (" +
				"uuid 					varchar(64)     	" +
				"          , id            			varchar(64)         not null " +
				" , coverPath                varchar(200)        default ''" +
				", title                    varchar(64)         default ''" +
				", redirectType             char(2)         	default ''" +
				", blockCode                char(2)         	default ''" +
				", sortNum                  varchar(32)         default ''" +
				", redirectContent          text                default ''" +
				", updata                   varchar(64)         default '' " +
				");" );
		// MOMENTIONFO has the same columns as CIRCLE except fileType, videoPath, videoFilePath and
		// source. Code that copies rows between the two must leave those four out. The table that
		// follows, CIRCLE_VIDEO, is keyed on file_path, so it holds at most one row per path, and
		// inserting a path that is already stored fails unless the caller replaces it.
		db.execSQL("create table  if not exists MOMENTIONFO( " 
				+ " id 										varchar(32)	 "
				+ " 	not null"
				+ " , Name       							    varchar(32)		  "			
				+ " , Time  							            long		  "			
				+ " , Address  						        varchar(200)		  "			
				+ " , Content  						        varchar(1000)	 	  "			
				+ " , ImageUrl  					        varchar(1000)		  "
				+ " , IsLike 							        Integer "
				+ "			   default 0"
				+ " , CountIsLike 					          Integer	 "
				+ "			   default 0"
				+ " , CountComments 					        Integer	"
				+ "			   default 0"
				+ " , BlockCode 						varchar(100)		  "
				+ " , UpdateTime 					            long		  "
				+ " , headUrl 						varchar(100)		  "
				+ " , thumbnailImageUrl  					varchar(1000)	 "
				+ "			"
				+ " , identityCheckFlag  			Integer	"
				+ "			   default 1"
				+ " , sendPersonPhoneNum  					varchar(11)		  "
				+ "			   "
				+ " , category  						  Integer"
				+ "			   default 0 "
				+ " , residentid       		varchar(32)		  "
				+ "			   "
				+ " , lostStatus       			Integer		  "
				+ " 	   default 0"
				+ " , contentUrl       					varchar(1000)		  "
				+ " 		 "
				+ " ,  primary key(id) );"
				);
		// 缓存定位视屏路径
		db.execSQL("create table  if not exists CIRCLE_VIDEO( " 
				+ " file_path       					varchar(200)	not null "
				+ ", create_date  					long		  "
				+ "			 "
				+ " ,  primary key(file_path) );"
		);
	}

	/**
	 * Runs on every open of the database, after onCreate or onUpgrade when either is called, and
	 * keeps the default behaviour.
	 */
	@Override
	public void onOpen(SQLiteDatabase database) {
		// Anything added after this call would run on each open, not only once per version change.
		super.onOpen(database);
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction, with the stored version as
	 * oldVersion and DATABASE_VERSION as newVersion. The version is then recorded only if the
	 * callback returns normally. The SQL in each step targets the current full schema, not the
	 * shape of that historical version. After a table's first rebuild in one upgrade, later
	 * rebuilds of it therefore find every column present, and their copy lists only decide which
	 * values survive. Steps with no matching case change nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Logs both versions at info level under the tag "cannan", so the start of each upgrade
		// and its range show in the log.
		Log.i("cannan", "oldVersion = " + oldVersion + "  newVersion=" + newVersion);
		// Holds the version the file is at before the step being applied. It starts at oldVersion
		// and grows by one per pass.
		int verson = oldVersion;
		// Worked example with oldVersion 9 and newVersion 14: verson takes the values 9, 10, 11,
		// 12 and 13. Cases 9, 10 and 11 each rebuild USER_COMMUNITY. Version 12 matches no case.
		// Case 13 rebuilds USER_LOGIN. The loop stops when verson reaches 14, so case 14 is not
		// entered. A file at version 5 instead drops and recreates CIRCLE three times, in cases 5,
		// 6 and 8.
		while (verson < newVersion) {
			// Dispatches on the version being left. There is no default branch, so steps from
			// versions 1, 2 and 12, or any number outside 3 to 14, run no SQL and only advance the
			// counter.
			switch (verson) {
				// Step from version 3 to 4.
				case 3:
                    // Rebuilds USER_LOGIN to the full current shape and copies the eleven columns
                    // from id through token. imUserId, imUserPwd, mood, eshopUserId, eshopUserPwd
                    // and residentId start NULL on every row because none has a default. The list
                    // may name only columns the version-3 table really has; otherwise the INSERT
                    // inside migrateTable throws.
                    migrateTable(database, "USER_LOGIN",
                            "id,login_num,resident_name,password,identification,typeId,contactUsPhoneNum,headerImagUrl,nick_name,is_resident,token",
                            "create table  if not exists USER_LOGIN( "
                                    + " id 									varchar(100)	  not null "
                                    + " , login_num       					varchar(32)		  "
                                    + " , resident_name  					varchar(32)		  "
                                    + " , password  						    varchar(32)		  "
                                    + " , identification  					varchar(20)	 	  "
                                    + " , typeId  							    integer	  default 0 "
                                    + " , contactUsPhoneNum  				varchar(1000)	  	  default 0 "
                                    + " , headerImagUrl  					varchar(1000)  		  default 0 "
                                    + " , nick_name  						    varchar(32)		  "
                                    + " , is_resident  						integer		   default 0 "
                                    + " , token  						        varchar(1000)		  "
                                    + " , imUserId  						    varchar(50)		  "
                                    + " , imUserPwd  						    varchar(50)		  "
                                    + " , mood 						            varchar(50)		  "
                                    + " , eshopUserId  						varchar(50)		  "
                                    + " , eshopUserPwd  					varchar(50)		  "
                                    + " , residentId  						    varchar(50)		  "
                                    + " ,  primary key(id) );"
                            );
                    // Each case ends with break. Without it, execution would fall into the next
                    // case in the same pass, and the next loop pass would then run that case a
                    // second time.
                    break;
				// Step from version 4 to 5. It deletes CHATS_INFO with all its rows and adds
				// DOOR_INFO and CUSTOMER_SERVICE. Because the creates use "if not exists", a
				// DOOR_INFO or CUSTOMER_SERVICE that is already there keeps its existing columns
				// and rows.
				case 4:
					// "if exists" keeps this from throwing on a file that never had the table. A
					// throw here would end onUpgrade, since this call is not inside migrateTable's
					// catch.
					database.execSQL("drop table if exists CHATS_INFO  ;");
					// 重新建门铃表
					// 门铃信息
					database.execSQL("create table  if not exists DOOR_INFO( " 
							+ " id 										        varchar(32)"
							+ "		not null"
							+ ", doorlockType 								varchar(10)	 "
							+ "			"
							+ ", doorAlias  					             varchar(20)		  "
							+ "			"
							+ ", doorName  					varchar(50)		  "
							+ "			"
							+ ", blockCode  					                        varchar(32)		  "
							+ "			"
							+ ", blockName  					                        varchar(50)		  "
							+ "			"
							+ ", equipmentAddress  					varchar(200)		  "
							+ "			"
							+ ", insert_date  					long		  "
							+ "				 "
							+ ", valid_flag  					    Integer		  "
							+ "	"
							+ ", wifiMac  					varchar(50)		  "
							+ "			"
							+ ", latitudes  					    Double		  "
							+ "				 "
							+ ", longitudes  					Double		  "
							+ "			" 
							+ " , primary key(id) "
							+ " );"
					);
					//客服列表
					database.execSQL("create table  if not exists CUSTOMER_SERVICE( " 
							+ " id 									  Integer"
							+ "				primary key autoincrement"
							+ ", customer_head 									  varchar(200)		  "
							+ "				"
							+ ", customer_name 												varchar(20)		  "
							+ "				"
							+ ", customer_id  												 varchar(50)		  "
							+ "				"
							+ " );"
					);
					// Leaves version 4. The loop moves verson to 5, so a file that started at 3 or
					// 4 continues through every later step.
					break;
                // Step from version 5 to 6. It rebuilds USER_COMMUNITY and USER_LOGIN with their
                // rows kept, then drops CIRCLE and creates it again, which discards every stored
                // post. Comments and likes that name those posts stay in CIRCLE_COMMENTS and
                // CIRCLE_LIKE because nothing links the tables.
                case 5:
                    // Copies the eight columns id through index_url. opendoor_pwd, validate,
                    // watch_number_date and dynamicConfigJson start NULL. isInstall, blockType and
                    // appOpendoorType become 1, specialFlag becomes 0, and latitude and longitude
                    // become 999. Copying id keeps the autoincrement numbers, and SQLite moves its
                    // sequence past the largest id copied, so later inserts do not collide.
                    migrateTable(database, "USER_COMMUNITY",
                            "id,login_ID,login_num,block_code,block_name,watch_level,watch_num,index_url",
                            "create table  if not exists USER_COMMUNITY( "
                                    + " id 										integer	 "
                                    + " 	primary key autoincrement"
                                    + ", login_ID       						varchar(32)		  "
                                    + "			   "
                                    + ", login_num       						varchar(32)		  "
                                    + "			   "
                                    + ", block_code  					    varchar(100)		  "
                                    + "			   "
                                    + ", block_name  					    varchar(100)		  "
                                    + "			   "
                                    + ", watch_level  						varchar(20)		  "
                                    + "			     "
                                    + ", watch_num  					        integer		  "
                                    + "		default 0 "
                                    + ", index_url  					        varchar(200)		  "
                                    + "			    "
                                    + ", opendoor_pwd  					varchar(20)		  "
                                    + "			   "
                                    + ", validate  					            long		  "
                                    + "			 "
                                    + ", watch_number_date  					        long		  "
                                    + "			 "
                                    + ", isInstall  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", blockType  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", latitude  					            Double		  "
                                    + "	default 999"
                                    + ",longitude  					            Double		  "
                                    + "	default 999"
                                    + ", specialFlag  					            integer      "
                                    + "                  default 0"
                                    + ", appOpendoorType  					            integer      "
                                    + "                  default 1"
                                    + ", dynamicConfigJson  					            varchar(3000)      "
                                    + "                  "
                                    + " );"
                    );
                    // Now also keeps imUserId and imUserPwd, thirteen columns in all. mood,
                    // eshopUserId, eshopUserPwd and residentId start NULL. For a file that began
                    // at version 3, case 3 already built the full table, so this second rebuild
                    // finds every listed column present.
                    migrateTable(database, "USER_LOGIN",
                            "id,login_num,resident_name,password,identification,typeId,contactUsPhoneNum,headerImagUrl,nick_name,is_resident,token,imUserId,imUserPwd",
                            "create table  if not exists USER_LOGIN( "
                                    + " id 									varchar(100)	  not null "
                                    + " , login_num       					varchar(32)		  "
                                    + " , resident_name  					varchar(32)		  "
                                    + " , password  						    varchar(32)		  "
                                    + " , identification  					varchar(20)	 	  "
                                    + " , typeId  							    integer	  default 0 "
                                    + " , contactUsPhoneNum  				varchar(1000)	  	  default 0 "
                                    + " , headerImagUrl  					varchar(1000)  		  default 0 "
                                    + " , nick_name  						    varchar(32)		  "
                                    + " , is_resident  						integer		   default 0 "
                                    + " , token  						        varchar(1000)		  "
                                    + " , imUserId  						    varchar(50)		  "
                                    + " , imUserPwd  						    varchar(50)		  "
                                    + " , mood 						            varchar(50)		  "
                                    + " , eshopUserId  						varchar(50)		  "
                                    + " , eshopUserPwd  					varchar(50)		  "
                                    + " , residentId  						    varchar(50)		  "
                                    + " ,  primary key(id) );"
                    );
                    //圈子
                    database.execSQL("drop table if exists CIRCLE  ;");
                    //圈子
                    database.execSQL("create table  if not exists CIRCLE( "
                            + " id 										varchar(32)	 "
                            + " 	not null     "
                            + " , Name       							    varchar(32)		  "
                            + " , Time  							            long		  "
                            + " , Address  						        varchar(200)		  "
                            + " , Content  						        varchar(1000)	 	  "
                            + " , ImageUrl  					        varchar(1000)		  "
                            + " , IsLike 							        Integer "
                            + "			default 0	 "
                            + ", CountIsLike 					          Integer	 "
                            + "			default 0	 "
                            + ", CountComments 					        Integer	"
                            + "			default 0	"
                            + ", BlockCode 						varchar(100)		  "
                            + ", UpdateTime 					            long		  "
                            + ", headUrl 						varchar(100)		  "
                            + ", thumbnailImageUrl  					varchar(1000)	 "
                            + "			"
                            + ", identityCheckFlag  			Integer	"
                            + "			default 1	"
                            + ", sendPersonPhoneNum  					varchar(11)		  "
                            + "			   "
                            + ", category  						  Integer"
                            + "			default 0 	"
                            + ", residentid       		varchar(32)		  "
                            + "			   "
                            + ", fileType       			Integer"
                            + "			default 0 	"
                            + ", videoPath       			varchar(200)		  "
                            + "			 	"
                            + ", videoFilePath       			varchar(200)		  "
                            + "			 	"
                            + ", source       			Integer		  "
                            + " 	default 1	"
                            + ", lostStatus       			Integer		  "
                            + " 	default 0	"
                            + ", contentUrl       					varchar(1000)		  "
                            + " 		 "
                            + " ,  primary key(id) );"
                    );
                    // Leaves version 5.
                    break;
                // Step from version 6 to 7, the largest step. It rebuilds USER_COMMUNITY,
                // DOOR_INFO, PUBLIC_NOTICE and USER_LOGIN. It creates slideshowsninfo, MOMENTIONFO
                // and CIRCLE_VIDEO if they are absent, and drops and recreates CIRCLE, so CIRCLE
                // is emptied once more.
                case 6:
                    // Twelve columns are kept: the earlier eight plus watch_number_date,
                    // isInstall, latitude and longitude. opendoor_pwd and validate are not in the
                    // list, so they are NULL after this step. blockType is 1, specialFlag is 0,
                    // appOpendoorType is 1 and dynamicConfigJson is NULL.
                    migrateTable(database, "USER_COMMUNITY",
                            "id,login_ID,login_num,block_code,block_name,watch_level,watch_num,index_url,watch_number_date,isInstall,latitude,longitude",
                            "create table  if not exists USER_COMMUNITY( "
                                    + " id 										integer	 "
                                    + " 	primary key autoincrement"
                                    + ", login_ID       						varchar(32)		  "
                                    + "			   "
                                    + ", login_num       						varchar(32)		  "
                                    + "			   "
                                    + ", block_code  					    varchar(100)		  "
                                    + "			   "
                                    + ", block_name  					    varchar(100)		  "
                                    + "			   "
                                    + ", watch_level  						varchar(20)		  "
                                    + "			     "
                                    + ", watch_num  					        integer		  "
                                    + "		default 0 "
                                    + ", index_url  					        varchar(200)		  "
                                    + "			    "
                                    + ", opendoor_pwd  					varchar(20)		  "
                                    + "			   "
                                    + ", validate  					            long		  "
                                    + "			 "
                                    + ", watch_number_date  					        long		  "
                                    + "			 "
                                    + ", isInstall  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", blockType  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", latitude  					            Double		  "
                                    + "	default 999"
                                    + ",longitude  					            Double		  "
                                    + "	default 999"
                                    + ", specialFlag  					            integer      "
                                    + "                  default 0"
                                    + ", appOpendoorType  					            integer      "
                                    + "                  default 1"
                                    + ", dynamicConfigJson  					            varchar(3000)      "
                                    + "                  "
                                    + " );"
                    );

                    // 添加动态轮播图界面
                    database.execSQL("create table if not exists slideshowsninfo (" +
                        "uuid 					varchar(64)     	" +
                        "          , id            			varchar(64)         not null " +
                        " , coverPath                varchar(200)        default ''" +
                        ", title                    varchar(64)         default ''" +
                        ", redirectType             char(2)         	default ''" +
                        ", blockCode                char(2)         	default ''" +
                        ", sortNum                  varchar(32)         default ''" +
                        ", redirectContent          text                default ''" +
                        ", updata                   varchar(64)         default '' " +
                        ");" );

                    // MOMENTIONFO is created here with its full present-day column set. The
                    // rebuilds in steps 7 and 8 therefore work on a table that already has every
                    // column they name.
                    database.execSQL("create table  if not exists MOMENTIONFO( "
                            + " id 										varchar(32)	 "
                            + " 	not null"
                            + " , Name       							    varchar(32)		  "
                            + " , Time  							            long		  "
                            + " , Address  						        varchar(200)		  "
                            + " , Content  						        varchar(1000)	 	  "
                            + " , ImageUrl  					        varchar(1000)		  "
                            + " , IsLike 							        Integer "
                            + "			   default 0"
                            + " , CountIsLike 					          Integer	 "
                            + "			   default 0"
                            + " , CountComments 					        Integer	"
                            + "			   default 0"
                            + " , BlockCode 						varchar(100)		  "
                            + " , UpdateTime 					            long		  "
                            + " , headUrl 						varchar(100)		  "
                            + " , thumbnailImageUrl  					varchar(1000)	 "
                            + "			"
                            + " , identityCheckFlag  			Integer	"
                            + "			   default 1"
                            + " , sendPersonPhoneNum  					varchar(11)		  "
                            + "			   "
                            + " , category  						  Integer"
                            + "			   default 0 "
                            + " , residentid       		varchar(32)		  "
                            + "			   "
                            + " , lostStatus       			Integer		  "
                            + " 	   default 0"
                            + " , contentUrl       					varchar(1000)		  "
                            + " 		 "
                            + " ,  primary key(id) );"
                    );
                    // 缓存定位视屏路径
                    database.execSQL("create table  if not exists CIRCLE_VIDEO( "
                            + " file_path       					varchar(200)	not null "
                            + ", create_date  					long		  "
                            + "			 "
                            + " ,  primary key(file_path) );"
                    );
                    // Keeps the nine columns id through valid_flag. wifiMac, latitudes and
                    // longitudes start NULL because none of them has a default. For a file that
                    // passed step 4, DOOR_INFO exists by now, so the rename inside migrateTable
                    // has a table to move.
                    migrateTable(database, "DOOR_INFO",
                            "id,doorlockType,doorAlias,doorName,blockCode,blockName,equipmentAddress,insert_date,valid_flag",
                            "create table  if not exists DOOR_INFO( "
                                    + " id 										        varchar(32)"
                                    + "		not null"
                                    + ", doorlockType 								varchar(10)	 "
                                    + "			"
                                    + ", doorAlias  					             varchar(20)		  "
                                    + "			"
                                    + ", doorName  					varchar(50)		  "
                                    + "			"
                                    + ", blockCode  					                        varchar(32)		  "
                                    + "			"
                                    + ", blockName  					                        varchar(50)		  "
                                    + "			"
                                    + ", equipmentAddress  					varchar(200)		  "
                                    + "			"
                                    + ", insert_date  					long		  "
                                    + "				 "
                                    + ", valid_flag  					    Integer		  "
                                    + "	"
                                    + ", wifiMac  					varchar(50)		  "
                                    + "			"
                                    + ", latitudes  					    Double		  "
                                    + "				 "
                                    + ", longitudes  					Double		  "
                                    + "			"
                                    + " , primary key(id) "
                                    + " );"
                    );
                    //圈子
                    database.execSQL("drop table if exists CIRCLE  ;");
                    //圈子
                    database.execSQL("create table  if not exists CIRCLE( "
                            + " id 										varchar(32)	 "
                            + " 	not null     "
                            + " , Name       							    varchar(32)		  "
                            + " , Time  							            long		  "
                            + " , Address  						        varchar(200)		  "
                            + " , Content  						        varchar(1000)	 	  "
                            + " , ImageUrl  					        varchar(1000)		  "
                            + " , IsLike 							        Integer "
                            + "			default 0	 "
                            + ", CountIsLike 					          Integer	 "
                            + "			default 0	 "
                            + ", CountComments 					        Integer	"
                            + "			default 0	"
                            + ", BlockCode 						varchar(100)		  "
                            + ", UpdateTime 					            long		  "
                            + ", headUrl 						varchar(100)		  "
                            + ", thumbnailImageUrl  					varchar(1000)	 "
                            + "			"
                            + ", identityCheckFlag  			Integer	"
                            + "			default 1	"
                            + ", sendPersonPhoneNum  					varchar(11)		  "
                            + "			   "
                            + ", category  						  Integer"
                            + "			default 0 	"
                            + ", residentid       		varchar(32)		  "
                            + "			   "
                            + ", fileType       			Integer"
                            + "			default 0 	"
                            + ", videoPath       			varchar(200)		  "
                            + "			 	"
                            + ", videoFilePath       			varchar(200)		  "
                            + "			 	"
                            + ", source       			Integer		  "
                            + " 	default 1	"
                            + ", lostStatus       			Integer		  "
                            + " 	default 0	"
                            + ", contentUrl       					varchar(1000)		  "
                            + " 		 "
                            + " ,  primary key(id) );"
                    );
                    // Copies all eleven PUBLIC_NOTICE columns, so every value survives and the
                    // rebuild only applies the current definition. title is NOT NULL in the new
                    // table, so one old row with a null title makes the whole copy fail.
                    migrateTable(database, "PUBLIC_NOTICE",
                            "id,title,synopsis,thumbnails,content,platfromId,platfromName,platformType,issueDate,isRead,isReadUpload",
                            "create table  if not exists PUBLIC_NOTICE( "
                                    + " id 										varchar(32)	 "
                                    + " 	not null"
                                    + ", title 								varchar(50)	 "
                                    + " 		not null"
                                    + ", synopsis  					varchar(100)		  "
                                    + "			"
                                    + ", thumbnails  					varchar(200)		  "
                                    + "			  "
                                    + ", content  						    text		  "
                                    + "				 "
                                    + ", platfromId  					varchar(32)		  "
                                    + "			   "
                                    + ", platfromName  					varchar(32)		  "
                                    + "			   "
                                    + ", platformType  					Integer		  "
                                    + " default 0 "
                                    + ", issueDate  					      long		  "
                                    + "				 "
                                    + ", isRead  						    Integer		  "
                                    + "	  default 0 "
                                    + ", isReadUpload  					Integer		  "
                                    + "	  default 0 "
                                    + " ,  primary key(id) );"
                    );
                    // Keeps sixteen columns, id through eshopUserPwd. Only residentId starts NULL.
                    migrateTable(database, "USER_LOGIN",
                            "id,login_num,resident_name,password,identification,typeId,contactUsPhoneNum,headerImagUrl,nick_name,is_resident,token,imUserId,imUserPwd,mood,eshopUserId,eshopUserPwd",
                            "create table  if not exists USER_LOGIN( "
                                    + " id 									varchar(100)	  not null "
                                    + " , login_num       					varchar(32)		  "
                                    + " , resident_name  					varchar(32)		  "
                                    + " , password  						    varchar(32)		  "
                                    + " , identification  					varchar(20)	 	  "
                                    + " , typeId  							    integer	  default 0 "
                                    + " , contactUsPhoneNum  				varchar(1000)	  	  default 0 "
                                    + " , headerImagUrl  					varchar(1000)  		  default 0 "
                                    + " , nick_name  						    varchar(32)		  "
                                    + " , is_resident  						integer		   default 0 "
                                    + " , token  						        varchar(1000)		  "
                                    + " , imUserId  						    varchar(50)		  "
                                    + " , imUserPwd  						    varchar(50)		  "
                                    + " , mood 						            varchar(50)		  "
                                    + " , eshopUserId  						varchar(50)		  "
                                    + " , eshopUserPwd  					varchar(50)		  "
                                    + " , residentId  						    varchar(50)		  "
                                    + " ,  primary key(id) );"
                    );
                    // Leaves version 6.
                    break;
                // Step from version 7 to 8, which changes only MOMENTIONFO.
                case 7:
                    // Keeps the seventeen columns id through residentid, so lostStatus goes back
                    // to 0 and contentUrl to NULL on every row. "Content " with its trailing space
                    // still names the Content column, because SQL ignores whitespace between
                    // tokens.
                    migrateTable(database, "MOMENTIONFO",
                            "id,Name,Time,Address,Content ,ImageUrl,IsLike,CountIsLike,CountComments,BlockCode,UpdateTime,headUrl,thumbnailImageUrl,identityCheckFlag,sendPersonPhoneNum,category,residentid",
                            "create table  if not exists MOMENTIONFO( "
                                    + " id 										varchar(32)	 "
                                    + " 	not null"
                                    + " , Name       							    varchar(32)		  "
                                    + " , Time  							            long		  "
                                    + " , Address  						        varchar(200)		  "
                                    + " , Content  						        varchar(1000)	 	  "
                                    + " , ImageUrl  					        varchar(1000)		  "
                                    + " , IsLike 							        Integer "
                                    + "			   default 0"
                                    + " , CountIsLike 					          Integer	 "
                                    + "			   default 0"
                                    + " , CountComments 					        Integer	"
                                    + "			   default 0"
                                    + " , BlockCode 						varchar(100)		  "
                                    + " , UpdateTime 					            long		  "
                                    + " , headUrl 						varchar(100)		  "
                                    + " , thumbnailImageUrl  					varchar(1000)	 "
                                    + "			"
                                    + " , identityCheckFlag  			Integer	"
                                    + "			   default 1"
                                    + " , sendPersonPhoneNum  					varchar(11)		  "
                                    + "			   "
                                    + " , category  						  Integer"
                                    + "			   default 0 "
                                    + " , residentid       		varchar(32)		  "
                                    + "			   "
                                    + " , lostStatus       			Integer		  "
                                    + " 	   default 0"
                                    + " , contentUrl       					varchar(1000)		  "
                                    + " 		 "
                                    + " ,  primary key(id) );"
                    );
                    // Leaves version 7.
                    break;
                // Step from version 8 to 9. It rebuilds DOOR_INFO, MOMENTIONFO and SYS_NOTICE, and
                // drops and recreates CIRCLE, emptying it again.
                case 8:
                    // Uses the same nine-column list as step 6, so wifiMac, latitudes and
                    // longitudes are NULL on every row after this step, whatever they held before.
                    migrateTable(database, "DOOR_INFO",
                            "id,doorlockType,doorAlias,doorName,blockCode,blockName,equipmentAddress,insert_date,valid_flag",
                            "create table  if not exists DOOR_INFO( "
                                    + " id 										        varchar(32)"
                                    + "		not null"
                                    + ", doorlockType 								varchar(10)	 "
                                    + "			"
                                    + ", doorAlias  					             varchar(20)		  "
                                    + "			"
                                    + ", doorName  					varchar(50)		  "
                                    + "			"
                                    + ", blockCode  					                        varchar(32)		  "
                                    + "			"
                                    + ", blockName  					                        varchar(50)		  "
                                    + "			"
                                    + ", equipmentAddress  					varchar(200)		  "
                                    + "			"
                                    + ", insert_date  					long		  "
                                    + "				 "
                                    + ", valid_flag  					    Integer		  "
                                    + "	"
                                    + ", wifiMac  					varchar(50)		  "
                                    + "			"
                                    + ", latitudes  					    Double		  "
                                    + "				 "
                                    + ", longitudes  					Double		  "
                                    + "			"
                                    + " , primary key(id) "
                                    + " );"
                    );
                    // Adds lostStatus to the copy, eighteen columns in all. contentUrl is now the
                    // only MOMENTIONFO column reset to NULL.
                    migrateTable(database, "MOMENTIONFO",
                            "id,Name,Time,Address,Content ,ImageUrl,IsLike,CountIsLike,CountComments,BlockCode,UpdateTime,headUrl,thumbnailImageUrl,identityCheckFlag,sendPersonPhoneNum,category,residentid,lostStatus",
                            "create table  if not exists MOMENTIONFO( "
                                    + " id 										varchar(32)	 "
                                    + " 	not null"
                                    + " , Name       							    varchar(32)		  "
                                    + " , Time  							            long		  "
                                    + " , Address  						        varchar(200)		  "
                                    + " , Content  						        varchar(1000)	 	  "
                                    + " , ImageUrl  					        varchar(1000)		  "
                                    + " , IsLike 							        Integer "
                                    + "			   default 0"
                                    + " , CountIsLike 					          Integer	 "
                                    + "			   default 0"
                                    + " , CountComments 					        Integer	"
                                    + "			   default 0"
                                    + " , BlockCode 						varchar(100)		  "
                                    + " , UpdateTime 					            long		  "
                                    + " , headUrl 						varchar(100)		  "
                                    + " , thumbnailImageUrl  					varchar(1000)	 "
                                    + "			"
                                    + " , identityCheckFlag  			Integer	"
                                    + "			   default 1"
                                    + " , sendPersonPhoneNum  					varchar(11)		  "
                                    + "			   "
                                    + " , category  						  Integer"
                                    + "			   default 0 "
                                    + " , residentid       		varchar(32)		  "
                                    + "			   "
                                    + " , lostStatus       			Integer		  "
                                    + " 	   default 0"
                                    + " , contentUrl       					varchar(1000)		  "
                                    + " 		 "
                                    + " ,  primary key(id) );"
                    );
                    // 圈子
                    database.execSQL("drop table if exists CIRCLE  ;");
                    // 圈子
                    database.execSQL("create table  if not exists CIRCLE( "
                            + " id 										varchar(32)	 "
                            + " 	not null     "
                            + " , Name       							    varchar(32)		  "
                            + " , Time  							            long		  "
                            + " , Address  						        varchar(200)		  "
                            + " , Content  						        varchar(1000)	 	  "
                            + " , ImageUrl  					        varchar(1000)		  "
                            + " , IsLike 							        Integer "
                            + "			default 0	 "
                            + ", CountIsLike 					          Integer	 "
                            + "			default 0	 "
                            + ", CountComments 					        Integer	"
                            + "			default 0	"
                            + ", BlockCode 						varchar(100)		  "
                            + ", UpdateTime 					            long		  "
                            + ", headUrl 						varchar(100)		  "
                            + ", thumbnailImageUrl  					varchar(1000)	 "
                            + "			"
                            + ", identityCheckFlag  			Integer	"
                            + "			default 1	"
                            + ", sendPersonPhoneNum  					varchar(11)		  "
                            + "			   "
                            + ", category  						  Integer"
                            + "			default 0 	"
                            + ", residentid       		varchar(32)		  "
                            + "			   "
                            + ", fileType       			Integer"
                            + "			default 0 	"
                            + ", videoPath       			varchar(200)		  "
                            + "			 	"
                            + ", videoFilePath       			varchar(200)		  "
                            + "			 	"
                            + ", source       			Integer		  "
                            + " 	default 1	"
                            + ", lostStatus       			Integer		  "
                            + " 	default 0	"
                            + ", contentUrl       					varchar(1000)		  "
                            + " 		 "
                            + " ,  primary key(id) );"
                    );
                    // Keeps the seven columns id through isRead. backgroundPicPath and contentUrl
                    // start NULL because neither has a default.
                    migrateTable(database, "SYS_NOTICE",
                            "id,type,title,msg,reason,sendDate,isRead",
                            "create table  if not exists SYS_NOTICE( "
                                    + " id 										varchar(32)	 "
                                    + " 	not null"
                                    + ", type 								Integer	 "
                                    + "	  default 0 "
                                    + ", title  					varchar(100)		  "
                                    + "			"
                                    + ", msg  						    text		  "
                                    + "				 "
                                    + ", reason  					varchar(200)	 "
                                    + "			   "
                                    + ", sendDate  					long		  "
                                    + "				 "
                                    + ", isRead  						    Integer		  "
                                    + "	  default 0 "
                                    + ", backgroundPicPath  					varchar(1000)		  "
                                    + "			   "
                                    + ", contentUrl  					varchar(1000)		  "
                                    + "			   "
                                    + " ,  primary key(id) );"
                    );
                    // Leaves version 8.
                    break;
                // Steps 9 to 10, 10 to 11 and 11 to 12 each rebuild only USER_COMMUNITY, and each
                // copy list is one column longer than the one before. A file passing all three
                // ends with every column except dynamicConfigJson carried over.
                case 9:
                    // Fifteen columns are kept, so opendoor_pwd, validate and blockType now keep
                    // their values. specialFlag goes back to 0, appOpendoorType to 1, and
                    // dynamicConfigJson to NULL.
                    migrateTable(database, "USER_COMMUNITY",
                            "id,login_ID,login_num,block_code,block_name,watch_level,watch_num,index_url,opendoor_pwd,validate,watch_number_date,isInstall,blockType,latitude,longitude",
                            "create table  if not exists USER_COMMUNITY( "
                                    + " id 										integer	 "
                                    + " 	primary key autoincrement"
                                    + ", login_ID       						varchar(32)		  "
                                    + "			   "
                                    + ", login_num       						varchar(32)		  "
                                    + "			   "
                                    + ", block_code  					    varchar(100)		  "
                                    + "			   "
                                    + ", block_name  					    varchar(100)		  "
                                    + "			   "
                                    + ", watch_level  						varchar(20)		  "
                                    + "			     "
                                    + ", watch_num  					        integer		  "
                                    + "		default 0 "
                                    + ", index_url  					        varchar(200)		  "
                                    + "			    "
                                    + ", opendoor_pwd  					varchar(20)		  "
                                    + "			   "
                                    + ", validate  					            long		  "
                                    + "			 "
                                    + ", watch_number_date  					        long		  "
                                    + "			 "
                                    + ", isInstall  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", blockType  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", latitude  					            Double		  "
                                    + "	default 999"
                                    + ",longitude  					            Double		  "
                                    + "	default 999"
                                    + ", specialFlag  					            integer      "
                                    + "                  default 0"
                                    + ", appOpendoorType  					            integer      "
                                    + "                  default 1"
                                    + ", dynamicConfigJson  					            varchar(3000)      "
                                    + "                  "
                                    + " );"
                    );
                    // Leaves version 9.
                    break;
                // Step from version 10 to 11.
                case 10:
                    // Adds specialFlag, sixteen columns in all. appOpendoorType still comes back
                    // as 1 and dynamicConfigJson as NULL.
                    migrateTable(database, "USER_COMMUNITY",
                            "id,login_ID,login_num,block_code,block_name,watch_level,watch_num,index_url,opendoor_pwd,validate,watch_number_date,isInstall,blockType,latitude,longitude,specialFlag",
                            "create table  if not exists USER_COMMUNITY( "
                                    + " id 										integer	 "
                                    + " 	primary key autoincrement"
                                    + ", login_ID       						varchar(32)		  "
                                    + "			   "
                                    + ", login_num       						varchar(32)		  "
                                    + "			   "
                                    + ", block_code  					    varchar(100)		  "
                                    + "			   "
                                    + ", block_name  					    varchar(100)		  "
                                    + "			   "
                                    + ", watch_level  						varchar(20)		  "
                                    + "			     "
                                    + ", watch_num  					        integer		  "
                                    + "		default 0 "
                                    + ", index_url  					        varchar(200)		  "
                                    + "			    "
                                    + ", opendoor_pwd  					varchar(20)		  "
                                    + "			   "
                                    + ", validate  					            long		  "
                                    + "			 "
                                    + ", watch_number_date  					            long		  "
                                    + "			 "
                                    + ", isInstall  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", blockType  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", latitude  					            Double		  "
                                    + "	default 999"
                                    + ",longitude  					            Double		  "
                                    + "	default 999"
                                    + ", specialFlag  					            integer      "
                                    + "                  default 0"
                                    + ", appOpendoorType  					            integer      "
                                    + "                  default 1"
                                    + ", dynamicConfigJson  					            varchar(3000)      "
                                    + "                  "
                                    + " );"
                    );
                    // Leaves version 10.
                    break;
                // Step from version 11 to 12.
                case 11:
                    // Keeps seventeen columns through appOpendoorType, so dynamicConfigJson is the
                    // only column left NULL. There is no case 12, so the step from 12 to 13 passes
                    // without any SQL.
                    migrateTable(database, "USER_COMMUNITY",
                            "id,login_ID,login_num,block_code,block_name,watch_level,watch_num,index_url,opendoor_pwd,validate,watch_number_date,isInstall,blockType,latitude,longitude,specialFlag,appOpendoorType",
                            "create table  if not exists USER_COMMUNITY( "
                                    + " id 										integer	 "
                                    + " 	primary key autoincrement"
                                    + ", login_ID       						varchar(32)		  "
                                    + "			   "
                                    + ", login_num       						varchar(32)		  "
                                    + "			   "
                                    + ", block_code  					    varchar(100)		  "
                                    + "			   "
                                    + ", block_name  					    varchar(100)		  "
                                    + "			   "
                                    + ", watch_level  						varchar(20)		  "
                                    + "			     "
                                    + ", watch_num  					        integer		  "
                                    + "		default 0 "
                                    + ", index_url  					        varchar(200)		  "
                                    + "			    "
                                    + ", opendoor_pwd  					varchar(20)		  "
                                    + "			   "
                                    + ", validate  					            long		  "
                                    + "			 "
                                    + ", watch_number_date  					            long		  "
                                    + "			 "
                                    + ", isInstall  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", blockType  					            integer		  "
                                    + "	"
                                    + " default 1"
                                    + ", latitude  					            Double		  "
                                    + "	default 999"
                                    + ",longitude  					            Double		  "
                                    + "	default 999"
                                    + ", specialFlag  					            integer      "
                                    + "                  default 0"
                                    + ", appOpendoorType  					            integer      "
                                    + "                  default 1"
                                    + ", dynamicConfigJson  					            varchar(3000)      "
                                    + "                  "
                                    + " );"
                    );
                    // Leaves version 11.
                    break;
                // Step from version 13 to 14, the last step reached while DATABASE_VERSION is 14.
                case 13:
                    // Uses the same sixteen-column list as step 6, so residentId is NULL on every
                    // row afterwards. The rebuild also reapplies the full USER_LOGIN definition.
                    migrateTable(database, "USER_LOGIN",
                            "id,login_num,resident_name,password,identification,typeId,contactUsPhoneNum,headerImagUrl,nick_name,is_resident,token,imUserId,imUserPwd,mood,eshopUserId,eshopUserPwd",
                            "create table  if not exists USER_LOGIN( "
                                    + " id 									varchar(100)	  not null "
                                    + " , login_num       					varchar(32)		  "
                                    + " , resident_name  					varchar(32)		  "
                                    + " , password  						    varchar(32)		  "
                                    + " , identification  					varchar(20)	 	  "
                                    + " , typeId  							    integer	  default 0 "
                                    + " , contactUsPhoneNum  				varchar(1000)	  	  default 0 "
                                    + " , headerImagUrl  					varchar(1000)  		  default 0 "
                                    + " , nick_name  						    varchar(32)		  "
                                    + " , is_resident  						integer		   default 0 "
                                    + " , token  						        varchar(1000)		  "
                                    + " , imUserId  						    varchar(50)		  "
                                    + " , imUserPwd  						    varchar(50)		  "
                                    + " , mood 						            varchar(50)		  "
                                    + " , eshopUserId  						varchar(50)		  "
                                    + " , eshopUserPwd  					varchar(50)		  "
                                    + " , residentId  						    varchar(50)		  "
                                    + " ,  primary key(id) );"
                    );
                    // Leaves version 13. With newVersion 14 the loop condition now fails and
                    // onUpgrade returns.
                    break;
                // Keyed on version 14, so it runs only when upgrading to a version above 14. While
                // DATABASE_VERSION is 14, verson never gets past 13 inside the loop.
                case 14:
                    // Copies all seventeen USER_LOGIN columns, residentId included, so no stored
                    // value is lost.
                    migrateTable(database, "USER_LOGIN",
                            "id,login_num,resident_name,password,identification,typeId,contactUsPhoneNum,headerImagUrl,nick_name,is_resident,token,imUserId,imUserPwd,mood,eshopUserId,eshopUserPwd,residentId",
                            "create table  if not exists USER_LOGIN( "
                                    + " id 									varchar(100)	  not null "
                                    + " , login_num       					varchar(32)		  "
                                    + " , resident_name  					varchar(32)		  "
                                    + " , password  						    varchar(32)		  "
                                    + " , identification  					varchar(20)	 	  "
                                    + " , typeId  							    integer	  default 0 "
                                    + " , contactUsPhoneNum  				varchar(1000)	  	  default 0 "
                                    + " , headerImagUrl  					varchar(1000)  		  default 0 "
                                    + " , nick_name  						    varchar(32)		  "
                                    + " , is_resident  						integer		   default 0 "
                                    + " , token  						        varchar(1000)		  "
                                    + " , imUserId  						    varchar(50)		  "
                                    + " , imUserPwd  						    varchar(50)		  "
                                    + " , mood 						            varchar(50)		  "
                                    + " , eshopUserId  						varchar(50)		  "
                                    + " , eshopUserPwd  					varchar(50)		  "
                                    + " , residentId  						    varchar(50)		  "
                                    + " ,  primary key(id) );"
                    );
                    // Leaves version 14.
                    break;
			}
			// Moves to the next version after each step. Because every case ends in break, each
			// version's step runs at most once per upgrade, and the loop stops when verson equals
			// newVersion.
			verson++;
		}
	}


	/**
	 * 数据库表迁移
	 * @param db
	 * @param tableName
	 * @param inClouse
	 * @param createSql
	 */
	private void migrateTable(SQLiteDatabase db, String tableName, String inClouse, String createSql) {
		// Rebuilds tableName to the shape in createSql while keeping the columns listed in
		// inClouse. inClouse is inserted as-is into both the INSERT column list and the SELECT, so
		// each name must exist in the old table and in the new one, and the two lists stay in the
		// same order. Columns left out take their declared default, or NULL. createSql must create
		// a table named exactly tableName. Any exception is printed and swallowed, so the caller
		// gets no signal and onUpgrade goes on to its next statement.
		try {
			// Groups the rename, create, copy and drop into one unit. During onUpgrade this
			// transaction nests inside the one SQLiteOpenHelper already holds.
			db.beginTransaction();
			// For example, "DOOR_INFO" becomes "DOOR_INFO_temp". If a table with that name already
			// exists, the rename below throws.
			String tempName = tableName + "_temp";
			// Moves the old rows aside under the temporary name and frees the original name. If
			// tableName does not exist, this throws and none of the later statements run.
			db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempName);
			// After a successful rename the original name is free, so this create builds the new
			// table rather than being skipped by its "if not exists".
			db.execSQL(createSql);
			// Example: tableName SYS_NOTICE with inClouse "id,type" runs INSERT INTO SYS_NOTICE
			// (id,type)  SELECT id,type FROM SYS_NOTICE_temp; and copies values by position. A NOT
			// NULL or primary key conflict in the new table makes the whole INSERT fail.
			db.execSQL("INSERT INTO " + tableName + " (" + inClouse + ")  SELECT " + inClouse + " FROM " + tempName + ";");
			// Reached only after the copy succeeded, so the renamed table is removed only once its
			// listed columns are in the new table.
			db.execSQL("DROP TABLE IF EXISTS " + tempName);
			// Marks the work to be kept. It is skipped whenever any statement above threw.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// android.database.SQLException is what execSQL raises for bad SQL or constraint
			// failures. Here it is only printed.
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception is printed too. Neither branch rethrows, so migrateTable always
			// returns normally.
			e.printStackTrace();
		} finally {
			// Runs on every path. The work counts as successful only if setTransactionSuccessful
			// was reached before it.
			db.endTransaction();
		}
	}
}
