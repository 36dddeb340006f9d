/*
 * Checks the request that InspectResultHelper builds for an audit or unaudit: its operation, its
 * entity key and its dock parameters, with the source bill ids gathered as a set.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;

public class InspectResultHelperTest {

    private static DynamicObject bill(long id) {
        DynamicObject bill = new DynamicObject(MetadataServiceHelper.getDataEntityType("qcnp_invbalbaddeal"));
        bill.set("id", id);
        return bill;
    }

    @Test
    public void requestNamesTheFirstBillsEntityAndEachBillOnce() {
        // Three bills, with id 8_150_001 given twice: metaKey comes from the first bill's entity,
        // and srcBillIDs holds only the two distinct ids.
        JSONObject request = InspectResultHelper.buildRequestObj("proc8", "flag8", "audit",
                new DynamicObject[]{bill(8_150_001L), bill(8_150_002L), bill(8_150_001L)});
        assertEquals("audit", request.getString("operate"));
        assertEquals("qcnp_invbalbaddeal", request.getString("metaKey"));
        JSONObject dockParam = request.getJSONObject("dockParam");
        // The event name is inspinfo. followed by the operation, audit here and unaudit below.
        assertEquals("inspinfo.audit", dockParam.getString("event"));
        assertEquals("qcnp", dockParam.getString("srcAppID"));
        assertEquals("proc8", dockParam.getString("processor"));
        assertEquals(new HashSet<Object>(Arrays.asList(8_150_001L, 8_150_002L)), dockParam.get("srcBillIDs"));
        assertEquals("inspinfo.unaudit", InspectResultHelper.buildRequestObj("proc8", "flag8", "unaudit", "qcnp_invbalinspec",
                Collections.<Object>singleton(8_150_003L)).getJSONObject("dockParam").getString("event"));
        // An empty bill array gives an empty request object rather than one without bill ids.
        assertTrue(InspectResultHelper.buildRequestObj("proc8", "flag8", "audit", new DynamicObject[0]).isEmpty());
    }
}
