/*
 * Treats null and the zero-length string alike as empty; whitespace counts as content.
 */
package voice.changer.app.core.common.module.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
