/*
 * Stores any BaseState in a file as a marshalled Parcel containing the method byte and state
 * written by BaseState.writeStateToParcel, and reads it back the same way. Reading loads the whole
 * file, unmarshalls it, rewinds, and hands the Parcel to BaseState.readStateFromParcel.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseApplicationState extends BaseState
{

////////////////////////
// static serialization section START //////
////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = -6462832370711797602L;

    public static void writeStateToFile(@NonNull BaseState state, @NonNull File stateFile)
    {
        Parcel out = Parcel.obtain();
        try
        {
            BaseState.writeStateToParcel(state, out);
            // The parent directory is created if missing; only IOException is wrapped, so an
            // IllegalStateException from writeStateToParcel propagates unchanged.
            stateFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(stateFile);
            try
            {
                fos.write(out.marshall());
                fos.flush();
            }
            finally
            {
                fos.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            out.recycle();
        }
    }

    @NonNull
    public static <S extends BaseState> S readStateFromFile(@NonNull File stateFile)
    {
        Parcel in = Parcel.obtain();
        try
        {
            FileInputStream fis = new FileInputStream(stateFile);
            byte[] array;
            try
            {
                array = new byte[(int) fis.getChannel().size()];
                int l = fis.read(array, 0, array.length);
                if(l != array.length)
                    throw new IllegalStateException("Unexpected state file length");
            }
            finally
            {
                fis.close();
            }
            in.unmarshall(array, 0, array.length);

            // Rewinding is needed because unmarshall leaves the position at the end of the data.
            in.setDataPosition(0);
            return BaseState.readStateFromParcel(in);
        }
        catch (Throwable e)
        {
            // Any failure, including a missing file or a short read, is rethrown as
            // RuntimeException.
            throw new RuntimeException(e);
        }
        finally
        {
            in.recycle();
        }
    }
}
