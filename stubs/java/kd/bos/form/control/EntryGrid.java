// Stand-in for the platform's entry grid control: records the rows selected on it.
package kd.bos.form.control;

public class EntryGrid {

    private final String key;

    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows == null ? new int[0] : rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }
}
