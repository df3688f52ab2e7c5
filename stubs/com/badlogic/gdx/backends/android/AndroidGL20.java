// Stand-in for gdx-backend-android's com.badlogic.gdx.backends.android.AndroidGL20 on hosts without EGL:
// a GL20 that draws nothing but answers like a working driver (compile and link succeed, objects and
// uniforms get ids, two texture units or more).
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

final class AndroidGL20 {
    private AndroidGL20() {
    }

    static GL20 create() {
        int[] ids = {1};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "glGetShaderiv":
                case "glGetProgramiv": {
                    int name = (Integer) a[1];
                    IntBuffer out = (IntBuffer) a[2];
                    // Only compile and link status read as GL_TRUE; every other parameter reads 0,
                    // where a driver reports the shader's or program's real value.
                    out.put(out.position(), name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? GL20.GL_TRUE : 0);
                    return null;
                }
                case "glGetIntegerv": {
                    int name = (Integer) a[0];
                    IntBuffer out = (IntBuffer) a[1];
                    // Fixed limits whatever the device; any other query reads 0, where a driver
                    // gives its own values.
                    out.put(out.position(), name == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : name == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 8 : 0);
                    return null;
                }
                case "glCreateShader":
                case "glCreateProgram":
                case "glGenTexture":
                case "glGenBuffer":
                case "glGenFramebuffer":
                case "glGenRenderbuffer":
                    return ids[0]++;
                case "glGetShaderInfoLog":
                case "glGetProgramInfoLog":
                    return "";
                case "glGetString":
                    return "stand-in";
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                default:
                    return defaultValue(m, proxy, a);
            }
        });
    }

    /** Object methods, then zero, false or null by return type. */
    static Object defaultValue(Method m, Object proxy, Object[] a) {
        switch (m.getName()) {
            case "hashCode":
                if (a == null) return System.identityHashCode(proxy);
                break;
            case "equals":
                if (a != null && a.length == 1) return proxy == a[0];
                break;
            case "toString":
                if (a == null) return "stand-in " + m.getDeclaringClass().getSimpleName();
                break;
        }
        Class<?> t = m.getReturnType();
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == char.class) return (char) 0;
        return null;
    }
}
