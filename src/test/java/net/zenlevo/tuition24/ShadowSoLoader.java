/*
 * Replaces SoLoader.init with a no-op under Robolectric, so app start-up that calls it needs no
 * native libraries.
 */
package net.zenlevo.tuition24;
import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
/** The host's part: a JVM has no Android native libraries to load. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation public static void init(Context context, int flags) {}
}
