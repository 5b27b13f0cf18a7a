/*
 * Wraps a Context so that database lookups resolve to a file in the app's private databases
 * directory, and seeds that file from a bundled raw resource the first time it is missing. Both
 * openOrCreateDatabase overrides go through getDatabasePath and open the file directly, so the
 * mode and error handler they receive are not used.
 */
package com.obvato.dto;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.obvato.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseContext extends ContextWrapper {
	/**
	 * Chunk size in bytes for the copy; each read writes at most this many bytes.
	 */
	private final int BUFFER_SIZE = 1024;

	public DatabaseContext(Context base) {
		super(base);
	}

	/**
	 * 获得数据库路径，如果不存在，则先创建再返回
	 */
	@Override
	public File getDatabasePath(String name) {
		try {
			// 获取当前程序的私有数据库目录
			String pathStr = this.getDir("databases", Context.MODE_PRIVATE)
					.getAbsolutePath();
			// 获取数据库文件的路径和名字
			String dbfile = pathStr + "/" + name;
			File file = new File(dbfile);
			// Whatever name is asked for, the copy always comes from the same raw resource.
			if (!file.exists()) {// 如果文件不存在，从raw中打开一个流，写入文件
				// 获取raw资源下的数据库文件
				InputStream is = this.getResources().openRawResource(
						R.raw.china_province_city_zone);
				FileOutputStream fos = new FileOutputStream(dbfile + ".tmp");
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
				// Only a whole copy takes the name, so a failed one is made again next time.
				new File(dbfile + ".tmp").renameTo(file);
			}
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while locating or copying the file yields null instead of a file.
		return null;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(
				getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(
				getDatabasePath(name), factory);
	}
}
