/*
 * Activity state that can be stored in a Bundle or an Intent extra using one of the two
 * persistence methods from BaseState. Each write stores the method byte under a companion key
 * derived from the caller's key, then the state itself. Each read uses that byte to pick the
 * matching getter and rejects unknown methods and null results. Subclasses returning PARCELABLE
 * must also implement Parcelable.
 */
package com.solvelin.appsupport.activity.state;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.SerializableSparseArray;

public class BaseActivityState extends BaseState
{
    public int screenOrientation = 0;
    public boolean recreated = false;

    public final SerializableSparseArray<BaseActivity.StaticRequestCallback> requestCallbacks =
            new SerializableSparseArray<BaseActivity.StaticRequestCallback>(true);

////////////////////////
// static serialization section START //////
////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 5280176261355715928L;

    /**
     * Appended to the caller's key: for key "state" the method byte is stored under
     * "state:serializationMethod".
     */
    private static final String SERIALIZATION_METHOD_SUFFIX = ":serializationMethod";

    public static void writeStateToBundle(@NonNull BaseActivityState state, @NonNull Bundle bundle,
                                          @NonNull String key)
    {
        byte method = state.getPersistenceMethod();
        bundle.putByte(key + SERIALIZATION_METHOD_SUFFIX, method);

        if (method == PERSISTENCE_METHOD_SERIALIZABLE)
            bundle.putSerializable(key, state);
        else if (method == PERSISTENCE_METHOD_PARCELABLE)
        {
            // Checked here so a PARCELABLE state that does not implement Parcelable fails with a
            // clear IllegalStateException.
            if (state instanceof Parcelable)
                bundle.putParcelable(key, (Parcelable) state);
            else
                throw new IllegalStateException(
                        "State object with PARCELABLE persistence-method must implement Parcelable: "
                                + state);
        }
        else
            throw new IllegalStateException("Unexpected persistence method: " + method);
    }

    @NonNull
    public static <S extends BaseActivityState> S readStateFromBundle(@NonNull Bundle bundle,
                                                                      @NonNull String key)
    {
        // getByte yields 0 when the companion key is missing, which matches neither method and
        // throws.
        byte method = bundle.getByte(key + SERIALIZATION_METHOD_SUFFIX);

        S state;
        if (method == PERSISTENCE_METHOD_SERIALIZABLE)
            state = (S) bundle.getSerializable(key);
        else if (method == PERSISTENCE_METHOD_PARCELABLE)
            state = (S) bundle.getParcelable(key);
        else
            throw new IllegalStateException("Unexpected persistence method: " + method);

        // A missing entry under a known method reads as null and is rejected here.
        if (state == null)
            throw new IllegalStateException("State object was read as null");

        return state;
    }

    public static void writeStateToIntent(@NonNull BaseActivityState state, @NonNull Intent intent,
                                          @NonNull String key)
    {
        byte method = state.getPersistenceMethod();
        intent.putExtra(key + SERIALIZATION_METHOD_SUFFIX, method);

        // In this Intent variant, a PARCELABLE state that is not Parcelable fails at the cast with
        // ClassCastException.
        if (method == PERSISTENCE_METHOD_SERIALIZABLE)
            intent.putExtra(key, state);
        else if (method == PERSISTENCE_METHOD_PARCELABLE)
            intent.putExtra(key, (Parcelable) state);
        else
            throw new IllegalStateException("Unexpected persistence method: " + method);
    }

    @NonNull
    public static <S extends BaseActivityState> S readStateFromIntent(@NonNull Intent intent,
                                                                      @NonNull String key)
    {
        // The -1 default makes a missing companion extra throw as an unexpected method.
        byte method = intent.getByteExtra(key + SERIALIZATION_METHOD_SUFFIX, (byte) -1);

        S state;
        if (method == PERSISTENCE_METHOD_SERIALIZABLE)
            state = (S) intent.getSerializableExtra(key);
        else if (method == PERSISTENCE_METHOD_PARCELABLE)
            state = (S) intent.getParcelableExtra(key);
        else
            throw new IllegalStateException("Unexpected persistence method: " + method);

        if (state == null)
            throw new IllegalStateException("State object was read as null");

        return state;
    }
}
