/*
 * Holds a Serializable value backed by its own file in the application's persist directory. The
 * value field is transient, so Java serialization keeps only the file path and flag, and get
 * reloads the value from the file when the field is empty. With autoPersist, every change through
 * set writes the file, or deletes it when the value becomes null; otherwise persist writes on
 * demand. The file holds a marshalled Parcel with the serialized value.
 */
package com.solvelin.appsupport.activity.state;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.helper.OH;
import com.zalvotec.analytics.A;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class AutoPersistable<V extends Serializable> implements Serializable
{

////////////////////////////////////////////////
// static section START //////
////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1916853402553578645L;

    private static final String FILENAME_PREFIX = "autoParcel_";

    /**
     * Only files carrying the prefix are removed, so other files in the directory stay; listFiles
     * returns null when the directory is missing, which skips the loop. Each failed delete goes to
     * A.sendDebugEvent.
     */
    public static void deleteAllPersistFiles(@NonNull BaseApplication app)
    {
        File[] files = app.getPersistDir().listFiles();
        if(files != null)
            for (File file : files)
                if(file.getName().startsWith(FILENAME_PREFIX) && !file.delete())
                    A.sendDebugEvent("AutoPersistable.deleteAllPersistFiles() failed delete",
                            "file=" + file);
    }


////////////////////////////////////////////////
// instance section START //////
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Nullable
    private transient V value;
    private final boolean autoPersist;
    @NonNull
    private File persistFile;

    public AutoPersistable(@NonNull BaseApplication app)
    {
        this(app, true);
    }

    public AutoPersistable(@NonNull BaseApplication app, boolean autoPersist)
    {
        this(app, autoPersist, null);
    }

    public AutoPersistable(@NonNull BaseApplication app, boolean autoPersist, @Nullable V value)
    {
        int id = app.getNextPersistUniqueId();
        // For id 7 the file is autoParcel_7.obj in the persist directory.
        this.persistFile = new File(app.getPersistDir(), FILENAME_PREFIX + id + ".obj");

        // With a null initial value, set sees no difference from the null field and writes
        // nothing.
        this.autoPersist = autoPersist;
        set(value);
    }

    @Nullable
    public V get()
    {
        // A null field with an existing file means the value has not been loaded yet, as after
        // deserialization; with no file, null is returned.
        if(value == null && persistFile.exists())
        {
            readPersistFile();

            if(value == null)
                throw new IllegalStateException("Could not read persisted value");
        }

        return value;
    }

    public void set(@Nullable V value)
    {
        // A value that OH.equals finds equal to the current one is ignored, so no file is touched.
        if(!OH.equals(value, this.value))
        {
            this.value = value;

            if(autoPersist)
                writePersistFile();
        }
    }

    public void persist()
    {
        writePersistFile();
    }

    public void clear()
    {
        set(null);
    }

    // clears file if in use
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // clear deletes the file only when a non-null value is held and autoPersist is set,
            // since set ignores a null-to-null change.
            clear();
        }
        catch (Throwable e)
        {
        }

        super.finalize();
    }

////////////////
// persist internals section START //////
////////////////////////////////////////////////////////////////////////////////////////////////////

    private void readPersistFile()
    {
        Parcel in = Parcel.obtain();
        try
        {
            FileInputStream fis = new FileInputStream(persistFile);
            byte[] array;
            try
            {
                // The whole file is read in one call that must fill the array exactly, otherwise
                // reading fails.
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

            // reading
            in.setDataPosition(0);
            Serializable clazz = in.readSerializable();
            // If the first serialized object is a Class, the value follows it and is read with
            // that class's loader; otherwise that object is itself the value.
            this.value = (clazz instanceof Class)
                    ? (V) in.readValue(((Class<?>) clazz).getClassLoader())
                    : (V) clazz;
        }
        catch (Throwable e)
        {
            // Every failure, including a missing file or a short read, surfaces as
            // RuntimeException.
            throw new RuntimeException(e);
        }
        finally
        {
            in.recycle();
        }
    }

    private void writePersistFile()
    {
        if(value != null)
        {
            Parcel out = Parcel.obtain();
            try
            {
                out.writeSerializable(value);

                // The persist directory is created if needed before the file is opened.
                persistFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(persistFile);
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
        else
            persistFile.delete();
    }

}
