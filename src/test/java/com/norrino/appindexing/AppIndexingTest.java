/*
 * Drives AppIndexing through two interleaved actions and checks the lines the FirebaseUserActions
 * stub logs: each start must be matched by an end, and neither action may be marked for upload.
 */
package com.norrino.appindexing;

import static org.junit.Assert.assertEquals;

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
        // Ends come in start order rather than reversed; the stub matches by type, name and url,
        // so no "end with no matching start" line should appear.
        indexing.endAction("ViewAction", "Earth", "app://earth");
        indexing.endAction("ListenAction", "Mars", "app://mars");

        String logged = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseUserActions")) {
            logged += item.msg + "\n";
        }
        assertEquals("start: ViewAction Earth app://earth upload=false\n"
                + "start: ListenAction Mars app://mars upload=false\n"
                + "end: ViewAction Earth app://earth upload=false\n"
                + "end: ListenAction Mars app://mars upload=false\n", logged);
    }
}
