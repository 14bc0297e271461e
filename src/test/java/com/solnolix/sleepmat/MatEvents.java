/*
 * Records every listener callback of a freshly made SleepMat in one list that tests poll. One
 * dynamic proxy is registered as both connection and data listener and appends each call with its
 * arguments. await removes the first match and returns its arguments, while sent and names read
 * the list without removing anything. invoke and these readers synchronize on this object, so
 * calls from other threads can be recorded while a test polls.
 */
package com.solnolix.sleepmat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnolix.sleepmat.matCommand.DataParser;
import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matConnection.SleepMatConnectionInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's side of SleepMat in tests: a fresh SleepMat for the app's own package, with one
 * listener for every callback that records each call by method name.
 */
class MatEvents implements InvocationHandler {
    final List<Object[]> calls = new ArrayList<Object[]>();
    final SleepMat mat;

    MatEvents() {
        // Both statics are nulled before getSleepMat, so each MatEvents works with a SleepMat not
        // shared with an earlier test.
        SleepMat.sleepMat = null;
        DataParser.dataParser = null;
        mat = SleepMat.getSleepMat(RuntimeEnvironment.getApplication());
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SleepMatConnectionInterface.class, SleepMatDataInterface.class}, this);
        mat.setConnectionListener((SleepMatConnectionInterface) listener);
        mat.setDataListener((SleepMatDataInterface) listener);
    }

    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // equals, hashCode and toString on the proxy go to this object, so they are never recorded
        // as callbacks.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // A callback without arguments arrives with null args. Storing an empty array lets callers
        // index the result without a null check.
        calls.add(new Object[] {method.getName(), args == null ? new Object[0] : args});
        return null;
    }

    /** Runs the main looper until the named callback comes, for at most 30 s, and takes its arguments. */
    Object[] await(String name) {
        // 1500 rounds of a 20 ms sleep make the 30 s. Each round also advances the looper's clock
        // by 50 ms, so delayed posts fire.
        for (int i = 0; i < 1500; i++) {
            synchronized (this) {
                for (Iterator<Object[]> it = calls.iterator(); it.hasNext();) {
                    Object[] call = it.next();
                    if (call[0].equals(name)) {
                        // Removing the match lets a second await for the same name find the next
                        // such call, not the same one again.
                        it.remove();
                        return (Object[]) call[1];
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // fail always throws, so the return below only satisfies the compiler.
        fail("no " + name + " in " + names());
        return null;
    }

    /** The frames sent so far, in order. */
    synchronized List<String> sent() {
        List<String> frames = new ArrayList<String>();
        for (Object[] call : calls) {
            if (call[0].equals("writeData")) {
                // Only writeData calls count, and their first argument is taken as the frame
                // string.
                frames.add((String) ((Object[]) call[1])[0]);
            }
        }
        return frames;
    }

    synchronized List<Object> names() {
        List<Object> names = new ArrayList<Object>();
        for (Object[] call : calls) {
            names.add(call[0]);
        }
        return names;
    }
}
