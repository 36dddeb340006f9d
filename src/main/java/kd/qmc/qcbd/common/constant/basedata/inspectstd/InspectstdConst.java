package kd.qmc.qcbd.common.constant.basedata.inspectstd;

/**
 * Inspection-standard constants.
 */
public class InspectstdConst {

    /**
     * Norm type: A quantitative (numeric spec value), B compared by "=" / "≠".
     */
    public enum NORMTYPEENUM {
        /**
         * The factory matches normtype against name(), so "A" and "B" are the values compared.
         */
        A, B
    }
}
