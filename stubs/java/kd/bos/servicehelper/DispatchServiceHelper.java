// Stand-in for the platform's dispatcher of calls to named business services.
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }
}
