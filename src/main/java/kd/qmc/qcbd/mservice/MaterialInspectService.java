package kd.qmc.qcbd.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Material inspection info service: whether materials have usable inspection info in an org.
 */
public class MaterialInspectService {

    /**
     * Answers each request {biztype, userorg, materialid} with {successful, materialid}, keyed by the
     * request's position: successful when an enabled material inspection info record of that
     * material is assigned to that org.
     */
    public Map<String, JSONObject> ckInspectInfoBatch(List<JSONObject> requests) {
        // All enabled records are read once, so each request becomes a set lookup rather than a
        // query.
        Set<String> assigned = new HashSet<>(16);
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        for (DynamicObject info : QueryServiceHelper.query("qcbd_matinspectinfo", "material.id,org.id", filter.toArray())) {
            // The key is material id and org id as text joined by "|". A request matches only when
            // its ids give the same text.
            assigned.add(info.getString("material.id") + "|" + info.getString("org.id"));
        }
        Map<String, JSONObject> results = new HashMap<>(requests.size());
        for (int i = 0; i < requests.size(); i++) {
            JSONObject request = requests.get(i);
            JSONObject result = new JSONObject();
            result.put("materialid", request.getString("materialid"));
            // Only material and org decide the answer.
            result.put("successful", assigned.contains(request.getString("materialid") + "|" + request.getString("userorg")));
            // Keyed by position as text, "0" for the first request, so repeated requests each get
            // their own answer.
            results.put(String.valueOf(i), result);
        }
        return results;
    }
}
