// Stand-in for the platform's multi-language text resources: returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resKey, String project, Object... args) {
        return text;
    }
}
