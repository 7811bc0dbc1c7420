package com.rentetor.cocah.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rentetor.cocah.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据文件操作类
 */

public class DBManager {

	/**
	 * Each read from the raw resource copies up to 400000 bytes.
	 */
	private final int BUFFER_SIZE = 400000;
	public static final String DB_NAME = "test_driver.db"; // 保存的数据库文件名

	private SQLiteDatabase database;
	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}
	
	/**
	 * The database is opened lazily on first use, and the same instance is returned after that
	 * until closeDatabase.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			openDatabase();
		}
		return database;
	}

	public void openDatabase() {
		// The file lives in the app's database directory. That directory may not exist yet on a
		// fresh install, hence mkdirs.
		File dbFile = this.context.getDatabasePath(DB_NAME); // 在应用私有目录存放数据库
		File parent = dbFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		this.database = this.openDatabase(dbFile.getPath());
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			// The bundled resource is copied only when no file exists yet. The copy is written
			// under a temporary name and renamed when complete, so an existing file is whole; it is
			// opened as is and never overwritten.
			if (!(new File(dbfile).exists())) {// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
				InputStream is = this.context.getResources().openRawResource(
						R.raw.qrcode_beep); // 欲导入的数据库
				FileOutputStream fos;

				fos = new FileOutputStream(dbfile + ".tmp");
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				try {
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					is.close();
					new File(dbfile + ".tmp").renameTo(new File(dbfile));
					database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
				} catch (IOException e) {
					// On a copy error the exception is printed and null is returned.
					e.printStackTrace();
				}
			} else {
				database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		this.database.close();
		this.database = null;
	}

}
