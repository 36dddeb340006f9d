package kd.qmc.qcbd.business.inspbill.project;

import java.util.HashMap;
import java.util.Map;

import kd.qmc.qcbd.common.constant.basedata.inspectstd.InspectstdConst;

/**
 * Picks the judgement strategy by compare string and norm type: a quantitative norm (A) is judged
 * by number with "=", "≠" and the interval signs; norm B only by text with "=" and "≠".
 */
public class CheckProjectCaleFactory {

    /**
     * Built eagerly. All callers share one set of strategy objects, which hold no per-call state.
     */
    private static final CheckProjectCaleFactory INSTANCE = new CheckProjectCaleFactory();

    private final Map<String, ICheckProjectCaleStrategy> quantStrategies = new HashMap<>(8);
    private final Map<String, ICheckProjectCaleStrategy> textStrategies = new HashMap<>(4);

    private CheckProjectCaleFactory() {
        // The same sign compares by number under norm A and by text under norm B.
        quantStrategies.put("=", new EqualCkProjectStrategy(true));
        quantStrategies.put("≠", new NotEqualCkProjectStrategy(true));
        // Keys must match the compare string exactly, inner space included: "[ )", not "[)".
        quantStrategies.put("[ )", new CloseOpenCkProjectStrategy());
        quantStrategies.put("( ]", new OpenCloseCkProjectStrategy());
        quantStrategies.put("[ ]", new CloseCloseCkProjectStrategy());
        quantStrategies.put("( )", new OpenOpenCkProjectStrategy());
        textStrategies.put("=", new EqualCkProjectStrategy(false));
        textStrategies.put("≠", new NotEqualCkProjectStrategy(false));
    }

    public static CheckProjectCaleFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the strategy, or null when none fits
     */
    public ICheckProjectCaleStrategy getCkProjectStrategy(String compareStr, String normtype) {
        // normtype is matched by enum name, e.g. "A". Null, an unknown type, or an interval sign
        // under norm B gives null.
        if (InspectstdConst.NORMTYPEENUM.A.name().equals(normtype)) {
            return quantStrategies.get(compareStr);
        }
        if (InspectstdConst.NORMTYPEENUM.B.name().equals(normtype)) {
            return textStrategies.get(compareStr);
        }
        return null;
    }
}
