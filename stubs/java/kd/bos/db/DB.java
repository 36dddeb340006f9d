// Stand-in for the platform's database access: runs SQL on the stand-in's one H2 database.
package kd.bos.db;

import java.util.ArrayList;

import kd.bos.stub.Store;

public class DB {

    public static int update(DBRoute route, SqlBuilder sql) {
        Store.ensureAll();
        return Store.update(sql.getSql(), sql.getParams());
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        update(route, sql);
        return true;
    }

    public static boolean execute(DBRoute route, String sql) {
        Store.ensureAll();
        Store.update(sql, new ArrayList<>());
        return true;
    }
}
