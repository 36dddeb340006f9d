/*
 * Carries the state for matching one bill row against inspection schemes. The constructor takes
 * the bill and its entry and reads two matching switches from the bill's transaction type.
 * InspectProDimenBase then fills in the scheme and bill fields, uses cp as the comparison
 * operator, and clears valueDefault once the bill supplies a real value.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.match;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 检验方案匹配参数类
 */
public class MatchQfilterArgs {

	/** 检验方案字段 **/
	private String proField;

	/** 检验方案匹配字段对应的单据字段 **/
	private String billField;

	/** 匹配字段比较符 **/
	private String cp;

	/** 单据数据 **/
	private DynamicObject billData;

	/** 单据分录数据 **/
	private DynamicObject entry;

	/** 是否匹配物料类型 **/
	private Boolean matchMattype;

	/** 是否匹配优先级 **/
	private Boolean matchPriority;

	/** 匹配是否为默认值 **/
	private Boolean valueDefault = Boolean.TRUE;

	/**
	 * billData and its transactype must be non-null, because getBoolean is called on the
	 * transaction type directly. entry may be null only if every mapped field is on the bill
	 * header. cp starts as "=", so filters are equality matches unless a caller changes it.
	 */
	public MatchQfilterArgs(DynamicObject billData, DynamicObject entry) {
		this.cp = "=";
		this.billData = billData;
		this.entry = entry;
		DynamicObject transacType = billData.getDynamicObject("transactype");
		this.matchMattype = transacType.getBoolean("matchmattype");
		this.matchPriority = transacType.getBoolean("matchpriority");
	}

	public String getProField() {
		return proField;
	}

	public void setProField(String proField) {
		this.proField = proField;
	}

	public String getBillField() {
		return billField;
	}

	public void setBillField(String billField) {
		this.billField = billField;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public DynamicObject getBillData() {
		return billData;
	}

	public void setBillData(DynamicObject billData) {
		this.billData = billData;
	}

	public DynamicObject getEntry() {
		return entry;
	}

	public void setEntry(DynamicObject entry) {
		this.entry = entry;
	}

	public Boolean getMatchMattype() {
		return matchMattype;
	}

	public void setMatchMattype(Boolean matchMattype) {
		this.matchMattype = matchMattype;
	}

	public Boolean getMatchPriority() {
		return matchPriority;
	}

	public void setMatchPriority(Boolean matchPriority) {
		this.matchPriority = matchPriority;
	}

	/**
	 * Stays TRUE until InspectProDimenBase reads a non-blank value, or a basedata object other
	 * than biztype, from the bill for some dimension; that class never sets it back to TRUE.
	 */
	public Boolean getValueDefault() {
		return valueDefault;
	}

	public void setValueDefault(Boolean valueDefault) {
		this.valueDefault = valueDefault;
	}

}
