/*
 * Business type numbers; each constant holds its number string, e.g. QCPP_004 returns qcpp-004.
 */
package kd.qmc.qcbd.common.enums;

/**
 * Business (inspection) type numbers.
 */
public enum BizTypeEnum {
    QCPP_004("qcpp-004");

    private final String value;

    BizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
