// Stand-in for the kd.bos platform: texts are not translated, the given text is returned.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object[] args) {
        return text;
    }
}
