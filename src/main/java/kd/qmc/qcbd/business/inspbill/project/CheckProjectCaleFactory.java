package kd.qmc.qcbd.business.inspbill.project;

/**
 * Picks the judgement strategy by compare string and norm type.
 */
public class CheckProjectCaleFactory {

    private static final CheckProjectCaleFactory INSTANCE = new CheckProjectCaleFactory();

    private CheckProjectCaleFactory() {
    }

    public static CheckProjectCaleFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the strategy, or null when none fits
     */
    public ICheckProjectCaleStrategy getCkProjectStrategy(String compareStr, String normtype) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }
}
