// Stand-in for the platform's selected list rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    /** The distinct bill ids of the rows, in row order. */
    public Object[] getPrimaryKeyValues() {
        Set<Object> values = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            if (row.getPrimaryKeyValue() != null) {
                values.add(row.getPrimaryKeyValue());
            }
        }
        return values.toArray();
    }

    /** The entry row ids of the rows that have one, in row order. */
    public Object[] getEntryPrimaryKeyValues() {
        List<Object> values = new ArrayList<>();
        for (ListSelectedRow row : this) {
            if (row.getEntryPrimaryKeyValue() != null) {
                values.add(row.getEntryPrimaryKeyValue());
            }
        }
        return values.toArray();
    }
}
