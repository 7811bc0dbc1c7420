/*
 * One area row, its id and display name, filled by CityDao.
 */
package com.rentetor.cocah.db;

/**
 * 省市区数据，对应area表的一行
 */
public class AreaBean {
	public long id;
	public String subtitle;
}
