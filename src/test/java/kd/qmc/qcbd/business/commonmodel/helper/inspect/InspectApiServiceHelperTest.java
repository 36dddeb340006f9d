/*
 * Sends InspectApiServiceHelper.getJudgeRes one material row as JSON with two inspection items and
 * two samples. It then checks the results judged per sample, per item and for the row. Sample 1
 * passes both items, while sample 2 fails item u1, so sample 2, item u1 and the row's count of
 * failed samples all reflect that single failure.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import static kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData.assertQty;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class InspectApiServiceHelperTest {

    @Test
    public void getJudgeResJudgesAJsonRequest() {
        InspectTestData.ensureBase();
        // An item template with the uquuid value left open; each use appends its own id and the
        // closing brace.
        String item = "{'isjoininspect':false,'projsampqty':2,'projacceptqty':0,'uquuid':";
        String text = "{'id':4000101,'materialid':4000001,'unitfield':4000011,'baseunit':4000012,'rinsqty':2,'acstr':'0',"
                + "'inspsubentity':[" + item + "'u1'}," + item + "'u2'}],"
                + "'subsampleresentity':[{'samplenumid':1},{'samplenumid':2}],'submeasuredvalentity':["
                + "{'exmapleid':1,'projuuid':'u1','measuredval_rat':'1','measuredval_judge':'Y'},"
                + "{'exmapleid':1,'projuuid':'u2','measuredval_rat':'1','measuredval_judge':'Y'},"
                + "{'exmapleid':2,'projuuid':'u1','measuredval_rat':'9','measuredval_judge':'N'},"
                + "{'exmapleid':2,'projuuid':'u2','measuredval_rat':'1','measuredval_judge':'Y'}]}";
        // Single quotes keep the literal readable and are swapped for double quotes before
        // parsing.
        JSONObject res = InspectApiServiceHelper.getJudgeRes(JSON.parseObject(text.replace('\'', '"')), true);

        // All four measured values are returned.
        assertEquals(4, res.getJSONArray("submeasuredvalentity").size());
        JSONArray samps = res.getJSONArray("subsampleresentity");
        assertEquals("Y", samps.getJSONObject(0).getString("sampleres"));
        assertEquals("N", samps.getJSONObject(1).getString("sampleres"));
        JSONArray items = res.getJSONArray("inspsubentity");
        assertEquals("N", items.getJSONObject(0).getString("projckresult"));
        // Item u2 passes in both samples, so its qualified quantity equals its sample quantity of
        // 2.
        assertQty(2, items.getJSONObject(1).getBigDecimal("projqualifiyqty"));
        assertEquals("Y", items.getJSONObject(1).getString("projckresult"));
        // One sample failed; the base-unit figure below is asserted separately as 10, not 1.
        assertQty(1, res.getBigDecimal("samunqualqty"));
        assertEquals("C", res.getString("samplingresult"));
        assertQty(10, res.getBigDecimal("basesampuqlyqty"));
    }
}
