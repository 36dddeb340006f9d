/*
 * Manages per-bill processing records in qcbd_inspres_poclog (table T_QCBD_INSPRES_PLG), which
 * serve as a lock on inspection-result handling. batchInsertNew writes one record per bill in
 * status W. lockBillIds claims records not in status U, marks them P and stamps the processor and
 * start time. It reclaims a P record only once that record's start time is older than the timeout.
 * setFeedBackStatus and delInspResLogs then update or delete the records by bill ID with direct
 * SQL, and both leave U rows untouched. A bill with no record is never returned by lockBillIds, so
 * records must be inserted before locking.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspres;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.common.constant.inspres.InspectResProLogConst;
import kd.qmc.qcbd.common.util.ParameterUtil;

/**
 * 操作单据流水 操作锁定工具
 *
 * **/
public class InspectResultProcessLogHelper {

    /**
     * 根据操作类型、单据流水锁定记录、检验结果的操作标志
     * 创建对应的检验结果处理记录
     *
     * @param billArr       业务单据对象
     * @param operate       操作标志
     */
    public static void batchInsertNew(DynamicObject[] billArr, String operate) {

        // A null or empty array does nothing and saves no records.
        if (ArrayUtils.isEmpty(billArr)) {
            return;
        }

        // The entity name comes from the first bill only, and the user and time are read once, so
        // every new record shares the same entity, username and opdate.
        String entityName = billArr[0].getDynamicObjectType().getName();
        String userName = RequestContext.get().getUserName();

        Date opDate = KDDateUtils.now();

        int arrLength = billArr.length;

        // The log entity's metadata is looked up once and reused for every new record.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("qcbd_inspres_poclog");
        DynamicObject[] inspresultPLogArr = new DynamicObject[arrLength];

        for (int i=0;i < arrLength; i++) {

            DynamicObject billObj = billArr[i];

            DynamicObject newObj = new DynamicObject(dataEntityType);
            newObj.set("entity", entityName);
            newObj.set("billno", billObj.getString("billno"));
            newObj.set("billid", billObj.getLong("id"));
            newObj.set("username", userName);
            newObj.set("opname", operate);
            newObj.set("opdate", opDate);
            // New records start in W, which lockBillIds claims immediately, because only P records
            // go through the timeout check.
            newObj.set("feedback_status", InspectResProLogConst.FEEDBACK_STATUS_ENUM.W.name());

            inspresultPLogArr[i] = newObj;
        }

        // 保存
        SaveServiceHelper.save(inspresultPLogArr);
    }


    /**
     * 锁定操作记录
     * @param billIds
     * @param processor
     * @return 成功锁定的单据ID
     */
    // Synchronized so that two callers in this process cannot both read a row as free and both
    // lock it; callers on other nodes are not covered.
    public static synchronized List<Long> lockBillIds(List<Long> billIds,String processor) {

        // 成功锁定的记录
        List<Long> lockedBillIds = new LinkedList<>();

        // A null or empty list returns an empty list without querying or saving anything.
        if(CollectionUtils.isNotEmpty(billIds)){

            // Records in status U are never loaded, so they can never be locked or overwritten by
            // this method.
            QFilter filter = new QFilter("billid","in",billIds).and("feedback_status","!=",'U');

            String selectFields = String.join(",","billid","feedback_status","processor","processstartdate");
            DynamicObject[] inspectResPlogObjs = BusinessDataServiceHelper.load("qcbd_inspres_poclog", selectFields, filter.toArray());

            for (DynamicObject inspectResLogObj : inspectResPlogObjs) {

                String feedBackStatus = inspectResLogObj.getString("feedback_status");

                // The status comparison ignores case; any loaded status other than P, such as W,
                // is claimed without a time check.
                if (InspectResProLogConst.FEEDBACK_STATUS_ENUM.P.name().equalsIgnoreCase(feedBackStatus) ) {
                    // 状态为处理中的情况下，需要判断处理时间设定的有效时长是否已经超时
                    // 对于状态为 处理中 且 当前时间 > 处理处理时间 + 配置有效时间 的时候，需要锁定记录
                    boolean legal;

                    // A P record is skipped while its start time lies within the timeout. With a
                    // 300-second timeout, a record started 120 s ago is skipped, and one started
                    // 400 s ago is reclaimed. A null start date counts as expired.
                    if (!(legal = processDateLegal(inspectResLogObj.getDate("processstartdate")))) {
                        continue;
                    }

                }

                // One ID is added for each claimed record, so a bill with several records appears
                // once per record.
                lockedBillIds.add(inspectResLogObj.getLong("billid"));

                inspectResLogObj.set("processor", processor);
                // Restamping the start time restarts the timeout window for the new processor.
                inspectResLogObj.set("processstartdate", KDDateUtils.now());
                // 将状态设置为处理中
                inspectResLogObj.set("feedback_status", InspectResProLogConst.FEEDBACK_STATUS_ENUM.P.name());
            }

            // 更新处理记录
            SaveServiceHelper.save(inspectResPlogObjs);

        }

        return lockedBillIds;

    }

    /**
     * 变更处理记录状态
     * @param billIds
     * @param status
     * @param errMsg
     */
    public static void setFeedBackStatus(List<Long> billIds, String status,String errMsg) {

        // A null or empty list returns before any SQL is built.
        if(CollectionUtils.isEmpty(billIds)){
            return;
        }

        SqlBuilder sqlBuilder = new SqlBuilder();

        sqlBuilder.append("UPDATE T_QCBD_INSPRES_PLG SET ");
        // The status is bound as a parameter rather than concatenated into the SQL.
        sqlBuilder.append("FFEEDBACK_STATUS = ?",status);
        // 如果错误提示不为空，变更错误提示
        if(StringUtils.isNotEmpty(errMsg)){
            // A null or empty message leaves the existing FERRMSG_TAG value unchanged.
            sqlBuilder.append(",FERRMSG_TAG = ?",errMsg);
        }
        sqlBuilder.append(" WHERE ");
        sqlBuilder.appendIn("FBILLID",billIds.toArray());
        // Rows already in status U keep their status and message.
        sqlBuilder.append("AND FFEEDBACK_STATUS != 'U'");

        // Runs as raw SQL on the "qmc" database route, bypassing the entity save layer.
        DB.execute(new DBRoute("qmc"), sqlBuilder);

    }

    /**
     * 删除检验结果处理记录
     * @param billIds
     */
    public static void delInspResLogs(List<Long> billIds) {

        if(CollectionUtils.isEmpty(billIds)){
            return;
        }

        SqlBuilder sqlBuilder = new SqlBuilder();

        sqlBuilder.append("DELETE FROM T_QCBD_INSPRES_PLG WHERE ");
        sqlBuilder.appendIn("FBILLID",billIds.toArray());
        // Only non-U records are deleted, so U records for the same bills remain.
        sqlBuilder.append("AND FFEEDBACK_STATUS != 'U'");

        DB.execute(new DBRoute("qmc"), sqlBuilder);

    }

    /**
     * 判断处理有效期
     * 根据配置有效期
     * @param processStartDate
     * @return
     */
    public static boolean processDateLegal(Date processStartDate) {

        // Returns true when the start time is old enough to be reclaimed.
        Date now = KDDateUtils.now();

        // 根据配置有效期 计算有效起始时间
        int seconds = getEffectiveSeconds();
        // The cutoff is the current time minus the timeout; at 10:00:00 with 300 seconds, the
        // cutoff is 09:55:00.
        Date effectiveDate = KDDateUtils.addSeconds(now, 0 - seconds);

        // The comparison is strict, so a start time exactly equal to the cutoff is not yet
        // expired; a null start time always is.
        return null == processStartDate || processStartDate.compareTo(effectiveDate) < 0;
    }


    /**
     * 从系统参数获取有效期，默认300秒
     * @return
     */
    public static int getEffectiveSeconds(){
        // Reads the "timeout" property of the "inspres_proc_config" QMC system parameter.
        String timeOutStr = ParameterUtil.getQmcSystemProp("inspres_proc_config", "timeout");
        // A missing or non-numeric value falls back to 300 seconds.
        return StringUtils.isNumericString(timeOutStr)?Integer.parseInt(timeOutStr):300;
    }


}
