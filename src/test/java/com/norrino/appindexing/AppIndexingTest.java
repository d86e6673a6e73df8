package com.norrino.appindexing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppIndexingTest {
    @Test
    public void eachActionStartsAndEndsOnTheDevice() {
        AppIndexing indexing = new AppIndexing();
        indexing.startAction("ViewAction", "Earth", "app://earth");
        indexing.startAction("ListenAction", "Mars", "app://mars");
        indexing.endAction("ViewAction", "Earth", "app://earth");
        indexing.endAction("ListenAction", "Mars", "app://mars");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseUserActions")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("start: ViewAction Earth app://earth upload=false",
                "start: ListenAction Mars app://mars upload=false",
                "end: ViewAction Earth app://earth upload=false",
                "end: ListenAction Mars app://mars upload=false"), logged);
    }
}
