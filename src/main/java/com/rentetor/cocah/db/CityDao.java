/*
 * Reads areas from the local database one level at a time by parent id and returns each level as a
 * list ordered by id.
 */
package com.rentetor.cocah.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 读取area表(id, pid, subtitle)；省的pid为0，市的pid为省id，区的pid为市id
 */
public class CityDao {

	private DBManager dbManager;

	public CityDao(Context context) {
		dbManager = new DBManager(context);
	}

	/** 获取所有省 */
	public ArrayList<AreaBean> getAllProvince() {
		// Provinces are the rows whose parent id is "0".
		return getAreaWithPid("0");
	}

	/** 根据上级id获取市或区 */
	public ArrayList<AreaBean> getAreaWithPid(String pid) {
		ArrayList<AreaBean> list = new ArrayList<>();
		Cursor cursor = dbManager.getDatabase().rawQuery(
				"select id, subtitle from area where pid = ? order by id",
				new String[] { pid });
		// An unknown pid yields an empty list, not null.
		while (cursor.moveToNext()) {
			AreaBean bean = new AreaBean();
			bean.id = cursor.getLong(0);
			bean.subtitle = cursor.getString(1);
			list.add(bean);
		}
		// Closed after the loop so the cursor does not stay open.
		cursor.close();
		return list;
	}
}
