// Stand-in for the platform's user list-option parameters.
package kd.bos.data;

public class ParameterHelper {

    public static Object getListOption(long userId, String formId, String templateFormId, Object x, String optionKey) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }
}
