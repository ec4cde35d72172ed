package unnamed;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls into the game's classes through method handles: Phone.call's Method.invoke fails past 15 calls of
 * one method (the accessor it then defines in the MIDlet's class loader cannot link MethodAccessorImpl).
 */
final class GameCalls {
    private GameCalls() {
    }

    /** Waits until the game has loaded its holes, par list, player and saved settings. */
    static void loaded(Phone phone) {
        // A loadStep above 9 means loading is done. The wait gives up after 20 s.
        phone.waitUntil("the game loaded", 20000, () -> phone.getInt("unnamed.GameScreen", "loadStep") > 9);
    }

    /** A method of any access by name and argument count; static when target is a class name. */
    static Object call(Phone phone, Object target, String name, Object... args) {
        // A class name is resolved through the phone, not this class's loader. The first method
        // matching name and argument count wins, searching the class before its superclasses.
        // Overloads with the same count cannot be told apart.
        Class<?> c = target instanceof String ? phone.classOf((String) target) : target.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        // setAccessible first lets unreflect reach private methods. bindTo
                        // supplies the receiver for an instance method.
                        return Modifier.isStatic(m.getModifiers()) ? MethodHandles.lookup().unreflect(m).invokeWithArguments(args)
                                : MethodHandles.lookup().unreflect(m).bindTo(target).invokeWithArguments(args);
                    } catch (Throwable e) {
                        // Any Throwable is wrapped here, including an exception the game's method
                        // throws itself.
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + c);
    }

    /** A new object of the game's class, by argument count. */
    static Object make(Phone phone, String className, Object... args) {
        // The first declared constructor with the argument count is used. The argument types are
        // not checked.
        for (Constructor<?> k : phone.classOf(className).getDeclaredConstructors()) {
            if (k.getParameterCount() == args.length) {
                try {
                    k.setAccessible(true);
                    return MethodHandles.lookup().unreflectConstructor(k).invokeWithArguments(args);
                } catch (Throwable e) {
                    throw new IllegalStateException(className, e);
                }
            }
        }
        throw new IllegalArgumentException("no constructor of " + className);
    }

    /** Sets an instance field (of any access, or a superclass's). */
    static void put(Object o, String name, Object value) {
        // A field in the subclass hides a same-named one further up, because the walk stops at the
        // first class that declares it.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + o.getClass());
    }
}
