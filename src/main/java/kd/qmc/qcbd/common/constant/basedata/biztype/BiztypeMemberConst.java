package kd.qmc.qcbd.common.constant.basedata.biztype;

/**
 * Ids of preset business (inspection) types.
 */
public class BiztypeMemberConst {

    /** Process inspection (qcpp-001). */
    public static final Long GXJY_ID = 1001L;
    /** Production return inspection (qcpp-003). */
    public static final Long SCTLJY_ID = 1003L;
    /** Finished-product inspection (qcpp-004). */
    public static final Long WGCPJY_ID = 1004L;
    /** Process first-article inspection (qcpp-005_S). */
    public static final Long GXSJ_ID = 1005L;
    /** Patrol inspection (qcpp-006_S). */
    public static final Long XJ_ID = 1006L;
}
