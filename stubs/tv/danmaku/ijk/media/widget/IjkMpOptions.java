/*
 * Stand-in for the camera SDK's player options (not available here): it keeps the options the
 * app sets; the stand-in IjkVideoView plays no stream, so nothing reads them.
 */
package tv.danmaku.ijk.media.widget;

import java.util.HashMap;
import java.util.Map;

public class IjkMpOptions {

    private final Map<String, Object> mPlayerOptions = new HashMap<>();
    private final Map<String, String> mCodecOptions = new HashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        mPlayerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        mPlayerOptions.put(name, value);
    }

    public void setCodecOption(String name, String value) {
        mCodecOptions.put(name, value);
    }
}
