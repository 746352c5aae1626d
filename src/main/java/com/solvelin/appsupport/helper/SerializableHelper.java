/*
 * Provides Java serialization helpers: paired write/read methods for Rect and Uri, a round trip of
 * whole objects through byte arrays, and a reflective checker that walks an object graph and
 * throws on the first value that default serialization would reject. The Rect and Uri methods must
 * be called in matching order on the same stream. The checker starts in validateSerializable, and
 * then _validateSerializable and _checkValueSerializable call each other once per level of the
 * graph. Along the way they share a stack of objects on the current path, used to stop cycles, and
 * a trace string that gains one line per step, innermost step first.
 */
package com.solvelin.appsupport.helper;

import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.SerializableSparseArray;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "ConstantConditions", "ResultOfMethodCallIgnored"})
public class SerializableHelper {
    // Writes left, top, right and bottom as four ints, which readRect must read back at the same
    // stream position.
    public static void writeRect(@NonNull ObjectOutputStream out, @NonNull Rect rect) throws IOException {
        out.writeInt(rect.left);
        out.writeInt(rect.top);
        out.writeInt(rect.right);
        out.writeInt(rect.bottom);
    }

    @NonNull
    public static Rect readRect(@NonNull ObjectInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the four reads land in left, top, right,
        // bottom, the same order writeRect used.
        return new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public static void writeUri(@NonNull ObjectOutputStream out, @Nullable Uri uri) throws IOException {
        // Stores the string form, or a null reference, so readUri can restore an absent Uri as
        // null.
        out.writeObject(uri != null ? uri.toString() : null);
    }

    @Nullable
    public static Uri readUri(@NonNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Throws ClassCastException if the next object in the stream is not a String, for example
        // when reads and writes are out of step.
        String s = (String) in.readObject();
        return s != null ? Uri.parse(s) : null;
    }

    // Any IOException, including NotSerializableException for a non-serializable field, is
    // rethrown unchecked with the cause attached.
    public static byte[] toByteArray(@NonNull Object object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // The flush moves data still buffered in the ObjectOutputStream into bos before its
            // bytes are copied out.
            out.flush();

            return bos.toByteArray();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            try {
                bos.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    // Inverse of toByteArray; the caller casts the result, and both a missing class and corrupt
    // bytes surface as RuntimeException.
    @NonNull
    public static Object toObject(@NonNull byte[] bytes) {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            return in.readObject();
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeException(cnfe);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            try {
                // in stays null when the ObjectInputStream constructor fails on a bad stream
                // header, so the close is guarded.
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // Throws RuntimeException carrying the trace to the first problem, otherwise logs success;
    // name becomes the root line of that trace and a null obj passes.
    public static void validateSerializable(@Nullable Object obj, @NonNull String name) {
        _validateSerializable(obj, new ArrayList<Object>(), "", "    " + name);
        D.i("SERIALIZATION OBJECT CHECK COMPLETED SUCCESSFULLY");
    }

    // objs holds the objects on the current path with the newest at index 0; ind grows by four
    // spaces per level; s is the trace so far.
    private static void _validateSerializable(@Nullable Object obj, @NonNull List<Object> objs, @NonNull String ind, @NonNull final String s) {
        if (obj != null) {
            // contains compares with equals, so an object equal to one already on the path is
            // logged and not entered again, which stops cycles.
            if (objs.contains(obj)) {
                D.v("Serialization check recursion: " + obj + ", trace=" + s);
            } else {
                // Pushed here and popped in the finally block, so objs matches the current path
                // even when an exception unwinds; a shared object reached from two siblings is
                // checked twice.
                objs.add(0, obj);
                try {
                    // getDeclaredMethod sees only methods declared on the runtime class itself,
                    // not inherited ones.
                    boolean hasWriteObject = _hasMethod(obj, "writeObject", ObjectOutputStream.class);
                    // A StaticRequestCallback passes this check if it declares either readObject
                    // or writeObject, and its fields are then checked by the loop below.
                    if (obj instanceof BaseActivity.StaticRequestCallback) {
                        boolean hasReadObject = _hasMethod(obj, "readObject", ObjectInputStream.class);
                        if ((!hasReadObject) && (!hasWriteObject)) {
                            throw new RuntimeException("StaticRequestCallback did not implement writeObject() which" +
                                    " will lead to error on de-serialization: " + obj + "\n\n" + s + "\n\n");
                        }
                    } else if (hasWriteObject) {
                        // A class with its own writeObject decides its own format, so its fields
                        // are not inspected; only these container types are accepted, and their
                        // elements are checked instead.
                        if (obj instanceof File) // Skip File objects
                        {
                            return;
                        } else if (obj instanceof Iterable) {
                            int i = 0;
                            for (Object o : (Iterable) obj) {
                                // The post-increment makes the first element show as [0] in the
                                // trace.
                                _checkValueSerializable(o, objs, ind, s, "[" + (i++) + "]");
                            }
                            return;
                        } else if (obj instanceof Map) {
                            int i = 0;
                            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                                _checkValueSerializable(entry.getKey(), objs, ind, s, "[" + i + "].key");
                                // The key and the value share index i, because only the value call
                                // increments it.
                                _checkValueSerializable(entry.getValue(), objs, ind, s, "[" + (i++) + "].value");
                            }
                            return;
                        } else if (obj instanceof SerializableSparseArray) {
                            SerializableSparseArray list = (SerializableSparseArray) obj;
                            for (int i = 0; i < list.size(); i++) {
                                _checkValueSerializable(list.valueAt(i), objs, ind, s, "[" + i + "]");
                            }
                            return;
                        }
                        throw new RuntimeException("Object implements custom writeObject() and is not in [Iterable, Map, SerializableSparseArray]: " + obj + "\n\n" + s + "\n\n");
                    }

                    try {
                        // Walk the class hierarchy up to Object and check each declared field
                        for (Class cls = obj.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                            for (Field field : cls.getDeclaredFields()) {
                                Class fieldClass = field.getType();
                                // Needed to read private fields; static fields are read too but
                                // skipped below.
                                field.setAccessible(true);
                                final Object value = field.get(obj);
                                if (value != null) {
                                    // Skip static, transient and primitives fields.
                                    // Primitives are assumed to be OK.

                                    int mods = field.getModifiers();
                                    boolean isStatic = Modifier.isStatic(mods);
                                    boolean isTransient = Modifier.isTransient(mods);
                                    boolean isPrimitive = fieldClass.isPrimitive();

                                    // Primitives always serialize, and default serialization does
                                    // not write static or transient fields, so only the remaining
                                    // fields are checked.
                                    if ((!isPrimitive) && (!isStatic) && (!isTransient) && (!fieldClass.getName().equals("sun.misc.Unsafe"))) {
                                        // This checks the declared type: a field declared as List
                                        // holding an ArrayList passes here, and the value's
                                        // runtime class is checked in _checkValueSerializable,
                                        // while a field declared as Object fails here whatever it
                                        // holds.
                                        if ((!fieldClass.isInterface()) && (!Serializable.class.isAssignableFrom(fieldClass))) {
                                            throw new RuntimeException("Field type is not serializable: " + field + "\n\n" + s + "\n\n");
                                        }
                                        _checkValueSerializable(value, objs, ind, s, field.getName());
                                    }
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }

                } finally {
                    objs.remove(0);
                }
            }
        }
    }

    // Checks the runtime class of a non-null value, then recurses one level deeper with a trace
    // line of the form "[F] Type name = Type" placed ahead of the existing trace.
    private static void _checkValueSerializable(Object value, List<Object> objs, String ind, String s, String fieldName) {
        if (value != null) {
            Class fieldClass = value.getClass();
            final String s1 = "    [F] " + _clsName(fieldClass) + " " + fieldName + " = " + _clsName(value.getClass()) + "\n" + s;
            if (!Serializable.class.isAssignableFrom(fieldClass)) {
                Class sup = value.getClass().getSuperclass();
                // Names the superclass and its parent to help locate the class; "?" appears when
                // there is no superclass.
                throw new RuntimeException("Instance field value is not serializable: " + value + "\n\n" + s1 + "\n\nsup1=" + _clsName(sup) + ", sup2=" + (sup != null ? _clsName(sup.getSuperclass()) : "?"));
            } else {
                _validateSerializable(value, objs, ind + "    ", s1);
            }
        }
    }

    private static String _clsName(Class cls) {
        String sn;
        if (cls == null) {
            sn = "null";
        } else {
            sn = cls.getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is used, for example
            // WH$1 with its package prefix.
            if (Str.isEmpty(sn)) {
                sn = cls.getName() + " [isInterface=" + cls.isInterface() + "]";
            }
        }
        return sn;
    }

    private static boolean _hasMethod(@NonNull Object obj, @NonNull String methodName, @NonNull Class<?>... args) {
        boolean res = false;
        try {
            // Matches the exact parameter types whatever the visibility, so a private
            // writeObject(ObjectOutputStream) is found.
            obj.getClass().getDeclaredMethod(methodName, args);
            res = true;
        } catch (NoSuchMethodException ignored) {
        }
        return res;
    }
}
