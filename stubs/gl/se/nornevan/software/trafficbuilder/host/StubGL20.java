/*
 * Stand-in for the device's OpenGL ES 2.0, for the Robolectric host, which has no GPU. It answers
 * every libGDX GL20 call with a default value, except that shaders and programs report success,
 * framebuffers report complete, and the gen and create calls hand out increasing non-zero ids.
 * Nothing is drawn.
 */
package se.nornevan.software.trafficbuilder.host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.graphics.GL20;

public final class StubGL20 {

    private StubGL20() {
    }

    public static GL20 create() {
        final AtomicInteger ids = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        int pname = (Integer) args[1];
                        IntBuffer out = (IntBuffer) args[2];
                        boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                                || pname == GL20.GL_VALIDATE_STATUS;
                        out.put(out.position(), ok ? 1 : 0);
                        return null;
                    }
                    if (name.equals("glCheckFramebufferStatus")) {
                        return GL20.GL_FRAMEBUFFER_COMPLETE;
                    }
                    if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                        if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                            IntBuffer out = (IntBuffer) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                out.put(out.position() + i, ids.getAndIncrement());
                            }
                            return null;
                        }
                        return ids.getAndIncrement();
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == float.class) {
                        return 0f;
                    }
                    if (type == String.class) {
                        return "";
                    }
                    return null;
                });
    }
}
