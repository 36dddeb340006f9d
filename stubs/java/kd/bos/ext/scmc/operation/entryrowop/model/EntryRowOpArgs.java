// Stand-in for the platform's entry row split arguments: entry key, source row and new rows.
package kd.bos.ext.scmc.operation.entryrowop.model;

import java.util.List;

public class EntryRowOpArgs {

    private final String entryKey;

    private final Integer srcRowIndex;

    private final List<Integer> newRowIndex;

    public EntryRowOpArgs(String entryKey, Integer srcRowIndex, List<Integer> newRowIndex) {
        this.entryKey = entryKey;
        this.srcRowIndex = srcRowIndex;
        this.newRowIndex = newRowIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public Integer getSrcRowIndex() {
        return srcRowIndex;
    }

    public List<Integer> getNewRowIndex() {
        return newRowIndex;
    }
}
