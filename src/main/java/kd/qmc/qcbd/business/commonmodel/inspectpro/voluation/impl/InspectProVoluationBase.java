/*
 * Fills a bill row's inspection department and inspection user from a matched record (boPrasInit).
 * voluationFormDeal works through a form's data model, and voluationOperateDeal writes directly on
 * the bill's DynamicObject data. Both paths read only the first row of the record's "entryentity".
 * They keep the department or user only when InspectProMatchHelper accepts it for the bill's
 * inspection organization, and clear the field otherwise. When drawNow is true, only fields that
 * are still empty are written. Each path ends by passing the bill to the extension plugins
 * registered under QMC_QCBD_INSPECTPROADDFIELD.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProMatchHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;
import kd.qmc.qcbd.business.inspectpro.InspectProAddFieldPlugin;

/**
 * InspectProVoluationInspect calls both methods through super before adding its own fields;
 * InspectProVoluationJoinInspect overrides both without calling them.
 */
public class InspectProVoluationBase implements InspectProVoluationFactory{
    @Override
    public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache pluginCache,
                                  DynamicObject boPrasInit,Integer rowIndex){
        IFormView formView = args.getView();
        IDataModel model = formView.getModel();
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        String inspectDeptKey = keyModel.getInspectDeptKey();
        String inspectUserKey = keyModel.getInspectUserKey();
        // When true, a department or user that is already filled is left untouched; when false, it
        // is always replaced or cleared.
        boolean drawNow = args.getDrawNow();
        if (Objects.nonNull(boPrasInit)){
            // The matched record must carry at least one entryentity row, because get(0) is read
            // without a size check.
            DynamicObject firstRow = boPrasInit.getDynamicObjectCollection("entryentity").get(0);
            DynamicObject inspectordeptPro = firstRow.getDynamicObject("inspectorg");
            DynamicObject inspectoruserPro = firstRow.getDynamicObject("inspectuser");
            DynamicObject inspectOrgobj = (DynamicObject)model.getValue(keyModel.getInspectOrgKey());
            // A blank key skips the field entirely. Example: with drawNow true and a department
            // already on the row, nothing changes; with drawNow false, the department is
            // overwritten or set to null.
            if (StringUtils.isNotBlank(inspectDeptKey) && (!drawNow || Objects.isNull(model.getValue(inspectDeptKey,rowIndex)))) {
                // The department is kept only when the organization is set and found acceptable
                // against the departments-of-org data cached in pluginCache; a missing
                // organization clears the field.
                if (Objects.nonNull(inspectOrgobj)&&InspectProMatchHelper.isContainDept(inspectOrgobj, inspectordeptPro, pluginCache.getDeptsOfOrg())) {
                    model.setValue(inspectDeptKey, inspectordeptPro, rowIndex);
                }
                else {
                    model.setValue(inspectDeptKey, null, rowIndex);
                }
            }
            if (StringUtils.isNotBlank(inspectUserKey) && (!drawNow || Objects.isNull(model.getValue(inspectUserKey,rowIndex)))) {
                // The user check receives only the organization and the user, with no cached data,
                // unlike the department check.
                if (Objects.nonNull(inspectOrgobj)&&InspectProMatchHelper.isContainUser(inspectOrgobj, inspectoruserPro)) {
                    model.setValue(inspectUserKey, inspectoruserPro, rowIndex);
                }
                else {
                    model.setValue(inspectUserKey, null, rowIndex);
                }
            }
        }
        else {
            // Without a match, the fields are cleared only when the entry has rows and drawNow is
            // false; with drawNow true, existing values survive.
            int entryRowCount = model.getEntryRowCount(keyModel.getEntryKey());
            if (entryRowCount > 0 && !drawNow) {
                if (StringUtils.isNotBlank(inspectDeptKey)) {
                    model.setValue(inspectDeptKey, null,rowIndex);
                }
                if (StringUtils.isNotBlank(inspectUserKey)) {
                    model.setValue(inspectUserKey, null,rowIndex);
                }
            }
        }
        // Runs whether or not a match was found, so plugins also see cleared rows; here they
        // receive the live form view.
        this.updateBillByInspectPro(formView,model.getDataEntity(true),boPrasInit,rowIndex);
    }
    @Override
    public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache pluginCache,
                                     DynamicObject boPrasInit, Integer rowIndex){
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        DynamicObject billData = args.getBillData();
        // rowIndex must be a valid index into the entry collection named by the key model.
        DynamicObject entryEntity = billData.getDynamicObjectCollection(keyModel.getEntryKey()).get(rowIndex);
        DynamicObject purOrg = billData.getDynamicObject(keyModel.getInspectOrgKey());
        DynamicObject matchInitRow = Objects.nonNull(boPrasInit)?boPrasInit.getDynamicObjectCollection("entryentity").get(0):null;
        String inspectDeptKey = keyModel.getInspectDeptKey();
        // The department field may sit on the entry row or on the bill header. It is written on
        // the row when the row's type declares the key, and on the header otherwise.
        if(entryEntity.getDataEntityType().getProperties().containsKey(inspectDeptKey)){
            this.setInspectDept(args,pluginCache,entryEntity,purOrg,matchInitRow);
        }else {
            this.setInspectDept(args,pluginCache,billData,purOrg,matchInitRow);
        }

        String inspectUserKey = keyModel.getInspectUserKey();
        if(entryEntity.getDataEntityType().getProperties().containsKey(inspectUserKey)){
            this.setInspectUser(args,entryEntity,purOrg,matchInitRow);
        }else {
            this.setInspectUser(args,billData,purOrg,matchInitRow);
        }
        // There is no form on this path, so plugins receive a null view and must work from
        // billData alone.
        updateBillByInspectPro(null,billData,boPrasInit,rowIndex);
    }
    private void updateBillByInspectPro(IFormView view, DynamicObject billData,
                                        DynamicObject boPrasInit,int rowIndex){
        //调用扩展插件的doUpdateBillData
        PluginProxy<InspectProAddFieldPlugin> instance = getDimensPluginProxy(null);
        // Plugins are invoked only when at least one is registered; the lambda's null return value
        // is not used.
        if(!CollectionUtils.isEmpty(instance.getPlugins())){
            instance.callReplace(p -> {
                p.doUpdateBillData(view,boPrasInit,billData,rowIndex);
                return null;
            });
        }
    }
    /**
     * billData here is either an entry row or the bill header, as chosen by the caller. Unlike the
     * form path, a missing match clears the field under the same drawNow rule, with no check on
     * the row count.
     */
    private void setInspectDept(InspectDealArgs args,
                                InspectProGlobalCache pluginCache,
                                DynamicObject billData,
                                DynamicObject purOrg,
                                DynamicObject matchInitRow){
        Boolean drawNow = args.getDrawNow();
        String inspectDeptKey = args.getVoluationKeyModel().getInspectDeptKey();
        if(!drawNow||Objects.isNull(billData.get(inspectDeptKey))){
            if(Objects.nonNull(matchInitRow)) {
                DynamicObject inspectdeptPro = matchInitRow.getDynamicObject("inspectorg");
                if(Objects.nonNull(purOrg)&&InspectProMatchHelper.isContainDept(purOrg, inspectdeptPro, pluginCache.getDeptsOfOrg())) {
                    billData.set(inspectDeptKey, inspectdeptPro);
                }else {
                    billData.set(inspectDeptKey, null);
                }
            }else {
                billData.set(inspectDeptKey, null);
            }
        }
    }
    private void setInspectUser(InspectDealArgs args,
                                DynamicObject billData,
                                DynamicObject purOrg,
                                DynamicObject matchInitRow){
        Boolean drawNow = args.getDrawNow();
        String inspectUserKey = args.getVoluationKeyModel().getInspectUserKey();
        // This follows the same drawNow and match rules as setInspectDept, but without the cached
        // departments-of-org data.
        if(!drawNow||Objects.isNull(billData.get(inspectUserKey))){
            if(Objects.nonNull(matchInitRow)) {
                DynamicObject inspectuserPro = matchInitRow.getDynamicObject("inspectuser");
                if(Objects.nonNull(purOrg)&&InspectProMatchHelper.isContainUser(purOrg, inspectuserPro)) {
                    billData.set(inspectUserKey, inspectuserPro);
                }else {
                    billData.set(inspectUserKey, null);
                }
            }else {
                billData.set(inspectUserKey, null);
            }
        }
    }

    /**
     * With custom null, this returns the proxy over plugins registered for the extension point. A
     * non-null custom replaces it with a proxy around that single instance, and the first proxy is
     * discarded.
     */
    public static PluginProxy<InspectProAddFieldPlugin> getDimensPluginProxy(InspectProAddFieldPlugin custom) {
        PluginProxy<InspectProAddFieldPlugin> pluginProxy = PluginProxy.create(InspectProAddFieldPlugin.class, "QMC_QCBD_INSPECTPROADDFIELD");
        if (null != custom) {
            pluginProxy = PluginProxy.create(custom,InspectProAddFieldPlugin.class,"QMC_QCBD_INSPECTPROADDFIELD",null);
        }
        return pluginProxy;
    }
}
