/*
 * Runs one submit outside the platform: reads a JSON input file, sets the request context's user,
 * user name and org, and saves the rows listed under data as objects of their entities. It then
 * creates the plug-in class named in the input, hands it operateMeta and calls
 * beginOperationTransaction with the operation key. The saves come before the plug-in call and the
 * queries after it, so the printout shows the state the plug-in left: every inspection result,
 * then the result status of each entry of the trigger entity.
 */
package kd.qmc.qcbd.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.business.commonmodel.plugin.AbstractInspResultOperationServicePlugIn;
import kd.qmc.qcbd.business.commonmodel.plugin.args.BeginInspResOperationTransactionArgs;

/**
 * The host's part of a submit: sets the request context, stores the rows of the input file, runs the
 * submit-result plug-in it names as the platform would, and prints the saved results and the source
 * entries' result status.
 */
public class SubmitResultStart {

    public static void main(String[] args) throws Exception {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "example/input.json")), StandardCharsets.UTF_8));
        JSONObject context = input.getJSONObject("context");
        RequestContext.get().setCurrUserId(context.getLongValue("userId"));
        RequestContext.get().setUserName(context.getString("userName"));
        RequestContext.get().setOrgId(context.getLongValue("orgId"));
        JSONObject data = input.getJSONObject("data");
        // Each key under data is an entity number whose array holds that entity's rows; all rows
        // of one entity are saved in a single call.
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            DynamicObject[] objects = new DynamicObject[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                objects[i] = toObject(MetadataServiceHelper.getDataEntityType(entity), rows.getJSONObject(i));
            }
            SaveServiceHelper.save(objects);
        }

        // The named class needs a public no-argument constructor and must extend
        // AbstractInspResultOperationServicePlugIn, or newInstance or the cast throws.
        AbstractInspResultOperationServicePlugIn plugin = (AbstractInspResultOperationServicePlugIn) Class.forName(input.getString("plugin")).newInstance();
        Map<String, Object> operateMeta = new HashMap<>(input.getJSONObject("operateMeta"));
        // Replaces the JSON array under trigger_billids with a List of String, so the plug-in
        // reads plain Java strings rather than a JSONArray.
        operateMeta.put("trigger_billids", input.getJSONObject("operateMeta").getJSONArray("trigger_billids").toJavaList(String.class));
        plugin.setOperateMeta(operateMeta);
        plugin.beginOperationTransaction(new BeginInspResOperationTransactionArgs(input.getString("operationKey")));

        // A null filter reads every inspection result; material is an alias for the material's
        // name.
        for (DynamicObject result : QueryServiceHelper.query("qcbd_inspresult",
                "billno,ass_billno,ass_billentryid,ck_materialid.name material,ck_qualifqty,execstatus", null)) {
            // stripTrailingZeros then toPlainString prints a quantity of 10.000 as 10 rather than
            // 10.000 or 1E+1.
            System.out.println("result " + result.getString("billno") + ": bill " + result.getString("ass_billno") + " entry "
                    + result.getLong("ass_billentryid") + ", " + result.getString("material") + ", qualified "
                    + result.getBigDecimal("ck_qualifqty").stripTrailingZeros().toPlainString() + ", " + result.getString("execstatus"));
        }
        String entity = (String) operateMeta.get("trigger_entitynumber");
        // The entry list is matintoentity when the trigger entity has that property, otherwise
        // materialentry.
        String entryKey = MetadataServiceHelper.getDataEntityType(entity).getProperty("matintoentity") != null ? "matintoentity" : "materialentry";
        for (DynamicObject row : QueryServiceHelper.query(entity, "billno," + entryKey + ".id entryid," + entryKey + ".resultstatus status", null)) {
            System.out.println("bill " + row.getString("billno") + " entry " + row.getLong("entryid") + ": result status '" + row.getString("status") + "'");
        }
    }

    /** One object of the given type from its JSON: plain values and reference ids as they are, entries row by row. */
    private static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject object = new DynamicObject(type);
        for (String key : json.keySet()) {
            Object value = json.get(key);
            // A JSON array fills the entry collection of that key; each element becomes a row of
            // the collection's own row type, built recursively.
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(key);
                for (Object row : (JSONArray) value) {
                    rows.add(toObject(rows.getDynamicObjectType(), (JSONObject) row));
                }
            } else {
                // Every other value, including a reference id, is set as given with no conversion.
                object.set(key, value);
            }
        }
        return object;
    }
}
