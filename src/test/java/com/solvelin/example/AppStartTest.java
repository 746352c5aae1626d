package com.solvelin.example;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.solvelin.appsupport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityStarts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Toolbar toolbar = a.findViewById(R.id.compatToolbar);
        assertEquals("App Support Example", toolbar.getTitle().toString());
    }
}
