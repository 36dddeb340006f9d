// Stand-in for the platform's system parameter services: bill-type parameters.
package kd.bos.servicehelper.parameter;

public class SystemParamServiceHelper {

    public static Object getBillTypeParameter(String formId, String paramFormId, Long billTypeId) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }
}
