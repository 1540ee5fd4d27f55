/*
 * Combines two kinds of code. Its interface methods act as factory, evaluator and result listener,
 * choosing their behaviour by the byte kind given at construction. Its view helpers call platform
 * helper methods or hidden View members found by reflection. When one of these is missing they
 * record it in static fields, so later calls go straight to a fallback or do nothing. Two static
 * methods attach a stream allocation to a pooled connection, and the static flags and cached
 * reflection members are shared by every instance.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Iterator;

public class ViewUtils implements ViewModelFactory, ValueFactory, ResultListener
{

    /**
     * Looked up at most once, guarded by sSetFrameFetched; it stays null when the lookup failed,
     * and setFrame then does nothing.
     */
    public static Method sSetFrameMethod;
    public static boolean sSetFrameFetched;

    public static Field sViewFlagsField;
    public static boolean sViewFlagsFetched;

    /**
     * Cleared after the first NoSuchMethodError, after which setAnimationMatrix does nothing.
     */
    public static boolean sSetMatrixAvailable = true;

    public static boolean sSetGroupMatrixAvailable = true;

    /**
     * Shared by getTransitionAlpha and setTransitionAlpha, so a missing method found by either one
     * switches both to the plain View alpha.
     */
    public static boolean sGetAlphaAvailable = true;

    private void ignoreFinished() {
    }

    /**
     * Finds the first pooled connection that is eligible for the address with a null route, has an
     * HTTP/2 connection and is not the allocation's current one. The allocation must then have no
     * codec and be the only allocation on its connection, else IllegalStateException. Its
     * reference is read before deallocating and moved to the found connection, and the socket
     * returned by deallocate is handed back. The method returns null when no connection fits.
     */
    public static Socket acquireIdleSocket(ConnectionPool connectionPool, Address address, StreamAllocation streamAllocation) {
        Iterator<RealConnection> it = connectionPool.connections.iterator();
        while (it.hasNext()) {
            RealConnection realConnection = it.next();
            if (realConnection.isEligible(address, null) && realConnection.http2Connection != null && realConnection != streamAllocation.connection()) {
                if (streamAllocation.codec != null || streamAllocation.connection.allocations.size() != 1) {
                    throw new IllegalStateException();
                }
                Reference<StreamAllocation> reference = streamAllocation.connection.allocations.get(0);
                Socket releasedSocket = streamAllocation.deallocate(true, false, false);
                streamAllocation.connection = realConnection;
                realConnection.allocations.add(reference);
                return releasedSocket;
            }
        }
        return null;
    }

    /**
     * Attaches the allocation to the first pooled connection eligible for the address and route,
     * marks it as reported acquired and records a reference carrying the call stack trace. The
     * allocation must not already hold a connection; when nothing fits, nothing changes.
     */
    public static void acquireConnection(ConnectionPool connectionPool, Address address, StreamAllocation streamAllocation, Route route) {
        Iterator<RealConnection> it = connectionPool.connections.iterator();
        while (it.hasNext()) {
            RealConnection realConnection = it.next();
            if (realConnection.isEligible(address, route)) {
                if (streamAllocation.connection != null) {
                    throw new IllegalStateException();
                }
                streamAllocation.connection = realConnection;
                streamAllocation.reportedAcquired = true;
                realConnection.allocations.add(new StreamAllocationReference(streamAllocation, streamAllocation.callStackTrace));
                return;
            }
        }
    }

    /**
     * Builds a two-point path from (f, f2) to (f3, f4).
     */
    public static Path createLinePath(float f, float f2, float f3, float f4) {
        Path path = new Path();
        path.moveTo(f, f2);
        path.lineTo(f3, f4);
        return path;
    }

    private void ignoreResult(int i, Object obj) {
    }

    /**
     * Only kind 1 builds an instance, a new CancellableGroup on each call; every other kind throws
     * UnsupportedOperationException whatever class is asked for.
     */
    @Override
    public ClosableScope create(Class cls) {
        switch (kind) {
            case 1:
                return new CancellableGroup();
            default:
                throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
        }
    }

    /**
     * Linear integer interpolation, truncated toward zero by the int cast, e.g. f 0.5 from 10 to
     * 20 gives 15, and f 0.25 from 0 to 3 gives 0.75, returned as 0; arguments that are not
     * Integers throw ClassCastException.
     */
    @Override
    public Object evaluate(float f, Number number, Number number2) {
        Integer start = (Integer) number;
        Integer end = (Integer) number2;
        int startValue = start;
        return (int) (f * (end.intValue() - startValue) + startValue);
    }

    public float getTransitionAlpha(View view) {
        if (sGetAlphaAvailable) {
            try {
                return AlphaHelper.getAlpha(view);
            } catch (NoSuchMethodError unused) {
                sGetAlphaAvailable = false;
            }
        }
        return view.getAlpha();
    }

    /**
     * For kinds other than 1 the delegated call throws UnsupportedOperationException, so only kind
     * 1 returns a scope.
     */
    @Override
    public ClosableScope create(Class cls, LinkedHashMapCopy linkedHashMapCopy) {
        switch (kind) {
            case 1:
                return create(cls);
            default:
                create(cls);
                throw null;
        }
    }

    /**
     * Kind 1 converts the Kotlin class to its Java class and goes through the overload with
     * extras; other kinds return a new DefaultClosableScope without looking at the class.
     */
    @Override
    public ClosableScope create(KClass kClass, LinkedHashMapCopy linkedHashMapCopy) {
        switch (kind) {
            case 1:
                return create(FragmentUtils.getJavaClass(kClass), linkedHashMapCopy);
            default:
                return new DefaultClosableScope();
        }
    }

    public boolean accepts(CharSequence charSequence) {
        return false;
    }

    /**
     * Kind 5 ignores the signal; every other kind writes one debug line.
     */
    @Override
    public void onFinished() {
        switch (kind) {
            case 5:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    /**
     * Kind 5 ignores results; other kinds map the code to its name. Codes 6, 7 and 8 are logged as
     * errors with obj cast to Throwable, so obj must be a Throwable or null for them. All other
     * codes are logged at debug, and 9 and unknown codes log an empty string; e.g. 2 logs
     * "RESULT_ALREADY_INSTALLED".
     */
    @Override
    public void onResult(int i, Object obj) {
        switch (kind) {
            case 5:
                break;
            default: {
                String str;
                switch (i) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        str = "";
                        break;
                }
                if (i != 6 && i != 7 && i != 8) {
                    Log.d("ProfileInstaller", str);
                } else {
                    Log.e("ProfileInstaller", str, (Throwable) obj);
                }
                break;
            }
        }
    }

    public void setFrame(View view, int i, int i2, int i3, int i4) {
        // The lookup runs once, and the flag is set even when it fails, so a missing method is not
        // searched for again.
        if (!sSetFrameFetched) {
            try {
                Method declaredMethod = View.class.getDeclaredMethod("setFrame", int.class, int.class, int.class, int.class);
                sSetFrameMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("ViewUtilsApi19", "Failed to retrieve setFrame method", e);
            }
            sSetFrameFetched = true;
        }
        Method method = sSetFrameMethod;
        if (method != null) {
            // An IllegalAccessException is swallowed and leaves the view unchanged, while an
            // exception thrown inside setFrame is rethrown as a RuntimeException wrapping its
            // cause.
            try {
                method.invoke(view, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4));
            } catch (IllegalAccessException unused) {
            } catch (InvocationTargetException e2) {
                throw new RuntimeException(e2.getCause());
            }
        }
    }

    /**
     * After the first NoSuchMethodError, this and every later call use plain View.setAlpha.
     */
    public void setTransitionAlpha(View view, float f) {
        if (sGetAlphaAvailable) {
            try {
                AlphaHelper.setAlpha(view, f);
                return;
            } catch (NoSuchMethodError unused) {
                sGetAlphaAvailable = false;
            }
        }
        view.setAlpha(f);
    }

    /**
     * Clears bits 0xc of the stored flags and ORs in i without masking it, e.g. stored 0x1D with i
     * 0x4 becomes 0x15; when the field is missing or not accessible, the call does nothing.
     */
    public void setViewFlags(View view, int i) {
        if (!sViewFlagsFetched) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                sViewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException unused) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
            }
            sViewFlagsFetched = true;
        }
        Field field = sViewFlagsField;
        if (field != null) {
            try {
                field.setInt(view, (field.getInt(view) & ~0xc) | i);
            } catch (IllegalAccessException unused2) {
            }
        }
    }

    public void setAnimationMatrix(View view, Matrix matrix) {
        // Unlike the alpha helpers there is no fallback: once the helper method is found missing,
        // later calls return without touching the view.
        if (sSetMatrixAvailable) {
            try {
                MatrixHelper.setAnimationMatrix(view, matrix);
            } catch (NoSuchMethodError unused) {
                sSetMatrixAvailable = false;
            }
        }
    }

    public void setGroupMatrix(ViewGroup viewGroup, Matrix matrix) {
        // Same one-way switch as setAnimationMatrix, with its own flag.
        if (sSetGroupMatrixAvailable) {
            try {
                MatrixHelper.setGroupMatrix(viewGroup, matrix);
            } catch (NoSuchMethodError unused) {
                sSetGroupMatrixAvailable = false;
            }
        }
    }

    /**
     * Chooses which branch the interface methods take; it is fixed for the life of the instance.
     */
    public final byte kind;

    public static ViewUtils sInstance;

    public static ViewUtils sLegacyInstance;

    public ViewUtils(View view, byte b) {
        this.kind = b;
        // For kind 14 the constructor builds a second object of kind 13: a ViewOffsetListener on
        // API level 30 and above, a ViewUtils below it. Other kinds only store the code.
        switch (b) {
            case 14:
                if (Build.VERSION.SDK_INT >= 30) {
                    new ViewOffsetListener(view, (byte) 13);
                    break;
                } else {
                    new ViewUtils(view, (byte) 13);
                    break;
                }
            default:
        }
    }
    public ViewUtils(byte b) {
        this.kind = b;
    }

}
