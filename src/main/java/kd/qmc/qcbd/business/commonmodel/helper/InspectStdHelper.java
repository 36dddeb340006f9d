/*
 * Copies inspection-project rows into the project entries of inspection schemes, inspection
 * standards and production-report material rows, and validates limit and standard values typed
 * into those entries. The copy paths load standards or check items by the keys picked in an F7
 * list, keep only rows with isjoininspect set where asked, and write each source row through
 * setRow or copyItemData. Those two take their target field names from the InspectProjModel, so
 * one routine serves several forms. The field handlers run in before-post-back events: on a bad
 * value they show a tip, refresh the field and cancel the event so the value never reaches the
 * model. inspectionstdChange rebuilds a material row's project entries from a standard, attaching
 * sampling schemes and sample sizes to each row.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectBillHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectBillSampleHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectCommonHelper;
import kd.qmc.qcbd.common.constant.basedata.inspectstd.InspectstdConst;
import kd.qmc.qcbd.common.model.InspectProjModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;
import kd.qmc.qcbd.common.util.BigDecimalUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.DynamicObjUtil;
import kd.qmc.qcbd.common.util.StringQMCUtil;

/** 
* @description 基础资料-检验标准类型处理帮助类
*/
public class InspectStdHelper {
	/**
	 * 检验标准选择后把内容带入到检验项目
	 * @param inspectStd - 检验标准数据
	 * @param projEntrys -检验标准的检验项目分录
	 * @param projModel -检验方案与检验标准公共模型
	 * @param isJoinInspect -是否仅取是否检项=true的行。true：仅取是否检项=true的行；false：取所有的检验项目
	 */
	public static void setProjEntryByStd(DynamicObject inspectStd,DynamicObjectCollection projEntrys, InspectProjModel projModel,boolean isJoinInspect) {
		// 检验标准为空不进行赋值
		if (Objects.isNull(inspectStd)) {
			return;
		}
		DynamicObjectCollection stdEntrys = inspectStd.getDynamicObjectCollection("entryentity");
		//true：仅保留是否检项=true的行
		if(isJoinInspect) {
			// Filtering happens before the loop, so the seq numbers handed to setRow run
			// consecutively over the kept rows only.
			stdEntrys.removeIf(o -> !o.getBoolean("isjoininspect"));
		}
		if (!CollectionUtils.isEmpty(stdEntrys)) {
			// Each kept standard row becomes a new project row with seq i+1, counted over the
			// standard's rows: three kept rows get 1, 2, 3 whatever rows projEntrys already held.
			for (int i = 0; i < stdEntrys.size(); i++) {
				DynamicObject inspsubEntry = projEntrys.addNew();
				InspectStdHelper.setRow(projModel, stdEntrys.get(i), inspsubEntry, i);
			}
		}
	}

	/**
	 * 多选检验标准后把内容带入到检验项目
	 * @param selectedRowColls -检验标准已选择的分录
	 * @param projEntrys -检验方案或检验标准的检验项目分录
	 * @param projModel -检验方案与检验标准公共模型
	 * @param isNotAllSelected - 是否是按检验标准单选的
	 */
	public static void inspectStdAfterF7(ListSelectedRowCollection selectedRowColls, DynamicObjectCollection projEntrys,
			InspectProjModel projModel,boolean isNotAllSelected) {
		// 把选择的检验标准主表pk转换为long类型
		Set<Long> pkValues = Arrays.stream(selectedRowColls.getPrimaryKeyValues()).map(o -> Long.valueOf(o.toString()))
				.collect(Collectors.toSet());
		// Entry keys mark which standard rows were ticked; they are consulted only when
		// isNotAllSelected is true.
		HashSet<Object> entryPkValues = (HashSet<Object>) Arrays.stream(selectedRowColls.getEntryPrimaryKeyValues())
				.collect(Collectors.toSet());
		String selectFields = "isjoininspect,checkitems,unit,checkcontent,checkmethod,checkbasis,checkinstruct,checkfreq,keyquality,normtype,matchflag,specvalue,topvalue,downvalue,projsamp";
		// One batch query loads every picked standard with just the fields setRow reads, instead
		// of one load per standard.
		QFilter qFilter = new QFilter("id", "in", pkValues);
		DynamicObject[] inspectStds = BusinessDataServiceHelper.load("qcbd_inspectionstd", selectFields,
				qFilter.toArray());
		// 检验标准主表pk值-检验标准数据
		Map<Object, DynamicObject> inspectStdsMap = Arrays.stream(inspectStds)
				.collect(Collectors.toMap(key -> key.getPkValue(), item -> item, (t, t1) -> t));
		// Standards are walked in the Set's iteration order, which need not match the order of
		// selection; the toMap merge keeps the first object if a key repeats.
		for (Object id : pkValues) {
			DynamicObject inspectStd = inspectStdsMap.get(id);
			// Only rows with isjoininspect set are copied on this path, whatever the caller
			// passes.
			List<DynamicObject> checkItems = inspectStd.getDynamicObjectCollection("entryentity").stream()
					.filter(o -> o.getBoolean("isjoininspect")).collect(Collectors.toList());
			for (int i = 0; i < checkItems.size(); i++) {
				// 检验标准-分录行数据
				DynamicObject inspectStdEntry = checkItems.get(i);
				// When isNotAllSelected is false, every joined row of each picked standard is
				// copied, including rows that were not ticked.
				if (isNotAllSelected && !entryPkValues.contains(inspectStdEntry.getPkValue())) {
					// 检验标准单选时，如果没选中分录，则跳过该分录
					continue;
				}
				DynamicObject inspsubEntry = projEntrys.addNew();
				
				// Passing size()-1 gives seq equal to the new size, so added rows continue the
				// numbering: with two rows already present, the first added row gets seq 3.
				InspectStdHelper.setRow(projModel, inspectStdEntry, inspsubEntry,projEntrys.size()-1);
			}
		}
	}

	/**
	 * 设置行数据
	 * @param projModel -检验方案与检验标准公共模型
	 * @param stdEntry -获取到的检验标准分录对象
	 * @param subProjEntry -要返回设置的检验方案的检验项目分录对象
	 * @param seq  - 行号
	 */
	public static void setRow(InspectProjModel projModel, DynamicObject stdEntry, DynamicObject subProjEntry, int seq) {
		subProjEntry.set(projModel.getIsJoinInspectField(), stdEntry.get("isjoininspect"));
		subProjEntry.set(projModel.getCheckItemsField(), stdEntry.get("checkitems"));// 检验项目
		subProjEntry.set(projModel.getUnitField(), stdEntry.get("unit"));// 项目单位
		subProjEntry.set(projModel.getCheckContentField(), stdEntry.get("checkcontent"));// 检验内容
		subProjEntry.set(projModel.getCheckMethodField(), stdEntry.get("checkmethod"));// 检验方法
		subProjEntry.set(projModel.getCheckBasisField(), stdEntry.get("checkbasis"));// 检验依据
		subProjEntry.set(projModel.getCheckInstructField(), stdEntry.get("checkinstruct"));// 检验说明
		subProjEntry.set(projModel.getCheckFreqField(), stdEntry.get("checkfreq"));// 检验频次
		subProjEntry.set(projModel.getKeyQualityField(), stdEntry.get("keyquality"));// 关键质量
		subProjEntry.set(projModel.getNormTypeField(), stdEntry.get("normtype"));// 规格类型
		subProjEntry.set(projModel.getMatchFlagField(), stdEntry.get("matchflag"));// 匹配标识
		subProjEntry.set(projModel.getSpecValueField(), stdEntry.get("specvalue"));// 规格值
		// The sampling scheme is reloaded by its key from the cache so the project row holds the
		// full qcbd_sampscheme object; a null scheme stays null and clears the target field.
		DynamicObject projSamp = stdEntry.getDynamicObject("projsamp");
		if (Objects.nonNull(projSamp)) {
			projSamp = BusinessDataServiceHelper.loadSingleFromCache(projSamp.getPkValue(), "qcbd_sampscheme");
		}
		subProjEntry.set(projModel.getProjSampField(), projSamp);// 项目抽样
		// 将检验标准分录行pk放在检验方案项目检验的对象标准分录id属性
		subProjEntry.set(projModel.getStdEntryId(), stdEntry.getPkValue());
		// Limits are written only when at least one is present; if both are null, the target's
		// existing top and bottom values are left unchanged.
		if (stdEntry.get("topvalue") != null || stdEntry.get("downvalue") != null) {
			subProjEntry.set(projModel.getTopValueField(), stdEntry.get("topvalue"));
			subProjEntry.set(projModel.getDownValueField(), stdEntry.get("downvalue"));
		}
		// Turns the zero-based index into a one-based sequence number.
		subProjEntry.set("seq", seq + 1);
	}
	/**
	 * 检验项目选择后把内容带入到检验项目
	 * @param curProjRowIndex 当前行索引
	 * @param selectedRowColls -检验项目已选择的分录
	 * @param projEntrys -检验方案/检验标准的检验项目分录
	 * @param projModel -检验方案与检验标准公共模型
	 */
	public static  DynamicObjectCollection checkItemAfterF7(int curProjRowIndex, ListSelectedRowCollection selectedRowColls,
			DynamicObjectCollection projEntrys, InspectProjModel projModel) {
		//返回值
		DynamicObjectCollection returnDyos = new DynamicObjectCollection();
		// 把选择的检验项目主表pk转换为long类型
		Set<Long> pkValues = Arrays.stream(selectedRowColls.getPrimaryKeyValues()).map(o -> Long.valueOf(o.toString()))
				.collect(Collectors.toSet());
		// 检验项目单选时，按分录校验
		HashSet<Object> entryPkValues = (HashSet<Object>) Arrays.stream(selectedRowColls.getEntryPrimaryKeyValues())
				.collect(Collectors.toSet());
		// Reads the list option of the inspection standard list even on this check-item path; an
		// unset option counts as false, and then every entry of each picked item is copied.
		boolean isNotAllSelected = InspectStdHelper.getIsNotAllSelected();

		// 查询选中的检验项目
		String selectFields = "id,checkcontent,keyquality,unit,checkmethod,checkbasis,checkinstruct";
		// One batch query loads all picked check items with only the fields copyItemData reads.
		QFilter qFilter = new QFilter("id", "in", pkValues);
		DynamicObject[] checkItems = BusinessDataServiceHelper.load("qcbd_inspectionitems", selectFields,
				qFilter.toArray());
		// 检验项目主表pk值-检验项目数据
		Map<Object, DynamicObject> chcekItemsMap = Arrays.stream(checkItems)
				.collect(Collectors.toMap(k -> k.getPkValue(), item -> item, (t, t1) -> t));
		// 行索引++
		int m = 0;
		// Items come in Set iteration order; m counts rows written across all items, so they land
		// in consecutive slots starting at curProjRowIndex.
		for (Object id : pkValues) {
			DynamicObject checkItem = chcekItemsMap.get(id);
			// 检验项目分录
			DynamicObjectCollection checkItemEntrys = checkItem.getDynamicObjectCollection("entryentity");
			// 遍历所有的检验内容，携带数据到表格
			for (DynamicObject checkItemEntry : checkItemEntrys) {
				if (isNotAllSelected && !entryPkValues.contains(checkItemEntry.getPkValue())) {
					// 检验项目单选时，如果没选中分录，则跳过该分录
					continue;
				}
				int rowIndex = curProjRowIndex + m;
				DynamicObject projEntry;
				// The first entryPkValues.size() rows from curProjRowIndex are treated as existing
				// and overwritten, and later ones are inserted, pushing following rows down.
				// Example: curProjRowIndex 2, three ticked entries, four copied: rows 2, 3, 4 are
				// reused and the fourth is inserted at 5.
				if (m < entryPkValues.size()) {
					// 当添加的行不超过之前产生的新行时
					projEntry = projEntrys.get(rowIndex);
				} else {
					// The new row takes the entry's own type so it carries the same fields as the
					// existing rows.
					projEntry = new DynamicObject(projEntrys.getDynamicObjectType());
					projEntrys.add(rowIndex, projEntry);
				}
				// 将检验项目主表对象数据，放入到检验方案/检验标准的检验项目分录中
				projEntry.set(projModel.getCheckItemsField(), checkItem);
				// 将检验项目分录行数据设置到检验方案/检验标准的检验项目分录中
				InspectStdHelper.copyItemData(projEntry, checkItemEntry, projModel, rowIndex);
				// Every written row, reused or inserted, is returned so the caller can work on
				// exactly the touched rows.
				returnDyos.add(projEntry);
				m++;
			}
		}
		// 从当前行起重写序号
		int nowSize = projEntrys.size();
		// Renumbering to the end is needed because inserted rows push later rows down while those
		// keep their old seq; copyItemData set seq only on the written rows.
		for (int i = curProjRowIndex; i < nowSize; i++) {
			projEntrys.get(i).set("seq", i + 1);
		}
		return returnDyos;
	}

	/**
	 * 拷贝数据
	 * @param projEntry 项目分录
	 * @param cherkItem 检验项目详细内容分录
	 * @param projModel 检验项目通用对象
	 * @param rowIndex 行号
	 */
	private static void copyItemData(DynamicObject projEntry, DynamicObject cherkItem, InspectProjModel projModel, int rowIndex) {
		// Only content fields are copied; the check-item header is set by the caller, and limits,
		// frequency and sampling are left as they were.
		projEntry.set(projModel.getCheckContentField(), cherkItem.get("checkcontent"));// 检验内容
		projEntry.set(projModel.getCheckMethodField(), cherkItem.get("checkmethod"));// 检验方法
		projEntry.set(projModel.getCheckBasisField(), cherkItem.get("checkbasis"));// 检验依据
		projEntry.set(projModel.getCheckInstructField(), cherkItem.get("checkinstruct"));// 检验说明
		projEntry.set(projModel.getKeyQualityField(), cherkItem.get("keyquality"));// 关键质量
		projEntry.set(projModel.getUnitField(), cherkItem.get("unit"));// 项目单位
		// rowIndex is the row's position in projEntrys, so seq is that position plus one.
		projEntry.set("seq", rowIndex + 1);
	}

	/**
	 * 规格类型为NORMTYPEENUM.B时，F7界面过滤匹配标识
	 * 
	 * @param event  - BeforeF7SelectEvent
	 * @param model  - 模型的上下文
	 * @param entryKey  - 分录
	 * @param fieldkey - 规格类型
	 */
	public static void setFilterMatchflag(BeforeF7SelectEvent event, IDataModel model, String entryKey,
			String fieldkey) {
		// The F7 list's filter is changed here, before the list is shown.
		ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
		// 设置过滤，匹配标识 = “=”、“≠”
		QFilter qFilter = new QFilter("name", "in", new Object[] { "=", "≠" });
		// The spec type is read from the entry's current row, the row whose F7 is opening.
		int row = model.getEntryCurrentRowIndex(entryKey);
		// For other spec types no filter is set and all match flags stay selectable; sorting by
		// createtime applies in every case.
		if(InspectstdConst.NORMTYPEENUM.B.name().equals(model.getValue(fieldkey, row))) {
			showParameter.getListFilterParameter().setFilter(qFilter);
		}
		// 设置排序
		showParameter.getListFilterParameter().setOrderBy("createtime");
	}
	/**
	 * 上限值改变事件校验
	 * @param model 模型的上下文
	 * @param view 视图的上下文
	 * @param e 字段回传事件
	 * @param downValue 下限值
	 */
	public static void topValueChange(IDataModel model, IFormView view,BeforeFieldPostBackEvent e,DynamicObject matchflagObj, BigDecimal downValue,BigDecimal oldValue) {
	    // The new top value comes from the event because the model still holds the old one during
	    // post-back; a null conversion result makes valueCheck skip all checks.
	    BigDecimal  topValue = BigDecimalUtil.toBigDecimalNull(e.getValue());
	    valueCheck(model, view, e, matchflagObj, topValue, downValue,oldValue);
	}
	/**
	 * 下限值改变事件校验
	 * @param model 模型的上下文
	 * @param view 视图的上下文
	 * @param e 字段回传事件
	 * @param topValue 上限值
	 */
	public static void downValueChange(IDataModel model, IFormView view,BeforeFieldPostBackEvent e,DynamicObject matchflagObj, BigDecimal topValue,BigDecimal oldValue) {
	    // Same as for the top value, with the event supplying the new bottom value.
	    BigDecimal  downValue = BigDecimalUtil.toBigDecimalNull(e.getValue());
	    valueCheck(model, view, e, matchflagObj, topValue, downValue,oldValue);
	}

	/**
	 * 上下限检查
	 * @param model
	 * @param view
	 * @param e
	 * @param matchflagObj
	 * @param topValue
	 * @param downValue
	 * @param oldValue
	 */
	public static void valueCheck(IDataModel model, IFormView view, BeforeFieldPostBackEvent e, DynamicObject matchflagObj, BigDecimal topValue, BigDecimal downValue,BigDecimal oldValue) {
	    // Both limits are needed for any check; with either missing nothing is validated.
	    if(null==topValue || null==downValue) {
	    	return;
	    }
		 // The field key picks the message, so an edit to any field other than topvalue or
		 // downvalue gets no tip.
		 FieldEdit fieldEdit = (FieldEdit) e.getSource();
		 String fieldKey = fieldEdit.getFieldKey();
		 int rowIndex = e.getRowIndex();
		 String tips = "";
		 //上下限区间
		 boolean isNotZeroTopAndDown = topValue.compareTo(BigDecimal.ZERO) != 0 || downValue.compareTo(BigDecimal.ZERO) != 0 ;
		 String matchflagNumber = DynamicObjDataUtil.getDynamicObjectStringData(matchflagObj, "number");
		 // Both limits zero is refused only for the half-open symbols "[ )" and "( ]", tested with
		 // StringQMCUtil.inside; with another flag or no flag number, zero and zero passes both
		 // checks.
		 if(!isNotZeroTopAndDown && matchflagNumber != null && StringQMCUtil.inside(matchflagNumber, new String[]{"[ )","( ]"})) {
			//上下限值为0并且区间符号是左闭右开或者左开右闭
			 if("topvalue".equals(fieldKey)) { 
				 tips = ResManager.loadKDString("请重新输入上限值，上限值和下限值不能同时为0。", "InspectStdHelper_3",
							"qmc-qcbd-business-commonmodel", new Object[0]);
			 }else if("downvalue".equals(fieldKey)) {
				 tips = ResManager.loadKDString("请重新输入下限值，上限值和下限值不能同时为0。", "InspectStdHelper_4",
							"qmc-qcbd-business-commonmodel", new Object[0]);
			 }
		 }
		 // Equal limits also fail: top 5 with bottom 5 gives compareTo 0 and a tip. This check and
		 // the zero check never both apply, as they need opposite values of isNotZeroTopAndDown.
		 if (downValue.compareTo(topValue) >= 0 && "topvalue".equals(fieldKey) && isNotZeroTopAndDown) {
				 tips = ResManager.loadKDString("请重新输入上限值，上限值须大于下限值。", "InspectStdHelper_0",
							"qmc-qcbd-business-commonmodel", new Object[0]);
		} else if (downValue.compareTo(topValue) >= 0 && "downvalue".equals(fieldKey) && isNotZeroTopAndDown) {
				 tips = ResManager.loadKDString("请重新输入下限值，下限值应小于上限值。", "InspectStdHelper_1",
							"qmc-qcbd-business-commonmodel", new Object[0]);
		}
		 // Refreshing the field redraws the stored value over the refused input, per row inside an
		 // entry or on the header when rowIndex is negative; cancelling then leaves the model
		 // unchanged.
		 if (StringUtils.isNotEmpty(tips)) {
			 if (rowIndex >= 0)
		        view.updateView(fieldKey, rowIndex); 
			 else 
				 view.updateView(fieldKey);
			 view.showTipNotification(tips);
			 //取消更新字段，字段回传在update之前执行
			 e.setCancel(true);
		 }
	}
	/**
	 * 定量指标类型时，标准值只能输入数值
	 * @param model - 模型的上下文
	 * @param view -视图的上下文
	 * @param e - 字段回传事件
	 * @param fieldKey - 字段key
	 */
	public static void validSpecValue(IDataModel model, IFormView view, BeforeFieldPostBackEvent e, String fieldKey) {
		int rowIndex = e.getRowIndex();
		Object normType = model.getValue("normtype", rowIndex);
		// Only spec type A is checked; other types accept any text.
		if (InspectstdConst.NORMTYPEENUM.A.name().equals(normType)) {
			String specValue = String.valueOf(e.getValue());
			// An empty value is let through; only non-empty text that
			// BigDecimalUtil.stringIsDouble refuses is cancelled.
			if (StringUtils.isNotEmpty(specValue) && !BigDecimalUtil.stringIsDouble(specValue)) {
				// 取消更新字段，字段回传在update之前执行
				e.setCancel(true);
				// 还原回原值
				view.updateView(fieldKey, rowIndex);
				view.showTipNotification(ResManager.loadKDString("定量指标类型时，标准值只能输入数值。",
						"InspectStdHelper_2", "qmc-qcbd-business-commonmodel", new Object[0]));
			}
		}
	}

	/**
	 * 根据规格类型格式化标准值
	 * @param model - 模型的上下文
	 * @param view - 视图的上下文
	 * @param newValue - 字段的值
	 * @param fieldKey - 字段key
	 * @param rowIndex - 行索引
	 */
	public static void dealSpecValue(IDataModel model, IFormView view, Object newValue, String fieldKey, int rowIndex) {
		Object normType = model.getValue("normtype", rowIndex);
		String specValue = String.valueOf(newValue);
		//格式化为10位数，去除末尾的0
		String formatSpecValue = BigDecimalUtil.parserBigDecimalStr(specValue, 10);
		// Type B values are left exactly as typed.
		if (InspectstdConst.NORMTYPEENUM.B.name().equals(normType)) {
			return;
		}
		// Writing back only when the formatted text differs stops needless updates when the value
		// is already in that form.
		if (StringUtils.isEmpty(specValue) || formatSpecValue.equals(specValue)) {
			return;
		}
		// The write runs between beginInit and endInit, so the model takes it in init mode rather
		// than as an ordinary user change.
		model.beginInit();
		model.setValue(fieldKey, formatSpecValue, rowIndex);
		model.endInit();
		// Refreshes the field so the formatted text appears on the form.
		view.updateView(fieldKey, rowIndex);
	}
	
	/**
	 * 获取当前用户检验标准列表选项中的合并行设置
	 * @return 是否为true
	 */
	private static boolean getIsNotAllSelected() {
		boolean result = false;
		RequestContext rc = RequestContext.get();
		long userId = rc.getCurrUserId();
		// Reads the ismergerows option of the bos_listoptiontpl template for the
		// qcbd_inspectionstd list for the current user; if it is unset, the result stays false.
		Object ismergerows = ParameterHelper.getListOption(userId, "qcbd_inspectionstd", "bos_listoptiontpl", null,
				"ismergerows");
		if (Objects.nonNull(ismergerows)) {
			result = (Boolean) ismergerows;
		}
		return result;
	}
	/**
	 * 检验标准
	 * @param pcDataEntity  生产汇报对象
	 * @param view 视图上下文
	 * @param inspectionStdNew 检验标准
	 * @param matRowIndex 物料分录行号
	 */
    public static void inspectionstdChange(DynamicObject pcDataEntity, IFormView view, Object inspectionStdNew, int matRowIndex)
	{
		// Delegates with filterJoinInsp false, so every standard row is copied.
		inspectionstdChange(pcDataEntity, view, inspectionStdNew, matRowIndex,false);
	}
    /**
     * 检验标准
     * @param pcDataEntity  生产汇报对象
     * @param view 视图上下文
     * @param inspectionStdNew 检验标准
     * @param matRowIndex 物料分录行号
     * @param filterJoinInsp 是否仅过滤出ISJOININPSPECT=true的项目
     */
	public static void inspectionstdChange(DynamicObject pcDataEntity, IFormView view, Object inspectionStdNew, int matRowIndex,boolean filterJoinInsp) {
		//pc物料明细分录row
		DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity")
				.get(matRowIndex);
		DynamicObjectCollection inspSubEntry = matRow.getDynamicObjectCollection("inspsubentity");
		DynamicObject inspectionstd =  (DynamicObject)inspectionStdNew;
		// Project rows are cleared in all cases, so a null standard leaves the material row with
		// no projects.
		inspSubEntry.clear();
        if (null !=inspectionstd) { 
			//检验标准分录
        	DynamicObjectCollection stdEntry = inspectionstd.getDynamicObjectCollection("entryentity");
			 //显示IS_JOIN_INSPECT=true的记录
	        if(filterJoinInsp) {
	        	// removeIf acts on the standard's own entry collection before the rows are counted
	        	// and copied.
	        	stdEntry.removeIf(x -> !x.getBoolean("isjoininspect"));
	        }
            //标准分录的项目抽样属性，获取id，并查询项目抽样资料；
			Set<Long> inspProjSampidSet = stdEntry.stream()
					.filter(x -> null != x.getDynamicObject("projsamp"))
                    .map(x -> x.getDynamicObject("projsamp").getLong("id"))
                    .collect(Collectors.toSet());
			
			// All sampling schemes are fetched from cache in one call keyed by id, rather than one
			// lookup per row.
			Map<Object, DynamicObject> sampSchemeMap = BusinessDataServiceHelper.loadFromCache(inspProjSampidSet.toArray(),
					"qcbd_sampscheme");
			
			int size = stdEntry.size();
			for(int i=0;i<size;i++) {
				DynamicObject stdRow = stdEntry.get(i);
				DynamicObject inspsubRow = inspSubEntry.addNew();
				// setStandardProjectRow copies the row with seq i+1; the projsamp it leaves is
				// then swapped for the cached full scheme, looked up by its id.
				InspectBillHelper.setStandardProjectRow(stdRow, inspsubRow,i+1);
				inspsubRow.set("projsamp",
						sampSchemeMap.get(DynamicObjUtil.getLongId(inspsubRow.getDynamicObject("projsamp"))));
				// Sample data must come after projsamp is swapped, because setProjectSample reads
				// it from the project row.
				InspectStdHelper.setProjectSample(matRow, inspsubRow, pcDataEntity);
			}
        }
        // With a null view only the form refresh is skipped; the entity data is still rebuilt and
        // the inspection examples are still cleared.
        if (null != view)
        {
        	IDataModel model = view.getModel();
        	 // The entry cache is updated before updateView so the grid shows the rebuilt rows.
        	 model.updateEntryCache(inspSubEntry);
        	view.updateView("inspsubentity");
        }
        // 清空检验例次
        InspectServiceHelper.clearExampleInfo(matRow, view);
    }
	
	/**
	 * 设置项目对应样本数等
	 * @param matRow 物料行
	 * @param inspsubRow 项目行
	 * @param pcDataEntity 生产汇报对象
	 */
	private static void setProjectSample(DynamicObject matRow, DynamicObject inspsubRow, DynamicObject pcDataEntity) {
		//项目抽样
		CkSampleCaleResModel sampleResModel = new CkSampleCaleResModel();
		// Without a sampling scheme the result model stays empty and only the sample size is
		// filled in.
		DynamicObject projSamp = inspsubRow.getDynamicObject("projsamp");
		if (Objects.nonNull(projSamp)) {
			String rule = InspectCommonHelper.getSampNumRule(pcDataEntity);
			// Material rows without a unitfield property fall back to the unit field.
			DynamicObject unit = matRow.containsProperty("unitfield")
					? matRow.getDynamicObject("unitfield") : matRow.getDynamicObject("unit");
			CkSampleCaleModel sampleModel = new CkSampleCaleModel(projSamp, matRow.getBigDecimal("materialqty"), unit,rule);
			sampleResModel = InspectBillSampleHelper.getSampleInfo(sampleModel);
		}
		//样本数
		BigDecimal rinsqty = matRow.getBigDecimal("rinsqty");
		// The sample size is always overwritten with the row's rinsqty, replacing any size the
		// sampling calculation returned.
		sampleResModel.setSampleSize(rinsqty);
		InspectBillSampleHelper.setCKProjectSampleRow(matRow, inspsubRow, sampleResModel);
	}
}
