// Stand-in for the platform's SQL builder: text pieces joined as given, with bound parameters;
// an IN clause is padded by a space on each side.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String piece, Object... values) {
        sql.append(piece);
        params.addAll(Arrays.asList(values));
        return this;
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        return appendIn(field, Arrays.asList(values));
    }

    public SqlBuilder appendIn(String field, Collection<?> values) {
        String marks = values.isEmpty() ? "NULL" : String.join(",", Collections.nCopies(values.size(), "?"));
        append(" " + field + " IN (" + marks + ") ");
        params.addAll(values);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
