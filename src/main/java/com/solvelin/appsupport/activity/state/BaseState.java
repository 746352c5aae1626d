/*
 * Base of persisted state objects, tagging each stored state with a one-byte persistence method so
 * it can be read back by the matching mechanism. The writer puts the byte and then the state,
 * either as Serializable or through ParcelHelper. The reader reads the byte and dispatches the
 * same way, so the two must be used as a pair at the same Parcel position.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.helper.ParcelHelper;

import java.io.Serializable;

public abstract class BaseState implements Serializable
{

    protected BaseState()
    {
    }

    /** Default persistence method */
    public static final byte PERSISTENCE_METHOD_SERIALIZABLE = 1;

    public static final byte PERSISTENCE_METHOD_PARCELABLE = 2;

    /**
     * Subclasses override this to return PERSISTENCE_METHOD_PARCELABLE, which also requires them
     * to implement Parcelable.
     */
    public byte getPersistenceMethod()
    {
        return PERSISTENCE_METHOD_SERIALIZABLE;
    }

    private static final long serialVersionUID = 5005131293771505567L;

    public static void writeStateToParcel(@NonNull BaseState state, @NonNull Parcel out)
    {
        byte method = state.getPersistenceMethod();
        out.writeByte(method);

        if (method == PERSISTENCE_METHOD_SERIALIZABLE)
            out.writeSerializable(state);
        else if (method == PERSISTENCE_METHOD_PARCELABLE)
        {
            if (state instanceof Parcelable)
                ParcelHelper.writeGenericParcelable(out, (Parcelable) state);
            else
                throw new IllegalStateException(
                        "State object with PARCELABLE persistence-method must implement Parcelable: "
                                + state);
        }
        else
            throw new IllegalStateException("Unexpected persistence method: " + method);
    }

    @NonNull
    public static <S extends BaseState> S readStateFromParcel(@NonNull Parcel in)
    {
        // The Parcel must be positioned at the byte written by writeStateToParcel; any value other
        // than 1 or 2 throws.
        byte method = in.readByte();

        S state;
        if (method == PERSISTENCE_METHOD_SERIALIZABLE)
            state = (S) in.readSerializable();
        else if (method == PERSISTENCE_METHOD_PARCELABLE)
            state = (S) ParcelHelper.readGenericParcelable(in);
        else
            throw new IllegalStateException("Unexpected persistence method: " + method);

        if (state == null)
            throw new IllegalStateException("State object was read as null");

        return state;
    }
}
