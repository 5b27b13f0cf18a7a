/*
 * Builds and queries a SQLite database of provinces, cities and districts, plus a separate list of
 * supported provinces and cities. SQLiteOpenHelper runs onCreate, which parses two bundled plist
 * resources and fills five tables with ids numbered in visit order. The getters then read those
 * tables on demand; each opens a readable database and returns null if querying fails. The names
 * from getProvince and getProvinceSelector are the keys that getCity and getCitySelector expect,
 * and getSupProvince feeds getSupCity in the same way.
 */
package com.obvato.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvato.R;
import com.obvato.dto.plistparser.PListXMLHandler;
import com.obvato.dto.plistparser.PListXMLParser;
import com.obvato.dto.plistparser.domain.PArray;
import com.obvato.dto.plistparser.domain.PDict;
import com.obvato.dto.plistparser.domain.PListObject;
import com.obvato.dto.plistparser.domain.PString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProvinceCityZoneDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "area_list.s3db";
    public static int DATABASE_VERSION = 1;
    /**
     * Kept only so that onCreate can open the raw plist resources.
     */
    private Context mContext;

    public ProvinceCityZoneDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        db.execSQL("CREATE TABLE [T_Province] ([id] INT NOT NULL,[name] varchar(50) NOT NULL,[remark] varchar(50),CONSTRAINT [sqlite_autoindex_T_Province] PRIMARY KEY ([id]));");
        db.execSQL("CREATE TABLE [T_City] ([id] INT NOT NULL,[name] varchar(50) NOT NULL,[pid] INT NOT NULL,CONSTRAINT [sqlite_autoindex_T_City] PRIMARY KEY ([id]));");
        db.execSQL("CREATE TABLE [T_Zone] ([id] INT NOT NULL,[name] varchar(50) NOT NULL,[pid] INT NOT NULL,CONSTRAINT [sqlite_autoindex_T_Zone] PRIMARY KEY ([id]));");
        db.execSQL("CREATE TABLE [T_Sup_Pro] ([id] INT NOT NULL,[name] varchar(50) NOT NULL,CONSTRAINT [sqlite_autoindex_T_Sup_Pro] PRIMARY KEY ([id]));");
        db.execSQL("CREATE TABLE [T_Sup_City] ([id] INT NOT NULL,[name] varchar(50) NOT NULL,[pid] INT NOT NULL,CONSTRAINT [sqlite_autoindex_T_Sup_City] PRIMARY KEY ([id]));");
        // 解析plist文件获取数据，本质上是个xml，直接获取資料
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        // Both maps start empty. If parsing throws, the loops below find no keys and the tables
        // stay empty. If only the second parse fails, only the supported tables stay empty.
        Map<String, PListObject> zoneMap = new HashMap<String, PListObject>();// 省市区数据
        Map<String, PListObject> supZoneMap = new HashMap<String, PListObject>();// 支持城市数据
        try {
            parser.parse(mContext.getResources().openRawResource(R.raw.area_list));
            zoneMap = ((PDict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement()).getConfigMap();
            parser.parse(mContext.getResources().openRawResource(R.raw.supportcity));
            supZoneMap = ((PDict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement()).getConfigMap();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 插入省
        int pid = 1;
        // Ids run on across the whole tree instead of restarting for each parent. For example, if
        // the first province has two cities with three and two districts, the cities get ids 1 and
        // 2 and the districts get 1-3 and 4-5. The second province's first city then gets id 3.
        int cid = 1;
        int zid = 1;
        // The root dict must be keyed "0" up to "n-1". A gap makes get return null, and the
        // getConfigMap call then throws. Each entry holds one key, the province name, and only the
        // first key from its iterator is read.
        for (int i = 0; i < zoneMap.keySet().size(); i++) {
            Map<String, PListObject> proCityTem = ((PDict) zoneMap.get(String.valueOf(i))).getConfigMap();
            String pKey = proCityTem.keySet().iterator().next();
            // 插入省
            String pSql = "insert into T_Province(id,name,remark) values(?,?,?)";
            // A name containing 市 marks a directly governed city. Other provinces get an empty
            // remark rather than NULL, and the != test in getCity depends on that.
            db.execSQL(pSql, new Object[] { pid, pKey, (pKey.contains("市") ? "直辖市" : "") });
            // 插入城市
            proCityTem = ((PDict) proCityTem.get(pKey)).getConfigMap();
            // Under the province name sits a dict keyed "0" upward, and each of its entries maps
            // one city name to an array of district strings.
            for (int j = 0; j < proCityTem.keySet().size(); j++) {
                PDict cPDict = (PDict) proCityTem.get(String.valueOf(j));
                String cKey = cPDict.getConfigMap().keySet().iterator().next();
                // 插入城市
                String cSql = "insert into T_City(id,name,pid) values(?,?,?)";
                db.execSQL(cSql, new Object[] { cid, cKey, pid });
                // 插入地区
                PArray pArray = cPDict.getConfigurationArray(cKey);
                for (int k = 0; k < pArray.size(); k++) {
                    PString zKey = (PString) pArray.get(k);
                    // 插入地区
                    String zSql = "insert into T_Zone(id,name,pid) values(?,?,?)";
                    db.execSQL(zSql, new Object[] { zid, zKey.getValue(), cid });
                    zid += 1;
                }
                cid += 1;
            }
            pid += 1;
        }
        // 插入支持省
        pid = 1;
        // The supported-list ids restart at 1 and are independent of the T_Province and T_City
        // ids, so the two groups of tables cannot be joined on id.
        cid = 1;
        // Here each indexed entry maps one province name straight to an array of city strings,
        // with no district level.
        for (int i = 0; i < supZoneMap.keySet().size(); i++) {// supportcity的支持城市实质是省的概念
            PDict pPDict = (PDict) (supZoneMap.get(String.valueOf(i)));
            Map<String, PListObject> proCityTem = pPDict.getConfigMap();
            String pKey = proCityTem.keySet().iterator().next();
            // 插入支持省
            String pSql = "insert into T_Sup_Pro(id,name) values(?,?)";
            db.execSQL(pSql, new Object[] { pid, pKey });
            // 插入支持城市
            PArray parray = pPDict.getConfigurationArray(pKey);
            for (int j = 0; j < parray.size(); j++) {
                PString cKey = (PString) parray.get(j);
                // 插入支持城市
                String cSql = "insert into T_Sup_City(id,name,pid) values(?,?,?)";
                db.execSQL(cSql, new Object[] {
                        cid,
                        cKey.getValue(),
                        pid });
                cid += 1;
            }
            pid += 1;
        }
    }

    /**
     * There is no migration: raising the version leaves the existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Map<String, Object>> getProvince() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        ArrayList<Map<String, Object>> result = new ArrayList<>();
        try {
            // SQLite table names ignore case, so t_province finds T_Province. Rows come back in id
            // order, which matches the order onCreate inserted them.
            cur = db.query("t_province",
                    new String[] { "id", "name", "remark" },
                    null,
                    null,
                    null,
                    null,
                    "id");
            while (cur.moveToNext()) {
                Map<String, Object> item = new HashMap<>();
                item.put("address", cur.getString(1));
                item.put("level", "province");
                result.add(item);
            }
            cur.close();
        } catch (Exception e) {
            // An exception while querying or reading returns null, whereas an empty table returns
            // an empty list.
            return null;
        }

        return result;
    }

    public ArrayList<Map<String, Object>> getCity(String province) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        ArrayList<Map<String, Object>> result = new ArrayList<>();
        try {
            // For a province marked 直辖市, the first branch lists its districts with district ids;
            // for any other province, the second branch lists its cities with city ids. A province
            // row matches only one branch, so order by id does not mix the two id series.
            // String.valueOf turns a null argument into the text null, which is bound as an
            // ordinary string.
            cur = db.rawQuery("select pname,id,name from(\n" +
                    "select p.name pname,z.id id,z.name name from t_province p\n" +
                    "inner join t_city c on p.id = c.pid and p.remark='直辖市'\n" +
                    "inner join t_zone z on c.id=z.pid\n" +
                    "union\n" +
                    "select p.name pname,c.id id,c.name name from t_province p\n" +
                    "inner join t_city c on p.id = c.pid and p.remark!='直辖市'\n" +
                    ") AA\n" +
                    "where pname=? order by id", new String[] { String.valueOf(province) });
            while (cur.moveToNext()) {
                Map<String, Object> item = new HashMap<>();
                // Column 2 holds the district or the city name, depending on which branch produced
                // the row.
                item.put("address", cur.getString(2));
                item.put("level", "city");
                result.add(item);
            }
            cur.close();
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * 获取省份选择器列表
     */
    public ArrayList<String> getProvinceSelector() {
        // Same query and ordering as getProvince, but it returns bare names, which can be passed
        // straight to getCitySelector.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        ArrayList<String> result = new ArrayList<>();
        try {
            cur = db.query("t_province",
                    new String[] { "id", "name", "remark" },
                    null,
                    null,
                    null,
                    null,
                    "id");
            while (cur.moveToNext()) {
                result.add(cur.getString(1));
            }
            cur.close();
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * 按照当前省获取该省相关的城市，直辖市则返回其下辖区县
     *
     * @param province 省名
     */
    public ArrayList<String> getCitySelector(String province) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        ArrayList<String> result = new ArrayList<>();
        try {
            // Same union and binding as getCity. Only the name column is kept, giving plain
            // strings in id order.
            cur = db.rawQuery("select pname,id,name from(\n" +
                    "select p.name pname,z.id id,z.name name from t_province p\n" +
                    "inner join t_city c on p.id = c.pid and p.remark='直辖市'\n" +
                    "inner join t_zone z on c.id=z.pid\n" +
                    "union\n" +
                    "select p.name pname,c.id id,c.name name from t_province p\n" +
                    "inner join t_city c on p.id = c.pid and p.remark!='直辖市'\n" +
                    ") AA\n" +
                    "where pname=? order by id", new String[] { String.valueOf(province) });
            while (cur.moveToNext()) {
                result.add(cur.getString(2));
            }
            cur.close();
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * 支持的省
     */
    public ArrayList<Map<String, Object>> getSupProvince() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur;
        ArrayList<Map<String, Object>> result = new ArrayList<>();
        try {
            // Reads the rows of T_Sup_Pro in id order and wraps each name under the text key;
            // these names are what getSupCity matches on.
            cur = db.query("T_Sup_Pro",
                    new String[] { "id", "name" },
                    null,
                    null,
                    null,
                    null,
                    "id");
            while (cur.moveToNext()) {
                Map<String, Object> item = new HashMap<>();
                item.put("text", cur.getString(1));
                result.add(item);
            }
            cur.close();
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * 支持的市
     *
     * @param supProvince 支持的省
     */
    public ArrayList<Map<String, Object>> getSupCity(String supProvince) {
        SQLiteDatabase sdb = getReadableDatabase();
        Cursor cur;
        ArrayList<Map<String, Object>> result = new ArrayList<>();
        try {
            // Matches on the province name, not the id, so a name with no entry yields an empty
            // list. Cities come back in the order onCreate inserted them.
            cur = sdb.rawQuery("select c.id,c.name from T_Sup_Pro p" +
                    " inner join T_Sup_City c on p.id=c.pid" +
                    " where p.name=? order by c.id", new String[] { String.valueOf(supProvince) });
            while (cur.moveToNext()) {
                Map<String, Object> item = new HashMap<>();
                item.put("text", cur.getString(1));
                result.add(item);
            }
            cur.close();
        } catch (Exception e) {
            return null;
        }

        return result;
    }
}
