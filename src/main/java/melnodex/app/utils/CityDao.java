package melnodex.app.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import melnodex.app.AppContext;
import melnodex.app.bean.CityDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The city list, read from the SQLite file assets/localdb (the database that Main prepares), which AssetsDatabaseManager copies to
 * the app's databases folder on first use. Its schema:
 * CREATE TABLE city (id INTEGER PRIMARY KEY, city_name TEXT, city_name2 TEXT, city_pinyin TEXT);
 * id is the city_code stored on the user.
 */
public class CityDao {
	private static final String DB_NAME = "localdb";

	/** Every city, by id; each call returns new beans. */
	public List<CityDetailBean> getAllCity() {
		AssetsDatabaseManager.initManager(AppContext.getInstance());
		SQLiteDatabase db = AssetsDatabaseManager.getManager().copyDatabase(DB_NAME, DB_NAME);
		List<CityDetailBean> cities = new ArrayList<CityDetailBean>();
		Cursor c = db.rawQuery("SELECT id, city_name, city_name2, city_pinyin FROM city ORDER BY id", null);
		while (c.moveToNext()) {
			CityDetailBean city = new CityDetailBean();
			city.setId(c.getInt(0));
			city.setCity_name(c.getString(1));
			city.setCity_name2(c.getString(2));
			city.setCity_pinyin(c.getString(3));
			cities.add(city);
		}
		c.close();
		db.close();
		return cities;
	}
}
