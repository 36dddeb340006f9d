/*
 * Carries everything that inspection-scheme valuation needs in one mutable object: the bill, the
 * selected row indexes, the form view, the valuation factory, the key model, the scene, how the
 * bill was created, and whether to judge immediately. The constructor fills workable defaults. The
 * view, bill data and creation type stay null until their setters are called.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationBase;

/**
 * 检验方案引用 入参
 */
public class InspectDealArgs {

    /**
     * 判定场景 窗体、后台操作
     */
    public enum VOLUSTIONSCENE{
        // 窗体
        FORM,
        // 后台操作
        OPERATE;
    }

    /**
     * 单据产生类型 API、excel导入
     */
    public enum BILLCRETYPE{
        // 接口
        API,
        // excel导入
        IMPORT
    }

    /**
     * 单据数据
     */
    private DynamicObject billData;


    /**
     * Holds row indexes within the bill; the getter returns this same set, so callers can add rows
     * directly.
     */
    private Set<Integer> rowIndexSet ;

    /**
     * 操作视图
     */
    private IFormView view;

    /**
     * Supplies the valuation logic; a caller replaces it through setFactory.
     */
    private InspectProVoluationFactory factory;

    private InspproVoluationKeyModel voluationKeyModel;

    // 判定场景 窗体、后台操作
    private VOLUSTIONSCENE volustionScene;

    // 单据产生类型 API、excel导入
    private BILLCRETYPE billCreType;

    // 是否立即判定
    private Boolean isDrawNow;

    /**
     * Defaults: a new key model, the FORM scene, an empty row set, an InspectProVoluationBase
     * factory and isDrawNow set to false.
     */
    public InspectDealArgs() {
        this.voluationKeyModel = new InspproVoluationKeyModel();
        this.volustionScene = VOLUSTIONSCENE.FORM;
        this.rowIndexSet = new HashSet<>(16);
        // InspectProVoluationBase is stored through the InspectProVoluationFactory type, so it can
        // be swapped for any other implementation.
        this.factory = new InspectProVoluationBase();
        this.isDrawNow = Boolean.FALSE;
    }

    public DynamicObject getBillData() {
        return billData;
    }

    public void setBillData(DynamicObject billData) {
        this.billData = billData;
    }

    public Set<Integer> getRowIndexSet() {
        return rowIndexSet;
    }

    public void setRowIndexSet(Set<Integer> rowIndexSet) {
        this.rowIndexSet = rowIndexSet;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public InspectProVoluationFactory getFactory() {
        return factory;
    }

    public void setFactory(InspectProVoluationFactory factory) {
        this.factory = factory;
    }

    public InspproVoluationKeyModel getVoluationKeyModel() {
        return voluationKeyModel;
    }

    public void setVoluationKeyModel(InspproVoluationKeyModel voluationKeyModel) {
        this.voluationKeyModel = voluationKeyModel;
    }

    public VOLUSTIONSCENE getVolustionScene() {
        return volustionScene;
    }

    public void setVolustionScene(VOLUSTIONSCENE volustionScene) {
        this.volustionScene = volustionScene;
    }

    public BILLCRETYPE getBillCreType() {
        return billCreType;
    }

    public void setBillCreType(BILLCRETYPE billCreType) {
        this.billCreType = billCreType;
    }

    /**
     * Returns a Boolean wrapper; after setDrawNow(null), unboxing this result throws a
     * NullPointerException.
     */
    public Boolean getDrawNow() {
        return isDrawNow;
    }

    public void setDrawNow(Boolean drawNow) {
        isDrawNow = drawNow;
    }
}
